/*
 * Extends UserInfo with one extra field, an IP address string.
 */
package unnamed;

public final class UserDetail extends UserInfo {
    @JsonField(name="ip")
    public String ipAddress;
}
