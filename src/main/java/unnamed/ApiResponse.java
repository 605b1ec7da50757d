/*
 * Plain data holder: public fields, each tagged by @ApiField with a short key, for a result code,
 * message, two floats, text fields and order numbers.
 */
package unnamed;

public final class ApiResponse extends BaseBean {

	@ApiField(name = "code")
    public int code;

    @ApiField(name = "msg")
    public String message;
    
    @ApiField(name="b")
    public float ratio;

    @ApiField(name="tt")
    public String title;

    @ApiField(name="ti")
    public String description;

    @ApiField(name="m")
    public float amount;

    @ApiField(name="oid")
    public String orderNo;

    @ApiField(name="tn")
    public String tn;
    
}
