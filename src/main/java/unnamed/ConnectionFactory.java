package unnamed;

public class ConnectionFactory {

	
	public static final Connection openConnection(String url){
		return openConnection(url, 3);
	}
	
	/**
	 * socket: URLs get AppSocket; file: URLs and everything else get UrlConnection. mode is not used,
	 * and checked exceptions are rethrown undeclared.
	 */
	public static final Connection openConnection(String url, int mode){
		// With the host setting (AppConfig.Server) every connection goes there, the proxy's too.
		url = AppConfig.serverUrl(url, AppConfig.Server);
		try{
			if(url.startsWith("socket:")){
				return new AppSocket(url);
			}
			if(url.startsWith("file:")){
				return new UrlConnection(url);
			}else{
				return new UrlConnection(url);
			}
		}catch(Throwable th){
			throw rethrow(th);
		}
	}

	/**
	 * mode and flag are ignored.
	 */
	public static final Connection openConnection(String url,
			int mode, boolean flag) {
		return openConnection(url, 3);
	}
	
	private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T{
		throw (T) th;
	}
}
