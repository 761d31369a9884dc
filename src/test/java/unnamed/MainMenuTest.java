package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5 (issue 6): the main menu's grid, its HK and CN pages, and what each choice opens. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	AppDriver app;

	@After
	public void stop() {
		if (app != null)
			app.stop();
	}

	/** A demo place of the place list: the question whether to buy a licence (YES, NO). */
	static void licenceQuestion(AppDriver app) {
		PlaceListTest.openList(app);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		app.waitForScreen(TextPageView.class);
	}

	/** The way an unlicensed user reaches the main menu: NO to the licence question. */
	static ChoiceMenu openMainMenu(AppDriver app) {
		licenceQuestion(app);
		app.key(AppContext.rightSoftKey);
		ChoiceMenu main = AppContext.mainForm.mainPage;
		app.waitFor(() -> app.screen() == main, 60000);
		return main;
	}

	/** Moves the grid's selection to the cell by the right key (it wraps) and fires. */
	static void choose(AppDriver app, int cell) {
		while (((ChoiceMenu) app.screen()).getSelected() != cell)
			app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(cell, ((ChoiceMenu) app.screen()).getSelected());
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	@Test
	public void theGridOpensTheHkPageAndBackReturnsToTheMainMenu() {
		app = AppDriver.startToMap();
		ChoiceMenu main = openMainMenu(app);
		// one entry a channel and Settings after them, each a cell of the first entry's strip
		assertEquals(AppContext.channelCount + 1, main.items.size());
		assertEquals(AppContext.gridMaxIndex + 1, main.items.size());

		choose(app, 1);
		ChoiceMenu hk = AppContext.mainForm.hkPage;
		app.waitFor(() -> app.screen() == hk, 60000);
		assertEquals(4, hk.items.size());
		app.key(AppContext.rightSoftKey);
		app.waitFor(() -> app.screen() == main, 60000);
	}

	/** Chooses the cell: the list it opens has the cell's entry's name as its title and the server's rows. */
	static void opensTheListItNames(AppDriver app, ChoiceMenu page, int cell, String firstRow) {
		choose(app, cell);
		ListMenu list = app.waitForScreen(ListMenu.class);
		assertEquals(((TextEntry) page.items.get(cell)).text, list.caption);
		assertEquals(firstRow, PlaceListTest.row(list, 0));
	}

	@Test
	public void aCellOpensTheChannelItIsNamedAfter() {
		app = AppDriver.startToMap();
		ChoiceMenu main = openMainMenu(app);
		// past the two page cells: Tech News (channel 8)
		opensTheListItNames(app, main, 3, "Software Park");
		assertEquals("Tech News", ((ListMenu) app.screen()).caption);

		// a cell of the CN page: China News (channel 7)
		app.menu("Back");
		openMainMenu(app);
		choose(app, 2);
		ChoiceMenu cn = AppContext.mainForm.cnPage;
		app.waitFor(() -> app.screen() == cn, 60000);
		opensTheListItNames(app, cn, 3, "Old Capital Gate");

		// the main menu reached again: its cell is the main menu's, not the CN page's
		app.menu("Back");
		opensTheListItNames(app, openMainMenu(app), 3, "Software Park");
		assertEquals("Tech News", ((ListMenu) app.screen()).caption);
	}

	@Test
	public void cellSevenOpensOneChannelAndItsRefreshFetchesThatChannel() {
		app = AppDriver.startToMap();
		opensTheListItNames(app, openMainMenu(app), 7, "Software Park");
		ListMenu list = (ListMenu) app.screen();
		app.waitFor(() -> !LoadingScreen.stopPending, 60000);
		assertSame(list, app.screen());
		// Refresh (key 1) fetches the list that is shown, not another channel's
		app.key(KeyEvent.KEYCODE_1);
		app.waitFor(() -> app.screen() instanceof ListMenu && app.screen() != list && !LoadingScreen.stopPending, 60000);
		assertEquals("Software Park", PlaceListTest.row((ListMenu) app.screen(), 0));
	}

	/** Only the form's latest worker shows its list: an older one leaves the newer one's wait screen. */
	@Test
	public void anOlderWorkerLeavesTheWaitScreenOfTheNewerOne() throws InterruptedException {
		app = AppDriver.startToMap();
		opensTheListItNames(app, openMainMenu(app), 3, "Software Park");
		app.waitFor(() -> !LoadingScreen.stopPending, 60000);
		AppContext.display.show(AppContext.loadingScreen);
		app.frame();
		Thread older = new Thread(() -> AppContext.mainForm.openChannel(8, AppContext.channelModes[8], Thread.currentThread()));
		older.start();
		older.join(60000);
		app.frame();
		assertSame(AppContext.loadingScreen, app.screen());
	}

	@Test
	public void aChoiceThatOpensNothingReturnsToItsPageAndTheLastChannelStaysOpen() {
		app = AppDriver.startToMap();
		ChoiceMenu main = openMainMenu(app);
		choose(app, 5);
		app.waitFor(() -> app.screen() == main, 60000);

		// the CN page's third cell opens nothing either
		choose(app, 2);
		ChoiceMenu cn = AppContext.mainForm.cnPage;
		app.waitFor(() -> app.screen() == cn, 60000);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		app.waitFor(() -> app.screen() == cn, 60000);
		app.key(AppContext.rightSoftKey);
		app.waitFor(() -> app.screen() == main, 60000);

		// index 9: its channel's list, and not the login form after it
		choose(app, 9);
		app.waitFor(() -> app.screen() instanceof ListMenu, 60000);
		Screen list = app.screen();
		app.run(1000);
		assertSame(list, app.screen());
	}
}
