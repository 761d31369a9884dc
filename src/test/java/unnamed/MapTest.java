/*
 * Drives the map screen through AppDriver, each test starting with startToMap and the @After hook
 * stopping the driver. Helpers turn map coordinates into arrow-key presses or canvas touches, look
 * places up by their info text, and wait for the map to come back with no stop pending. The tests
 * cover markers, panning, pointing, details pages, sub-map folders, map pictures, forum lists,
 * reloads, the licence question and the soft-key command menu. Many end by waiting for map.action
 * to return to 0, after the work a choice started is done.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main map (MapDisplay): markers, panning, pointing, opening places by type, reloads, menus. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	AppDriver app;

	@After
	public void stop() {
		if (app != null)
			app.stop();
	}

	/** Presses a key n times. */
	static void keys(AppDriver app, int keyCode, int n) {
		for (int i = 0; i < n; i++)
			app.key(keyCode);
	}

	/** Scrolls the map by keys (5 px a press) until the place's marker tip stands at the screen centre. */
	static void pointAt(AppDriver app, MapDisplay map, int mx, int my) {
		// Integer division truncates toward zero, so a distance that is not a multiple of 5 stops
		// up to 4 px short. Example from scrollX -20 to mx -120: (-120 - -20) / 5 = -20, twenty
		// LEFT presses.
		int dx = (mx - map.scrollX[map.zoomLevel]) / 5;
		keys(app, dx > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, Math.abs(dx));
		// The y axis is flipped: UP raises scrollY (two UP presses give 10 below) and a place at
		// my is centred when scrollY equals -my. From scrollY 10 to my -60: (60 - 10) / 5 = 10 UP
		// presses.
		int dy = (-my - map.scrollY[map.zoomLevel]) / 5;
		keys(app, dy > 0 ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN, Math.abs(dy));
	}

	/** Touches the canvas at (x, y) of the canvas (the decor view holds an action bar above it). */
	static void touch(AppDriver app, int action, int x, int y) {
		int[] at = new int[2];
		// The canvas's own offset in the window is added so callers can pass canvas coordinates
		// whatever sits above it.
		app.content().getLocationInWindow(at);
		app.touch(action, x + at[0], y + at[1]);
	}

	static void tapCanvas(AppDriver app, int x, int y) {
		// Down and up at one point with a frame after, so the tap is handled before the caller
		// asserts.
		touch(app, MotionEvent.ACTION_DOWN, x, y);
		touch(app, MotionEvent.ACTION_UP, x, y);
		app.frame();
	}

	static ArchiveItem place(MapDisplay map, String info) {
		// Linear search by info text; the AssertionError names the missing place instead of a null
		// surfacing later.
		for (int i = 0; i < map.mapItems.size(); i++)
			if (((ArchiveItem) map.mapItems.get(i)).info.equals(info))
				return (ArchiveItem) map.mapItems.get(i);
		throw new AssertionError("no place " + info);
	}

	static MapDisplay mapAgain(AppDriver app) {
		// Waits up to 60 s for a map screen with no pending stop; callers compare the returned
		// screen to the one they started with.
		app.waitFor(() -> app.screen() instanceof MapDisplay && LoadingScreen.stopPending == false, 60000);
		return (MapDisplay) app.screen();
	}

	@Test
	public void showsTheMapWithItsMarkers() {
		app = AppDriver.startToMap();
		MapDisplay map = (MapDisplay) app.screen();
		assertEquals(12, map.mapItems.size());
		for (int i = 0; i < map.mapItems.size(); i++)
			assertNotNull("marker icon of place " + i, ((ArchiveItem) map.mapItems.get(i)).icon);
		assertNotNull(map.currentMap);
		assertNull(map.mapPicture);
	}

	@Test
	public void pansByKeysAndDragAndShowsThePlacePointedAt() {
		app = AppDriver.startToMap();
		MapDisplay map = (MapDisplay) app.screen();
		// Each press moves 5 px: four LEFT presses give -20, two UP presses give +10.
		keys(app, KeyEvent.KEYCODE_DPAD_LEFT, 4);
		keys(app, KeyEvent.KEYCODE_DPAD_UP, 2);
		assertEquals(-20, map.scrollX[0]);
		assertEquals(10, map.scrollY[0]);

		// keys point with the screen centre: the museum's tip at (-120, -60)
		pointAt(app, map, -120, -60);
		ArchiveItem museum = place(map, "museum");
		assertEquals(museum, map.mapItems.get(map.selectedItem));
		assertEquals("museum", MapDisplay.message);

		// a drag moves the map with the finger
		int x0 = map.scrollX[0], y0 = map.scrollY[0];
		touch(app, MotionEvent.ACTION_DOWN, 200, 200);
		for (int i = 1; i <= 4; i++) {
			touch(app, MotionEvent.ACTION_MOVE, 200 - 10 * i, 200 + 10 * i);
			app.frame();
		}
		touch(app, MotionEvent.ACTION_UP, 160, 240);
		// Lets the drag end play out before the scroll is compared.
		app.run(500);
		assertTrue("dragged left: the map moves right", map.scrollX[0] > x0);
		assertTrue("dragged down: the map moves down", map.scrollY[0] > y0);

		// a tap on a marker tip points at it (and opens it on the next frame)
		ArchiveItem forum = place(map, "forum");
		// The reverse of pointAt: with scrollX == mapX and scrollY == -mapY the tip lands on the
		// centre. x is checked against 0..320 and y against 30..380 before the tap is sent.
		int x = map.centerX[0] + forum.mapX - map.scrollX[0];
		int y = map.centerY[0] + forum.mapY + map.scrollY[0];
		assertTrue("on screen", x > 0 && x < 320 && y > 30 && y < 380);
		tapCanvas(app, x, y);
		assertEquals("forum", MapDisplay.message);
	}

	@Test
	public void opensADetailsPageWithTheMapCentredOnThePlace() {
		app = AppDriver.startToMap();
		MapDisplay map = (MapDisplay) app.screen();
		pointAt(app, map, 90, 40);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		ArticleTextView page = app.waitForScreen(ArticleTextView.class);
		assertEquals("teahouse", page.pageTitle);
		// Opening the teahouse leaves the map scrolled to its tip, (90, -40) for the place at (90,
		// 40).
		assertEquals(90, map.scrollX[0]);
		assertEquals(-40, map.scrollY[0]);
		app.waitFor(() -> map.action == 0, 60000);

		app.menu("Back");
		assertTrue(mapAgain(app) == map);
	}

	@Test
	public void opensTheSubMapFolderAndGoesBackToTheMainMap() {
		app = AppDriver.startToMap();
		MapDisplay map = (MapDisplay) app.screen();
		pointAt(app, map, -200, 120);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// The folder's places replace the main map's 12, and folder mode has no main image and a
		// 300 px width.
		app.waitFor(() -> app.screen() == map && map.mapItems != null && map.mapItems.size() == 2
				&& map.action == 0, 60000);
		assertEquals("oldtown", map.mapFolder);
		assertNull(map.currentMap);
		assertEquals(300, map.mapWidth);
		assertEquals("Drum Tower", ((ArchiveItem) map.mapItems.get(0)).channel);
		assertNotNull(app.findMenuItem("Back"));

		app.menu("Back");
		// Back restores the 12 places, the main image, the 900 px width and the scroll that
		// pointing at (-200, 120) had set.
		app.waitFor(() -> app.screen() == map && map.mapItems != null && map.mapItems.size() == 12
				&& map.action == 0, 60000);
		assertTrue(map.currentMap == MapDisplay.mainImage);
		assertEquals(900, map.mapWidth);
		assertEquals(-200, map.scrollX[0]);
		assertEquals(-120, map.scrollY[0]);
		assertNotNull(app.findMenuItem("List View"));
	}

	@Test
	public void opensAMapPictureInsteadOfTheMainTiles() {
		app = AppDriver.startToMap();
		MapDisplay map = (MapDisplay) app.screen();
		pointAt(app, map, 180, -130);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		app.waitFor(() -> app.screen() == map && map.mapItems != null && map.mapItems.size() == 1
				&& map.action == 0, 60000);
		assertNotNull(map.mapPicture);
		assertTrue(map.mapPicture != MapDisplay.mainImage);
		assertEquals("Park Lake", ((ArchiveItem) map.mapItems.get(0)).channel);

		app.menu("Back");
		app.waitFor(() -> app.screen() == map && map.mapItems != null && map.mapItems.size() == 12, 60000);
		assertNull(map.mapPicture);
	}

	@Test
	public void opensTheForumListOfTheForumPlace() {
		app = AppDriver.startToMap();
		MapDisplay map = (MapDisplay) app.screen();
		// The forum place's tip.
		pointAt(app, map, 0, -10);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		ListMenu forums = app.waitForScreen(ListMenu.class);
		// the first forum group, the one forumLists[0] keeps
		assertTrue(((TextEntry) forums.items.get(0)).text.endsWith("City talk"));
		assertEquals(2, AppContext.forumLists[0].size());
		app.waitFor(() -> map.action == 0, 60000);
	}

	@Test
	public void reloadsTheMapFromTheServerAndKeepsItsPlaces() {
		app = AppDriver.startToMap();
		MapDisplay map = (MapDisplay) app.screen();
		app.menu("Update");
		// A non-empty first latitude marks the reload as done.
		app.waitFor(() -> map.latitudes[0].length() > 0, 60000);
		mapAgain(app);
		// the stand-in's map centre; its place layer answers nothing, so the shown places stay
		assertEquals("39.9042", map.latitudes[0]);
		assertEquals(12, map.mapItems.size());
		assertEquals(0, map.action);
	}

	@Test
	public void aDemoPlaceAsksForALicence() {
		app = AppDriver.startToMap();
		MapDisplay map = (MapDisplay) app.screen();
		pointAt(app, map, 10, 150);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		app.waitForScreen(TextPageView.class);
		app.waitFor(() -> map.action == 0, 60000);
		// NO: the main menu (MainForm), the way an unlicensed user reaches it
		app.key(AppContext.rightSoftKey);
		app.waitFor(() -> app.screen() == AppContext.mainForm.mainPage, 5000);
	}

	@Test
	public void reloadsThePlaceInfoAndReturnsToTheMap() {
		app = AppDriver.startToMap();
		MapDisplay map = (MapDisplay) app.screen();
		ArchiveItem before = (ArchiveItem) map.mapItems.get(0);
		app.key(AppContext.rightSoftKey);
		// Identity, not equality: the reload puts a new object at index 0.
		app.waitFor(() -> map.mapItems != null && map.mapItems.get(0) != before, 60000);
		mapAgain(app);
		assertEquals(12, map.mapItems.size());
	}

	@Test
	public void theLeftSoftKeyMenuRunsTheMapCommands() {
		app = AppDriver.startToMap();
		MapDisplay map = (MapDisplay) app.screen();
		app.key(AppContext.leftSoftKey);
		assertTrue(map.commandListOpen);
		app.key(KeyEvent.KEYCODE_DPAD_UP);
		// UP from the list's first entry wraps to its last one, Exit.
		assertEquals(map.topItems.size() - 1, map.listIndex);
		assertEquals("Exit", ((MenuEntry) map.topItems.get(map.listIndex)).getTitle());
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(map.commandListOpen);
		// Choosing Exit closes the list and finishes the activity.
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void loginAndLogoutCommandsShowTheLoginForm() {
		app = AppDriver.startToMap();
		MapDisplay map = (MapDisplay) app.screen();
		app.menu("Login");
		app.waitFor(() -> app.screen() instanceof Command, 5000);

		// as after a login: the user id is known and stored
		AppContext.display.show(map);
		AppContext.userId = "guest";
		AppContext.saveSetting(AppContext.recordName, "guest", AppContext.KEY_USER_ID, AppContext.recordEncoding);
		app.menu("Logout");
		app.waitFor(() -> app.screen() instanceof Command, 5000);
		// Logout clears the user id in memory and in the stored record.
		assertEquals("", AppContext.userId);
		assertEquals("", AppContext.recordAccess.readRecord(AppContext.recordName, AppContext.KEY_USER_ID,
				AppContext.recordEncoding));
	}
}
