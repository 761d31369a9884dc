package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The forum (job 12): the forum list of the map's forum place, a forum's topics, a thread, reply,
 * new topic and logout, against the stand-in's forums, topics and posts.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	AppDriver app;

	@After
	public void stop() {
		if (app != null)
			app.stop();
	}

	/** As after a login: the holder knows the user (kim of the stand-in's accounts). */
	static void logIn() {
		AppContext.userId = "1003";
		AppContext.userName = "kim";
		AppContext.password = "tea2009";
		ImageCache.userId = "1003";
		AppContext.saveSetting(AppContext.recordName, "1003", AppContext.KEY_USER_ID, AppContext.recordEncoding);
	}

	/** From the map: points at the forum place (type bbs) and opens it, logged in or not. */
	ListMenu openForumList(boolean loggedIn) {
		app = AppDriver.startToMap();
		if (loggedIn)
			logIn();
		MapDisplay map = (MapDisplay) app.screen();
		MapTest.pointAt(app, map, 0, -10);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		ListMenu forums = app.waitForScreen(ListMenu.class);
		app.waitFor(() -> map.action == 0, 60000);
		return forums;
	}

	/** Waits until the worker of the last action is done and a new screen of the type shows. */
	<T extends Screen> T next(Class<T> type, Screen before) {
		app.waitFor(() -> type.isInstance(app.screen()) && app.screen() != before && !LoadingScreen.stopPending,
				60000);
		return type.cast(app.screen());
	}

	/** Opens the selected row (fire) and waits for the screen it opens. */
	<T extends Screen> T open(Class<T> type) {
		Screen before = app.screen();
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		return next(type, before);
	}

	/** Logged in, from the map to the first thread of the first forum. */
	ArticleTextView openThread() {
		openForumList(true);
		open(ChoiceMenu.class);
		return open(ArticleTextView.class);
	}

	/** Chooses the command that opens a form (Reply on a thread or a topic list). */
	void form(String command) {
		app.menu(command);
		app.waitForScreen(Command.class);
	}

	static String row(ChoiceMenu topics, int i) {
		return ((TextEntry) topics.items.get(i)).text;
	}

	/** The text rows of a thread page, one a line. */
	static String text(ArticleTextView page) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < page.itemList.size(); i++) {
			String text = ((TextBlock) page.itemList.get(i)).getText();
			if (text != null)
				all.append(text).append('\n');
		}
		return all.toString();
	}

	/** The URLs of the pictures loaded into a thread page, in order. */
	static String pictures(ArticleTextView page) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < page.itemList.size(); i++) {
			ImageItem picture = ((TextBlock) page.itemList.get(i)).source;
			if (picture != null && picture.getCaption().startsWith("image"))
				all.append(picture.getAction()).append(' ');
		}
		return all.toString().trim();
	}

	/** Where a row of a page starts, the rows laid out as the page draws them. */
	static int top(ArticleTextView page, int item) {
		int y = page.headerHeight;
		for (int i = 0; i < item; i++) {
			TextBlock row = (TextBlock) page.itemList.get(i);
			if (row.state == row.STATE_IMAGE)
				y += page.lineHeight / 4 + row.getSourceImage().getHeight();
			else if (row.state == row.STATE_TEXT)
				y += row.countLines() * page.lineHeight;
			else
				y += (row.state == row.STATE_SEPARATOR ? 1 : 2) * page.lineHeight;
		}
		return y;
	}

	/** Scrolls the page down by the given pixels: the finger drags up, each move 50 px at most. */
	void scroll(int by) {
		while (by > 0) {
			int y = 400;
			app.touch(MotionEvent.ACTION_DOWN, 160, y);
			for (int step; by > 0 && y > 150; by -= step)
				app.touch(MotionEvent.ACTION_MOVE, 160, y -= (step = Math.min(by, 50)));
		}
		app.frame();
	}

	@Test
	public void theForumListShowsTheOnlineCountRefreshesAndGoesBackToTheMap() {
		ListMenu forums = openForumList(false);
		assertEquals("Forum", forums.caption);
		assertEquals("::14 City talk", ((TextEntry) forums.items.get(0)).text);

		// key 1 ("NUM8"): the list reloaded with the online count of its first forum
		app.key(KeyEvent.KEYCODE_1);
		ListMenu online = next(ListMenu.class, forums);
		assertEquals("Forum  (5 online)", online.caption);
		assertEquals(2, online.items.size());

		// key 3 ("NUM10", Refresh) reloads the list too, and the wait screen goes
		app.key(KeyEvent.KEYCODE_3);
		ListMenu refreshed = next(ListMenu.class, online);
		assertEquals(2, refreshed.items.size());

		app.menu("Back");
		app.waitForScreen(MapDisplay.class);
	}

	@Test
	public void aListWithNoForumRowsStillRefreshes() {
		ListMenu forums = openForumList(true);
		// the rows cut to none, nothing to choose: Refresh (key 3) fetches them again all the same,
		// not a wait screen that stays
		AppContext.currentForumList.setSize(0);
		app.key(KeyEvent.KEYCODE_3);
		assertEquals("::14 City talk", ((TextEntry) next(ListMenu.class, forums).items.get(0)).text);
	}

	@Test
	public void aForumAsksForALoginThenShowsItsTopicsPagedAndBackGoesToTheForums() {
		ListMenu forums = openForumList(false);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		TextPageView question = app.waitForScreen(TextPageView.class);
		assertTrue(question.text, question.text.contains("not login yet"));
		app.key(AppContext.rightSoftKey);
		app.waitFor(() -> app.screen() == forums, 5000);

		logIn();
		ChoiceMenu topics = open(ChoiceMenu.class);
		assertEquals("City talk", topics.title);
		assertEquals(10, topics.items.size());
		assertEquals("1.Best noodles", row(topics, 0));
		assertEquals("[view:40 reply:1]", ((TextEntry) topics.items.get(0)).getLabel());

		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		ChoiceMenu second = next(ChoiceMenu.class, topics);
		assertEquals(2, second.items.size());
		assertEquals("11.Cheap haircuts", row(second, 0));
		app.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("1.Best noodles", row(next(ChoiceMenu.class, second), 0));

		app.menu("Back");
		ListMenu again = next(ListMenu.class, forums);
		assertEquals("::14 City talk", ((TextEntry) again.items.get(0)).text);
	}

	@Test
	public void aThreadShowsEveryPostPagedAndBackGoesToTheTopics() {
		ArticleTextView page1 = openThread();
		assertEquals("Best noodles", page1.pageTitle);
		String first = text(page1);
		assertTrue(first, first.contains("Name : lee") && first.contains("Try the stall at the corner"));
		assertTrue(first, first.contains("Name : kim") && first.contains("The one by the station is better."));
		assertFalse(first, first.contains("Bring cash"));
		// each post's picture in its own place
		assertEquals("http://www.media-portal.example/city/noodle.jpg http://www.media-portal.example/city/station.jpg",
				pictures(page1));

		// the first post is the longest: its second page, with the other post still there
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		ArticleTextView page2 = next(ArticleTextView.class, page1);
		String second = text(page2);
		assertTrue(second, second.contains("Bring cash") && second.contains("Name : kim"));
		app.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(text(next(ArticleTextView.class, page2)).contains("Try the stall at the corner"));

		app.menu("Back");
		ChoiceMenu topics = next(ChoiceMenu.class, null);
		assertEquals("1.Best noodles", row(topics, 0));
	}

	@Test
	public void aPostWithoutFieldsAfterOneWithThemShowsItsText() {
		app = AppDriver.startToMap();
		Article fields = new Article();
		fields.author = "lee";
		fields.content = "[name][mj]Price[mj]Open[mj][name][value][mj]10[mj]daily[mj][value]";
		Article plain = new Article();
		plain.author = "kim";
		plain.content = "Cash only.";
		Vector posts = new Vector();
		posts.add(fields);
		posts.add(plain);
		ArticleView view = new ArticleView();
		view.showReplyArticle(posts, "Prices", view.STATE_REPLY, 1, "3", "9");
		String text = text(view.contentCanvas);
		assertTrue(text, text.contains("Open\ndaily") && text.contains("Name : kim") && text.contains("Cash only."));
	}

	@Test
	public void aTapOnAScrolledThreadSelectsTheRowItTouches() {
		ArticleTextView page = openThread();
		// the first post's picture scrolled away but for its last lines: it still counts as a row
		int scrolled = top(page, 5) - page.lineHeight / 2;
		scroll(scrolled);
		// a tap on the value line of the comment field under it selects that field (its text box)
		app.tapInView(160, top(page, 6) + page.lineHeight * 3 / 2 - scrolled);
		assertEquals(6, page.visibleIndices[page.selectedIndex]);
		app.enter("Open at noon.");
		app.waitFor(() -> app.screen() == page, 5000);

		// the second post's comment field selected, then the rows above it scrolled away: a tap
		// beside them leaves the selection on a row of the page, its last
		ArticleTest.select(app, page, 14);
		scroll(top(page, 8) + 1 - scrolled);
		app.tapInView(160, top(page, 11) + page.lineHeight / 2 - top(page, 8) - 1);
		assertEquals(15, page.visibleIndices[page.selectedIndex]);
	}

	@Test
	public void aPictureStillLoadingForAnEarlierPageStaysOffTheNextOne() throws Exception {
		ArticleTextView page1 = openThread();
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		ArticleTextView page2 = next(ArticleTextView.class, page1);
		ArticleView view = (ArticleView) page2.listener;
		// back on page 1 its first picture is fetched again, and the fetch is held
		view.imageCache.clear();
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		Thread[] loader = new Thread[1];
		AppContext.dataSource = new ImageCache() {
			@Override
			public BitmapImage loadImage(int width, String url) {
				if (loader[0] == null) {
					loader[0] = Thread.currentThread();
					held.countDown();
					try {
						release.await();
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				}
				return super.loadImage(width, url);
			}
		};
		app.key(KeyEvent.KEYCODE_DPAD_LEFT);
		app.waitFor(() -> held.getCount() == 0 && app.screen() instanceof ArticleTextView && app.screen() != page2,
				60000);
		ArticleTextView again = (ArticleTextView) app.screen();
		// page 2 while that picture is still on its way; then it comes
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		app.waitFor(() -> app.screen() instanceof ArticleTextView && app.screen() != again && !view.worker.isAlive(),
				60000);
		release.countDown();
		loader[0].join(60000);
		assertEquals("", pictures((ArticleTextView) app.screen()));
	}

	@Test
	public void aReplyIsSentAndTheThreadShowsIt() {
		ArticleTextView thread = openThread();
		form("Reply");
		app.type("Try the dumplings too.");
		app.menu("Send");
		ArticleTextView reloaded = next(ArticleTextView.class, thread);
		String posts = text(reloaded);
		assertTrue(posts, posts.indexOf("Try the dumplings too.") > posts.indexOf("The one by the station"));
	}

	@Test
	public void anEmptyOrRefusedReplyGivesTheFailureAlert() {
		int posts = new ImageCache().fetchReplies(10, 1, "3", "9").size();
		ArticleTextView thread = openThread();

		// nothing typed: the server refuses an empty message
		form("Reply");
		app.menu("Send");
		TextPageView alert = app.waitForScreen(TextPageView.class);
		assertEquals("::01 Reply fail.", alert.text);
		app.waitFor(() -> app.screen() == thread, 10000);

		// a password the server does not take
		AppContext.password = "wrong";
		form("Reply");
		app.type("Hello");
		app.menu("Send");
		assertEquals("::01 Reply fail.", app.waitForScreen(TextPageView.class).text);
		app.waitFor(() -> app.screen() == thread, 10000);
		assertEquals(posts, new ImageCache().fetchReplies(10, 1, "3", "9").size());
	}

	@Test
	public void theButtonUnderAPostSendsTheCommentInItsField() {
		openForumList(true);
		open(ChoiceMenu.class);
		// the third topic, one short post: its comment field, then the button under it
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		ArticleTextView thread = open(ArticleTextView.class);
		assertEquals("Museum on Mondays", thread.pageTitle);
		app.type("Closed until noon.");
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		ArticleTextView post = open(ArticleTextView.class);
		assertTrue(text(post), text(post).contains("Comment from kim: Closed until noon."));
	}

	@Test
	public void aNewTopicIsPostedAndListedFirst() {
		openForumList(true);
		// the second forum, Food
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		ChoiceMenu topics = open(ChoiceMenu.class);
		assertEquals("1.Tea or coffee", row(topics, 0));
		form("Reply");
		app.type("Spring fair");
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.type("Where is the fair this year?");
		app.menu("Send");
		ChoiceMenu listed = next(ChoiceMenu.class, topics);
		assertEquals("1.Spring fair", row(listed, 0));
		assertEquals("2.Tea or coffee", row(listed, 1));
	}

	@Test
	public void logoutFromTheForumListShowsTheLoginForm() {
		openForumList(true);

		app.menu("Logout");
		app.waitForScreen(Command.class);
		assertEquals("", AppContext.userId);
		assertEquals("", AppContext.recordAccess.readRecord(AppContext.recordName, AppContext.KEY_USER_ID,
				AppContext.recordEncoding));
	}
}
