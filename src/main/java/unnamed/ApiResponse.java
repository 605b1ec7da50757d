package unnamed;

public final class ApiResponse extends BaseBean {

	@ApiField(name = "code")
    public int code;

    @ApiField(name = "msg")
    public String message;
    
    @ApiField(name="b")
    public float ratio;
    
}
