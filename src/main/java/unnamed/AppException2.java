package unnamed;

/**
 * Adds no behaviour; every constructor delegates to Exception, so it serves only as a distinct
 * type.
 */
public class AppException2 extends Exception{

	public AppException2(){
		super();
	}
	
	public AppException2(String msg){
		super(msg);
	}
	
	public AppException2(String msg, Throwable cause){
		super(msg, cause);
	}
	
}
