/*
 * Converts Thrift objects to and from bytes using the binary protocol. Deserializing a null array
 * throws TException, and the strict factory limits string and container lengths to the message
 * size. Serializing returns null for a null object, or after logging when Thrift fails.
 */
package unnamed;

public final class ThriftSerializer {

	public static <T extends org.apache.thrift.TBase<T, ?>> void deserialize(T t, final byte[] bytes)
			throws org.apache.thrift.TException {
		if (bytes == null) {
			throw new org.apache.thrift.TException("the message byte is empty.");
		}
		final org.apache.thrift.TDeserializer deserializer = new org.apache.thrift.TDeserializer(
				new org.apache.thrift.protocol.TBinaryProtocol.Factory(true, true, bytes.length, bytes.length));
		deserializer.deserialize(t, bytes);
	}

	public static <T extends org.apache.thrift.TBase<T, ?>> byte[] serialize(T t) {
		byte[] bytes = null;
		if (t != null) {
			try {
				bytes = new org.apache.thrift.TSerializer(new org.apache.thrift.protocol.TBinaryProtocol.Factory()).serialize(t);
			} catch (org.apache.thrift.TException e) {
				LogUtil.error("convertThriftObjectToBytes catch TException.", e);
			}
		}
		return bytes;
	}
}
