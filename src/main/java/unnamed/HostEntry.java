package unnamed;

/**
 * One resolved host: its name and its address.
 */
public final class HostEntry {
    /**
     * Both fields are final and set only by the constructor.
     */
    private final String name;
    private final String address;

    public HostEntry(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
