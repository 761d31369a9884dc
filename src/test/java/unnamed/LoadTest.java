package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 15: stopping a running load and the network time-out. The app's server here answers every
 * request at once, except the channel list (what the map's Menu command loads), which it never
 * answers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {
	private static HoldingServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new HoldingServer("channel.list");
		System.setProperty(stubs.StandInServer.PROPERTY, "127.0.0.1:" + server.socket.getLocalPort());
	}

	@AfterClass
	public static void stopServer() throws IOException {
		server.close();
	}

	@Test
	public void stopGoesBackFromTheWaitScreenAndALoadWithNoAnswerFor30SecondsTimesOut() throws Exception {
		AppDriver app = AppDriver.startToMap();
		MapDisplay map = (MapDisplay) app.screen();
		app.menu(AppContext.menuCommand.getTitle());
		LoadingScreen wait = app.waitForScreen(LoadingScreen.class);
		app.waitFor(() -> server.held() == 1, 10000);
		assertEquals(2, LoadingScreen.stage);
		assertSame(map, LoadingScreen.returnScreen);

		// Stop is drawn over the right soft key. The wait screen goes back on its next frame, unless
		// the stopped worker, its fetch cut, has gone back first: either way the map, and it stays.
		press(app, AppContext.rightSoftKey);
		assertTrue(wait.stopRequested);
		app.frame();
		assertSame(map, app.screen());
		app.waitFor(() -> !map.worker.isAlive(), 20000);
		assertSame(map, app.screen());

		// The same load again, now left to run: after 30 s without an answer the time-out alert,
		// which has no commands, passes to the map after its 2 s.
		app.menu(AppContext.menuCommand.getTitle());
		app.waitForScreen(LoadingScreen.class);
		app.waitFor(() -> server.held() == 2, 10000);
		app.waitFor(() -> app.screen() instanceof TextPageView
				&& ((TextPageView) app.screen()).text.endsWith(AppContext.translate("Network Time Out")), 60000);
		TextPageView alert = (TextPageView) app.screen();
		assertTrue(alert.topItems.isEmpty() && alert.bottomItems.isEmpty());
		app.waitFor(() -> app.screen() == map, 10000);

		server.release();
		map.worker.join(20000);
		app.stop();
	}

	/** A key press without the frame AppDriver.key draws after it. */
	private static void press(AppDriver app, int keyCode) {
		long now = SystemClock.uptimeMillis();
		app.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		app.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
	}

	/** Answers each HTTP request with an empty 200, except those naming the held text. */
	static class HoldingServer {
		final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		private final List<Socket> held = new ArrayList<>();
		private final String hold;
		volatile boolean holding = true;

		HoldingServer(String hold) throws IOException {
			this.hold = hold;
			Thread accept = new Thread(this::acceptLoop);
			accept.setDaemon(true);
			accept.start();
		}

		synchronized int held() {
			return held.size();
		}

		private void acceptLoop() {
			while (!socket.isClosed()) {
				try {
					Socket connection = socket.accept();
					Thread thread = new Thread(() -> answer(connection));
					thread.setDaemon(true);
					thread.start();
				} catch (IOException e) {
					return;
				}
			}
		}

		private void answer(Socket connection) {
			try {
				String request = readRequest(connection.getInputStream());
				if (holding && request.contains(hold)) {
					synchronized (this) {
						held.add(connection);
					}
					return;
				}
				OutputStream out = connection.getOutputStream();
				out.write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
						.getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				connection.close();
			} catch (IOException e) {
			}
		}

		/** The request line, headers and body. */
		private static String readRequest(InputStream in) throws IOException {
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) {
				int c = in.read();
				if (c < 0)
					return head.toString();
				head.append((char) c);
			}
			int length = 0;
			for (String line : head.toString().split("\r\n"))
				if (line.toLowerCase().startsWith("content-length:"))
					length = Integer.parseInt(line.substring(15).trim());
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < length; i++) {
				int c = in.read();
				if (c < 0)
					break;
				body.append((char) c);
			}
			return head + body.toString();
		}

		/** Answers from now on, and drops the connections held so far. */
		synchronized void release() throws IOException {
			holding = false;
			for (Socket s : held)
				s.close();
			held.clear();
		}

		synchronized void close() throws IOException {
			socket.close();
			for (Socket s : held)
				s.close();
		}
	}
}
