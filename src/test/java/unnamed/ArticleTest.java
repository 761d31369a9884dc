package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reader of a place's details (ArticleForm2 on an ArticleTextView) and its commands. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
	AppDriver app;

	@After
	public void stop() {
		if (app != null)
			app.stop();
	}

	/** Opens the place on the given row of the map's place list; returns its page once loaded. */
	static ArticleTextView openPlace(AppDriver app, int row) {
		PlaceListTest.openList(app);
		for (int i = 0; i < row; i++)
			app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		return loaded(app, null);
	}

	/** Waits for a reader page other than the given one, with its pictures loaded. */
	static ArticleTextView loaded(AppDriver app, ArticleTextView old) {
		app.waitFor(() -> app.screen() instanceof ArticleTextView && app.screen() != old && !LoadingScreen.stopPending,
				60000);
		return (ArticleTextView) app.screen();
	}

	static ImageItem picture(ArticleTextView page, int item) {
		return ((TextBlock) page.itemList.get(item)).source;
	}

	/** Moves the selection down to the given item of the page. */
	static void select(AppDriver app, ArticleTextView page, int item) {
		for (int i = 0; i < 20 && !(page.visibleIndices != null && page.visibleIndices[page.selectedIndex] == item); i++)
			app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(item, page.visibleIndices[page.selectedIndex]);
	}

	/** The result alert of a command; the screen after it once it has gone. */
	static String alert(AppDriver app, Screen after) {
		String text = app.waitForScreen(TextPageView.class).text;
		app.waitFor(() -> app.screen() == after, 60000);
		return text;
	}

	/** As after a login: the user id the server gave. */
	static void loggedIn() {
		AppContext.userId = "1001";
		AppContext.userName = "guest";
	}

	@Test
	public void pagesForwardAndBackAndHidesAndShowsPictures() {
		app = AppDriver.startToMap();
		ArticleTextView page = openPlace(app, 0);
		assertEquals("museum", page.pageTitle);
		// page 1 of 2: name, time, separator, text, picture 1 (loaded from the server), text
		assertEquals(1, page.pageNumber);
		assertEquals(2, page.pageCount);
		assertEquals("Time : 2026-11-02", ((TextBlock) page.itemList.get(1)).getText());
		// the separator: the width of the screen, 3 px high
		assertEquals(3, ((TextBlock) page.itemList.get(2)).thickness);
		assertEquals("image1", picture(page, 4).getCaption());
		assertEquals(AppContext.display.getWidth() * 4 / 5, picture(page, 4).getImage().getWidth());

		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		page = loaded(app, page);
		assertEquals(2, page.pageNumber);
		assertEquals("image0", picture(page, 3).getCaption());
		assertEquals("http://www.vendor.example/city/101", picture(page, 5).getAction());
		app.key(KeyEvent.KEYCODE_DPAD_LEFT);
		page = loaded(app, page);
		assertEquals(1, page.pageNumber);

		app.menu("Hide Pic");
		page = loaded(app, page);
		assertFalse(ArticleForm2.showPictures);
		assertEquals("", picture(page, 4).getCaption());
		app.menu("Show Pic");
		page = loaded(app, page);
		assertTrue(ArticleForm2.showPictures);
		assertEquals("image1", picture(page, 4).getCaption());
	}

	@Test
	public void oneSwipeTurnsOnePageAndASoftKeyWithNoCommandsDoesNothing() {
		app = AppDriver.startToMap();
		ArticleTextView page = new ArticleTextView("swipe");
		List<String> commands = new ArrayList<>();
		page.setListener((command, source) -> commands.add(command.getTitle()));
		AppContext.display.show(page);
		app.waitFor(() -> app.screen() == page, 5000);
		// neither soft key has a command on this page
		app.key(AppContext.leftSoftKey);
		app.key(AppContext.rightSoftKey);
		assertEquals(0, commands.size());
		// one swipe to the right, its moves 60 px apart, well past the 150 px that turn a page
		app.touch(MotionEvent.ACTION_DOWN, 20, 300);
		for (int x = 80; x <= 320; x += 60)
			app.touch(MotionEvent.ACTION_MOVE, x, 300);
		assertEquals(Arrays.asList(AppContext.commandLabels[AppContext.LABEL_NEXT]), commands);
	}

	@Test
	public void forwardsByEmailAndAnEmptyAddressFails() {
		app = AppDriver.startToMap();
		ArticleTextView page = openPlace(app, 1);
		app.menu("Email");
		Command form = app.waitForScreen(Command.class);
		app.menu("Send");
		assertTrue(alert(app, page).contains("fail"));

		app.menu("Email");
		app.waitFor(() -> app.screen() == form, 5000);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// a '+' in the address reaches the server as a '+'
		app.type("tea+friend@mail.example");
		app.menu("Send");
		assertTrue(alert(app, page).contains("Email send."));
	}

	@Test
	public void clipsWhenLoggedInAndAsksToLogInOtherwise() {
		app = AppDriver.startToMap();
		ArticleTextView page = openPlace(app, 1);
		app.menu("Clip");
		assertTrue(app.waitForScreen(TextPageView.class).text.contains("not login yet"));
		app.key(AppContext.rightSoftKey);
		app.waitFor(() -> app.screen() == page, 5000);

		loggedIn();
		app.menu("Clip");
		assertTrue(alert(app, page).contains("Clip article success."));
	}

	@Test
	public void aCommentIsShownAfterTheArticleIsFetchedAgain() {
		app = AppDriver.startToMap();
		loggedIn();
		ArticleTextView page = openPlace(app, 0);
		// the comment button is on the last page: picture, text, link, blank, comment field, button
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		page = loaded(app, page);
		select(app, page, 7);
		app.type("Lovely museum");
		select(app, page, 8);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		page = loaded(app, page);
		// the server's article, one page, shown from its first
		assertEquals("City Museum", page.pageTitle);
		assertEquals(1, page.pageNumber);
		assertEquals(1, page.pageCount);
		assertTrue(((TextBlock) page.itemList.get(3)).getText().endsWith("Comment from guest: Lovely museum"));
	}

	@Test
	public void aLinkRowOpensItsLinkAndTheSourceAsksToLeaveTheApp() {
		app = AppDriver.startToMap();
		ArticleTextView page = openPlace(app, 0);
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		ArticleTextView page2 = loaded(app, page);
		select(app, page2, 5);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		Intent link = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.vendor.example/city/101", link.getDataString());
		assertFalse(app.activity.isFinishing());

		app.menu("Source");
		assertTrue(app.waitForScreen(TextPageView.class).text.contains("exit the application"));
		app.key(AppContext.rightSoftKey);
		app.waitFor(() -> app.screen() == page2, 5000);
		app.menu("Source");
		app.waitForScreen(TextPageView.class);
		app.key(AppContext.leftSoftKey);
		Intent source = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, source.getAction());
		// the place's address from the map's place file
		assertEquals("http://www.vendor.example/city/101", source.getDataString());
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void aParagraphTallerThanTheLimitIsCutWhereItAndItsEllipsisFit() {
		app = AppDriver.start();
		TextMeasurer font = AppContext.font;
		// Short lines, one more than fit in 400 px, then a short last line: the cut line is the
		// one before it, grown by what follows as far as the width allows.
		String text = "";
		for (int i = 0; i < 400 / font.getTextHeight(); i++)
			text += "a\n";
		text += "bbbb";
		int ellipsis = font.measureText(" ") + font.measureText("...");
		for (int width = ellipsis + 1; width < 200; width++) {
			short[] ends = HudRenderer.wrapTextWithFont(text, width, font);
			int cut = HudRenderer.cutLine;
			assertTrue(cut > 0 && ends[cut] <= text.length());
			assertTrue(HudRenderer.cutOffset <= width - ellipsis);
		}
	}
}
