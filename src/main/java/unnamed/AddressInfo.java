/*
 * Address record under short JSON keys, offering a shallow copy, a country-code-plus-address
 * string and a comma-joined text form.
 */
package unnamed;

import java.io.Serializable;

public final class AddressInfo implements Serializable, Cloneable {
    @JsonField(name="id")
    public long id;
    @JsonField(name="ct")
    public String type;
    @JsonField(name="cn")
    public String name;
    @JsonField(name="cc")
    public String countryCode;
    @JsonField(name="ca")
    public String address;
    @JsonField(name="pc")
    public String postCode;

    @Override
    public final Object clone() throws CloneNotSupportedException {
        AddressInfo result = copy();
        return result;
    }

    private AddressInfo copy() {
        try {
            return (AddressInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return new AddressInfo();
        }
    }

    /**
     * Nulls become empty and no separator is added: countryCode "CN" with address null gives "CN".
     */
    public final String getFullAddress() {
        StringBuilder buf = new StringBuilder();
        buf.append(this.countryCode == null ? "" : this.countryCode);
        buf.append(this.address == null ? "" : this.address);
        return buf.toString();
    }

    @Override
    public final String toString() {
        // Nulls are not replaced here, so a missing field shows as the text null.
        StringBuilder buf = new StringBuilder();
        buf.append(this.name);
        buf.append(",");
        buf.append(this.type);
        buf.append(",");
        buf.append(this.countryCode);
        buf.append(",");
        buf.append(this.address);
        buf.append(",");
        buf.append(this.postCode);
        return buf.toString();
    }
}
