/*
 * Wraps a java.net URLConnection as this program's Connection: streams come straight from the
 * URLConnection, and checked I/O exceptions are rethrown without being declared. close only drops
 * the reference, after which opening a stream throws NullPointerException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class UrlConnection implements Connection, StreamSource, StreamConnection, OutputStreamSource{
	
	protected URLConnection connection;
	
	public UrlConnection(String url) throws IOException, MalformedURLException{
		// A malformed URL fails here; URL.openConnection does not itself connect, so the link is
		// opened on the first stream request.
		this(new URL(url));
	}
	
	public UrlConnection(URL url) throws IOException{
		this(url.openConnection());
	}
	
	public UrlConnection(URLConnection conn){
		this.connection = conn;
	}

	@Override
	public DataInputStream openStream() {
		return new DataInputStream(openInputStream());
	}

	public InputStream openInputStream() {
		try{
			return this.connection.getInputStream();
		}catch(Throwable th){
			throw rethrow(th);
		}
	}

	@Override
	public void close(){
		connection = null;
	}

	@Override
	public OutputStream openOutput() {
		try{
			return this.connection.getOutputStream();
		}catch(Throwable th){
			throw rethrow(th);
		}
	}
		
	/**
	 * The unchecked cast lets a checked exception leave methods that do not declare it; the
	 * RuntimeException return type only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable ex) throws T{
		throw (T) ex;
	}

}
