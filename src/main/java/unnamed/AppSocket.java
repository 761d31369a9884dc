package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A socket connection opened from a "socket://host:port" URL.
 */
public class AppSocket implements Connection {

	private final Socket socket;

	public AppSocket(String url) throws IOException {
		String address = url.substring(url.indexOf("://") + 3);
		if (address.indexOf('/') >= 0) {
			address = address.substring(0, address.indexOf('/'));
		}
		int colon = address.lastIndexOf(':');
		if (colon < 0) {
			throw new IOException("no port in " + url);
		}
		// A port that isn't a number throws NumberFormatException, not IOException.
		socket = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
	}

	public InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	public OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
