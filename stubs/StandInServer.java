// Stand-in for the app's server, for the tests and the start command; not the real server.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the app's server (not the real one, which is not available here): a small server
 * on a free loopback port (127.0.0.1 only), started in-process by the tests and by the start
 * command. The app is pointed at it by the system property {@value #PROPERTY} ("127.0.0.1:PORT",
 * read by AppConfig). Its content and actions are in {@link StandInSite}.
 *
 * One port carries both transports the app has: HTTP (GET or POST on any path, parameters from
 * the query and from a form body, always answered 200) and the socket connection type, whose
 * frames are an int32 big-endian length, an int32 request id and that many payload bytes (the
 * whole request URL, or HELLO at the start). A connection that opens with a zero byte (the high
 * byte of a frame length) is a socket connection; anything else is HTTP.
 */
public final class StandInServer {
	/** The system property that points the app at a server: "host:port". */
	public static final String PROPERTY = "bjcity.server";

	private final ServerSocket listener;
	private final StandInSite site;

	private StandInServer(StandInSite site) throws IOException {
		this.site = site;
		this.listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(this::acceptLoop, "stand-in server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts a stand-in with the content of stubs/data on a free loopback port. */
	public static StandInServer start() throws IOException {
		return new StandInServer(StandInSite.load());
	}

	/**
	 * Starts one stand-in for this JVM and sets {@value #PROPERTY} to its address, unless the
	 * property is set already (a stand-in started before, or a server named on the command line).
	 * Returns the property's value. Must run before the app's classes read it.
	 */
	public static synchronized String ensureRunning() {
		String address = System.getProperty(PROPERTY);
		if (address == null) {
			try {
				address = start().address();
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server did not start", e);
			}
			System.setProperty(PROPERTY, address);
		}
		return address;
	}

	/** "127.0.0.1:PORT". */
	public String address() {
		return "127.0.0.1:" + listener.getLocalPort();
	}

	public void close() throws IOException {
		listener.close();
	}

	private void acceptLoop() {
		while (!listener.isClosed()) {
			try {
				final Socket connection = listener.accept();
				Thread handler = new Thread(() -> serve(connection), "stand-in connection");
				handler.setDaemon(true);
				handler.start();
			} catch (IOException e) {
				// closed, or one failed accept
			}
		}
	}

	private void serve(Socket connection) {
		try {
			PushbackInputStream in = new PushbackInputStream(connection.getInputStream());
			OutputStream out = connection.getOutputStream();
			int first = in.read();
			if (first >= 0) {
				in.unread(first);
				if (first == 0) {
					serveFrames(new DataInputStream(in), out);
				} else {
					serveHttp(in, out);
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				connection.close();
			} catch (IOException e) {
			}
		}
	}

	/** The socket connection type: frames until the client closes. */
	private void serveFrames(DataInputStream in, OutputStream out) throws IOException {
		while (true) {
			int length;
			try {
				length = in.readInt();
			} catch (EOFException e) {
				return;
			}
			int id = in.readInt();
			if (length < 0) {
				return;
			}
			byte[] payload = new byte[length];
			in.readFully(payload);
			String request = new String(payload, StandardCharsets.ISO_8859_1);
			byte[] reply;
			if (request.equals("HELLO")) {
				reply = "OK".getBytes(StandardCharsets.ISO_8859_1);
			} else {
				int query = request.indexOf('?');
				String path = query < 0 ? request : request.substring(0, query);
				Map<String, String> params = new LinkedHashMap<String, String>();
				if (query >= 0) {
					parseForm(request.substring(query + 1), params);
				}
				reply = site.answer(pathOf(path), params);
			}
			ByteBuffer header = ByteBuffer.allocate(8).putInt(reply.length).putInt(id);
			out.write(header.array());
			out.write(reply);
			out.flush();
		}
	}

	/** One HTTP request, answered 200, then the connection is closed. */
	private void serveHttp(InputStream in, OutputStream out) throws IOException {
		String requestLine = readLine(in);
		String[] parts = requestLine.split(" ");
		if (parts.length < 2) {
			return;
		}
		String method = parts[0];
		String target = parts[1];
		int contentLength = 0;
		boolean chunked = false;
		String line;
		while ((line = readLine(in)).length() > 0) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String name = line.substring(0, colon).trim().toLowerCase();
			String value = line.substring(colon + 1).trim();
			if (name.equals("content-length")) {
				contentLength = Integer.parseInt(value);
			} else if (name.equals("transfer-encoding") && value.toLowerCase().contains("chunked")) {
				chunked = true;
			}
		}
		byte[] body = chunked ? readChunked(in) : readBytes(in, contentLength);

		Map<String, String> params = new LinkedHashMap<String, String>();
		int query = target.indexOf('?');
		String path = query < 0 ? target : target.substring(0, query);
		if (query >= 0) {
			parseForm(target.substring(query + 1), params);
		}
		if (method.equals("POST") && body.length > 0) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
		}
		byte[] reply = site.answer(pathOf(path), params);
		String head = "HTTP/1.1 200 OK\r\n"
				+ "Content-Type: " + (StandInPicture.isPicture(reply) ? "image/png" : "text/plain; charset=UTF-8") + "\r\n"
				+ "Content-Length: " + reply.length + "\r\n"
				+ "Connection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		if (!method.equals("HEAD")) {
			out.write(reply);
		}
		out.flush();
	}

	/** The path of a request target or URL: what follows scheme and host, "/" when empty. */
	private static String pathOf(String target) {
		int scheme = target.indexOf("://");
		if (scheme >= 0) {
			int slash = target.indexOf('/', scheme + 3);
			target = slash < 0 ? "" : target.substring(slash);
		}
		return target.length() == 0 ? "/" : target;
	}

	/**
	 * Adds the name=value pairs of a query string or form body. Values are percent-encoded UTF-8
	 * ('+' a space); the app also sends some values raw, spaces included, which are kept as sent.
	 */
	static void parseForm(String form, Map<String, String> params) {
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			params.put(name, value);
		}
	}

	private static String decode(String text) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '+') {
				bytes.write(' ');
			} else if (c == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
				bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				bytes.write(c & 0xff);
			}
		}
		byte[] raw = bytes.toByteArray();
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(raw)).toString();
		} catch (CharacterCodingException e) {
			return new String(raw, StandardCharsets.ISO_8859_1);
		}
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	private static byte[] readBytes(InputStream in, int length) throws IOException {
		byte[] data = new byte[length];
		new DataInputStream(in).readFully(data);
		return data;
	}

	private static byte[] readChunked(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		while (true) {
			String size = readLine(in).trim();
			int semicolon = size.indexOf(';');
			int length = Integer.parseInt(semicolon < 0 ? size : size.substring(0, semicolon), 16);
			if (length == 0) {
				while (readLine(in).length() > 0) {
				}
				return body.toByteArray();
			}
			body.write(readBytes(in, length));
			readLine(in);
		}
	}
}
