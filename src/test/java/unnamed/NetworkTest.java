/*
 * Exercises login, registration, licence activation, forum posting, paged list fetches, image
 * loading and both transports (HTTP and the socket connection type) against the loopback server
 * named by the bjcity.server property. Most tests build a fresh ApiClient or ImageCache and
 * compare its replies with ApiClient's constants or the server's known rows. The Before step
 * starts the app and blocks until its start-up worker has ended, so no app request runs beside a
 * test's own. The socket test changes static AppContext and NetworkConnection fields that later
 * tests share, and restores them in its finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The network code (ApiClient, the data client ImageCache, NetworkConnection) against the
 * stand-in server (stubs/), which AppDriver starts and points the app at. The app is started
 * (the transport reads its holder) and left to finish loading, so these requests run alone.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/**
	 * The driver for the running app, made anew for each test in start and stopped in stop.
	 */
	private AppDriver app;

	@Before
	public void start() {
		app = AppDriver.start();
		// mainForm is made by this run's start-up worker, before its last request: until then the
		// holder may still name the loading screen (and finished worker) of the previous test
		app.waitFor(() -> AppContext.mainForm != null && AppContext.loadingScreen.worker != null
				&& !AppContext.loadingScreen.worker.isAlive(), 60000);
	}

	@After
	public void stop() {
		// JUnit runs this after every test, failed or not.
		app.stop();
	}

	@Test
	public void loginWithTheRightPasswordGivesTheUserId() {
		ApiClient api = new ApiClient();
		// login returns only a status code; the account's id is read afterwards through
		// getLoginResult, so it must follow a successful login. Here lee with noodle8 gives
		// "1002".
		assertEquals(ApiClient.loginSuccess, api.login("lee", "noodle8"));
		assertEquals("1002", api.getLoginResult());
	}

	@Test
	public void loginWithAWrongPasswordIsRefused() {
		assertEquals(ApiClient.loginFail, new ApiClient().login("lee", "wrong"));
	}

	@Test
	public void aLoginAnsweredInWordsFailsAndANullFetchIsANetworkError() {
		// Every reply becomes the userError text, so login sees words instead of an id and reports
		// loginFail without touching the network.
		ApiClient refusing = new ApiClient() {
			@Override
			public String sendRequest(String url) {
				return ApiClient.userError;
			}
		};
		assertEquals(ApiClient.loginFail, refusing.login("lee", "noodle8"));
		// A null URL yields the networkError code instead of an exception.
		assertEquals(ApiClient.networkError, new ApiClient().sendRequest(null));
	}

	@Test
	public void anAddressWithoutAQueryIsRequestedWhole() {
		// The URL has no '?', so it must be sent as it is; the picture's bytes come back as text
		// that begins with the PNG signature.
		String picture = NetworkConnection.requestText("http://" + System.getProperty("bjcity.server") + "/city/museum1.png");
		assertTrue(picture.startsWith("\u0089PNG"));
	}

	@Test
	public void registerMakesAnAccountThatCanLogIn() {
		ApiClient api = new ApiClient();
		// The e-mail's '@' is sent percent-encoded as %40, like a form value.
		assertEquals(ApiClient.registerSuccess, api.register("newcomer", "pw1", "pw1", "newcomer%40mail.example"));
		assertEquals(ApiClient.loginSuccess, api.login("newcomer", "pw1"));
	}

	@Test
	public void registerRefusesATakenName() {
		assertEquals(ApiClient.registerUsernameExist, new ApiClient().register("kim", "pw", "pw", "kim2%40mail.example"));
	}

	@Test
	public void licenceActivationIsRefused() {
		// Only success is ruled out; the exact refusal code is not checked.
		assertNotEquals("LICENSE_ACTIVATE_SUCCESS", new ApiClient().activateLicense("12345678901234", AppContext.cipherKey));
	}

	@Test
	public void aForumPostIsListedFirstInItsForum() {
		// Title and body are sent form-encoded ('+' for a space, %3F for '?'), and the title is
		// expected back decoded.
		String reply = new ApiClient().postTopic("kim", "tea2009", "Lantern+festival", "When+is+it%3F", "4");
		assertTrue(reply, reply.contains(ApiClient.bbsPostSuccess));
		Topic first = (Topic) new ImageCache().loadTopics(10, 1, "4").get(0);
		assertEquals("Lantern festival", first.title);
	}

	@Test
	public void aListRequestGivesOnePageAndTheWholeCount() {
		ImageCache data = new ImageCache();
		// getTotalCount is set by this same fetch, so it is read after it: the page holds one row
		// while the count is 12.
		ChannelData page = data.fetchChannel(11, 2, 1, "1");
		assertEquals(1, page.size());
		assertEquals("Central Station", ((ArticleSummary) page.get(0)).title);
		assertEquals(12, data.getTotalCount());
	}

	@Test
	public void anImageRequestGivesADecodableImage() {
		// The checked width is the 50 passed in.
		BitmapImage image = new ImageCache().loadImage(50, "http://www.media-portal.example/city/museum1.jpg");
		assertNotNull(image);
		assertEquals(50, image.getWidth());
	}

	@Test
	public void theSocketConnectionTypeCarriesARequestAndItsReply() {
		// Switching the mode and clearing initialized makes NetworkConnection pick its transport
		// again on the next request.
		AppContext.networkMode = AppContext.socketMode;
		NetworkConnection.initialized = false;
		try {
			assertEquals(ApiClient.loginSuccess, new ApiClient().login("guest", "guest"));
			assertTrue(NetworkConnection.useSocket);
		} finally {
			// Closes the socket and resets the shared static state, so later tests go over HTTP
			// again.
			NetworkConnection.disconnect();
			AppContext.networkMode = 0;
			NetworkConnection.initialized = false;
			NetworkConnection.useSocket = false;
		}
	}

	@Test
	public void theHostSettingPointsEveryUrlAtTheStandIn() {
		String server = System.getProperty("bjcity.server");
		assertTrue(server.startsWith("127.0.0.1:"));
		// Each base URL is built from the property; the login at the end shows a request really
		// reaches that port.
		assertTrue(ApiClient.baseUrl.startsWith("http://" + server + "/"));
		assertTrue(ApiClient.bbsBaseUrl.startsWith("http://" + server + "/"));
		assertTrue(ImageCache.dataUrl.startsWith("http://" + server + "/"));
		assertTrue(ImageCache.infoUrl.startsWith("http://" + server + "/"));
		assertTrue(ImageCache.commonUrl.startsWith("http://" + server + "/"));
		assertEquals("socket://" + server, AppContext.socketUrl);
		assertEquals(ApiClient.loginSuccess, new ApiClient().login("guest", "guest"));
	}
}
