package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A news channel of the main menu (FeedListForm), opened by the map's Menu command. */
@RunWith(RobolectricTestRunner.class)
public class NewsChannelTest {
	AppDriver app;

	@After
	public void stop() {
		if (app != null)
			app.stop();
	}

	static ListMenu openChannel(AppDriver app) {
		app.menu("Menu");
		return app.waitForScreen(ListMenu.class);
	}

	@Test
	public void opensTheChannelPagesItGoesBackAndChoosesAnEntry() {
		app = AppDriver.startToMap();
		MapDisplay map = (MapDisplay) app.screen();
		ListMenu list = openChannel(app);
		// the stand-in's rows of channel 1, ten a page
		assertEquals("Local News", list.caption);
		assertEquals(10, list.items.size());
		assertEquals("City Museum", PlaceListTest.row(list, 0));
		assertEquals(2, list.pageCount);

		list = PlaceListTest.pageTo(app, KeyEvent.KEYCODE_DPAD_RIGHT, "Garden Hotel");
		assertEquals(2, list.items.size());
		assertEquals(2, list.pageNumber);
		list = PlaceListTest.pageTo(app, KeyEvent.KEYCODE_DPAD_LEFT, "City Museum");
		assertEquals(1, list.pageNumber);

		app.menu("Back");
		app.waitFor(() -> app.screen() == map, 60000);

		// an entry of another kind: the map shows the places of its layer
		openChannel(app);
		PlaceListTest.pageTo(app, KeyEvent.KEYCODE_DPAD_RIGHT, "Garden Hotel");
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		app.waitFor(() -> app.screen() == map && map.mapItems.size() == 2 && !LoadingScreen.stopPending, 60000);
		assertEquals("Garden Hotel", MapDisplay.message);
		assertEquals("hotel", MapDisplay.viewMode);
		assertEquals("hotel", ((ArchiveItem) map.mapItems.get(0)).info);
	}

	@Test
	public void refreshFetchesTheListAgainAndATypedPageNumberShowsThatPage() {
		app = AppDriver.startToMap();
		ListMenu list = openChannel(app);
		// the rows kept from the first fetch cut to one: Refresh (key 1) shows the server's again
		FeedListForm.channelItems.setSize(1);
		app.key(KeyEvent.KEYCODE_1);
		ListMenu old = list;
		app.waitFor(() -> app.screen() instanceof ListMenu && app.screen() != old, 60000);
		list = (ListMenu) app.screen();
		assertEquals(10, list.items.size());
		assertEquals("City Museum", PlaceListTest.row(list, 0));
		assertEquals(2, list.pageCount);

		// the rows cut to none, nothing to choose: Refresh fetches them again all the same
		FeedListForm.channelItems.setSize(0);
		app.key(KeyEvent.KEYCODE_1);
		ListMenu shown = list;
		app.waitFor(() -> app.screen() instanceof ListMenu && app.screen() != shown, 60000);
		assertEquals(10, ((ListMenu) app.screen()).items.size());

		// Go to page (key 0): the page number typed in the text box, and its OK
		app.key(KeyEvent.KEYCODE_0);
		app.enter("2");
		app.waitFor(() -> app.screen() instanceof ListMenu && PlaceListTest.row((ListMenu) app.screen(), 0).equals("Garden Hotel"), 60000);
		assertEquals(2, ((ListMenu) app.screen()).pageNumber);
	}
}
