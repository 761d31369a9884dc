/*
 * Builds small ChoiceMenu, ListMenu and ChoiceCanvas screens by hand and shows them through
 * AppContext.display on a driver started to the map. Their command listeners append each fired
 * command's title to fired, so a test checks its menus by the order of titles. The tests cover
 * soft-key lists against a single command firing directly, tapped menu rows, fling scrolling, hit
 * tests of strip cells, and the text the screens draw. The drawing tests pass a TextRecorder to
 * draw directly, without showing the screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Soft-key command menus of the list screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * JUnit makes a new instance for each test, so this starts empty each time; titles are kept in
	 * firing order.
	 */
	private final List<String> fired = new ArrayList<>();

	@Test
	public void aSoftKeyWithSeveralCommandsOpensTheirListAndOneCommandFiresDirectly() {
		AppDriver app = AppDriver.startToMap();
		ChoiceMenu menu = choiceMenu();
		AppContext.display.show(menu);
		app.frame();

		// Read from AppConfig once both are initialised (the grid and its hit test divide by it).
		assertEquals(AppConfig.DefaultSelectFrames, ChoiceMenu.selectFrames);
		// The left soft key carries OK and Next, so it opens their list and fires nothing yet.
		app.key(AppContext.leftSoftKey);
		assertTrue(menu.showLeft);
		assertTrue(fired.isEmpty());
		// DOWN moves from OK to Next; CENTER fires Next and closes the list.
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(menu.showLeft);
		assertEquals(Arrays.asList(AppContext.cmdNext.getTitle()), fired);

		// Back is the right key's only command, so it fires at once with no list.
		app.key(AppContext.rightSoftKey);
		assertEquals(Arrays.asList(AppContext.cmdNext.getTitle(), AppContext.backCommand.getTitle()), fired);
		app.stop();
	}

	@Test
	public void aTappedRowOfAChoiceMenuFiresItsCommandAndNothingAfter() {
		AppDriver app = AppDriver.startToMap();
		ChoiceMenu menu = choiceMenu();
		AppContext.display.show(menu);
		app.frame();
		// The left list is opened first so the tap falls on one of its rows; the lowest row is
		// Next.
		app.key(AppContext.leftSoftKey);

		// The rows stand above the bottom bar, the last one lowest.
		app.tapInView(menu.left + 2, menu.height - menu.bottomEdge - menu.rowHeight / 2);
		// The 300 ms run leaves time for anything else to fire, and fired must still hold just
		// Next.
		app.run(300);
		assertEquals(Arrays.asList(AppContext.cmdNext.getTitle()), fired);
		app.stop();
	}

	@Test
	public void aTappedRowOfAListMenuFiresItsCommandAndNothingAfter() {
		AppDriver app = AppDriver.startToMap();
		ListMenu list = listMenu();
		AppContext.display.show(list);
		app.frame();
		app.key(AppContext.leftSoftKey);
		assertTrue(list.leftMenuOpen);

		// The same tap, with ListMenu's own names for the bar and row sizes.
		app.tapInView(list.originX + 2, list.height - list.bottomBarHeight - list.rowHeight / 2);
		app.run(300);
		assertEquals(Arrays.asList(AppContext.cmdNext.getTitle()), fired);
		app.stop();
	}

	@Test
	public void theRightSoftKeyMenuMovesThroughItsOwnCommandsAndFiresTheChosenOne() {
		AppDriver app = AppDriver.startToMap();
		ChoiceCanvas canvas = new ChoiceCanvas();
		canvas.items.add(new MenuItem2());
		canvas.topItems.add(AppContext.okCommand);
		canvas.topItems.add(AppContext.cmdNext);
		canvas.bottomItems.add(AppContext.backCommand);
		canvas.bottomItems.add(AppContext.mainMapCommand);
		canvas.listener = (command, source) -> {
			// Tick commands are left out, so only commands chosen from the menus are counted.
			if (command != AppContext.tickCommand)
				fired.add(command.getTitle());
		};
		ChoiceMenu menu = choiceMenu();
		// A second command beside Back gives the right key a list to move through, as the canvas's
		// two bottom items do.
		menu.addCommand(AppContext.mainMapCommand);
		ListMenu list = listMenu();
		list.addCommand(AppContext.mainMapCommand);
		for (Screen screen : new Screen[] {canvas, menu, list}) {
			AppContext.display.show(screen);
			app.frame();
			// The right menu opens on its first command, whichever the left menu fired.
			for (int key : new int[] {AppContext.leftSoftKey, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER,
					AppContext.rightSoftKey, KeyEvent.KEYCODE_DPAD_CENTER,
					AppContext.rightSoftKey, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER})
				app.key(key);
		}
		// Three titles from each of the three screens, in showing order: nine entries.
		List<String> each = Arrays.asList(AppContext.cmdNext.getTitle(), AppContext.backCommand.getTitle(),
				AppContext.mainMapCommand.getTitle());
		List<String> all = new ArrayList<>(each);
		all.addAll(each);
		all.addAll(each);
		assertEquals(all, fired);
		app.stop();
	}

	@Test
	public void aFlungListGoesOnScrollingAfterTheFingerLifts() {
		AppDriver app = AppDriver.startToMap();
		ChoiceCanvas canvas = new ChoiceCanvas();
		// Forty rows give the list room to scroll.
		for (int i = 0; i < 40; i++)
			canvas.items.add(new MenuItem2());
		canvas.listener = (command, source) -> {};
		// scrollOffset is static and outlives screens, so it is reset or an earlier test's value
		// could pass the wait.
		ChoiceCanvas.scrollOffset = 0;
		AppContext.display.show(canvas);
		app.frame();

		int[] at = new int[2];
		app.content().getLocationInWindow(at);
		app.touch(MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 300);
		// a move 100 ms or more after the last one adds its whole distance to the speed
		app.run(150);
		app.touch(MotionEvent.ACTION_MOVE, at[0] + 100, at[1] + 200);
		app.touch(MotionEvent.ACTION_UP, at[0] + 100, at[1] + 200);
		// The offset must grow after the finger lifted 100 px above where it went down.
		app.waitFor(() -> ChoiceCanvas.scrollOffset > 0, 5000);
		app.stop();
	}

	@Test
	public void aTapBelowTheFourthStripCellSelectsNothing() {
		AppDriver app = AppDriver.startToMap();
		// A one-entry strip list and a one-entry four-cell grid; a cell's height is taken from
		// selectMenuImage3's height.
		ListMenu list = new ListMenu("Strip", ListMenu.MODE_STRIP, 1, 1, 10);
		list.addItem("Cells", AppContext.mini01Image, "");
		list.setListener((command, source) -> fired.add(command.getTitle()));
		ChoiceMenu menu = new ChoiceMenu("Strip", ChoiceMenu.MODE_GRID4);
		menu.addItem("Cells", AppContext.mini01Image);
		menu.setCommandListener((command, source) -> fired.add(command.getTitle()));
		int cell = AppContext.selectMenuImage3.getHeight();
		String select = AppContext.commandLabels[AppContext.LABEL_SELECT];

		// four cells one above the other, centred in the list area
		AppContext.display.show(list);
		app.frame();
		// The four cells are centred in the space between the bars. Example: height 400, bars 30
		// each, cell 60: 30 + (340 - 240) / 2 = 80, so the cells span 80 to 320.
		int top = list.topBarHeight + (list.height - list.topBarHeight - list.bottomBarHeight - 4 * cell) / 2;
		// 2 px below the fourth cell selection stays at 0; 2 px into the fourth cell it moves to
		// 3.
		app.tapInView(list.width / 2, top + 4 * cell + 2);
		app.run(300);
		assertEquals(0, list.getSelectedIndex());
		app.tapInView(list.width / 2, top + 3 * cell + 2);
		app.run(300);
		assertEquals(3, list.getSelectedIndex());

		AppContext.display.show(menu);
		app.frame();
		// The grid's tap below the fourth cell selects nothing; fired holds one Select over all
		// the taps of both screens.
		top = menu.topEdge + (menu.height - menu.topEdge - menu.bottomEdge - 4 * cell) / 2;
		app.tapInView(menu.width / 2, top + 4 * cell + 2);
		app.run(300);
		assertEquals(0, menu.getSelected());
		assertEquals(Arrays.asList(select), fired);
		app.stop();
	}

	@Test
	public void twoRowEntriesWithAnIconShowTheirLabelSelectedOrNot() {
		AppDriver app = AppDriver.startToMap();
		ChoiceMenu menu = new ChoiceMenu("Menu", ChoiceMenu.MODE_ROWS2);
		ListMenu list = new ListMenu("List", ListMenu.MODE_ROWS, 1, 1, 10);
		for (int i = 1; i <= 2; i++) {
			menu.addItem("Entry " + i, AppContext.mini01Image, "L" + i);
			list.addItem("Entry " + i, AppContext.mini01Image, "L" + i);
		}
		// Both screens draw straight into the recorder without being shown.
		TextRecorder g = new TextRecorder();
		menu.draw(g);
		list.draw(g);
		// the unselected second entry's label, once by each screen
		assertEquals(2, Collections.frequency(g.drawn, "L2"));
		app.stop();
	}

	@Test
	public void aSelectedLongEntryShowsTheLinesItHasScrolledTo() {
		AppDriver app = AppDriver.startToMap();
		ChoiceMenu menu = new ChoiceMenu("Menu", ChoiceMenu.MODE_MULTI);
		menu.addItem("One\nTwo\nThree\nFour\nFive", null);
		// one line down: the entry shows its three lines from the second on
		menu.charIndex = 1;
		TextRecorder g = new TextRecorder();
		menu.draw(g);
		// Drawn strings are trimmed so padding around a line does not affect the comparison.
		List<String> lines = new ArrayList<>();
		for (String text : g.drawn)
			lines.add(text.trim());
		assertTrue(lines.containsAll(Arrays.asList("Two", "Three", "Four")));
		assertFalse(lines.contains("One"));
		app.stop();
	}

	/** Keeps each string drawn. */
	private static class TextRecorder extends Graphics {
		final List<String> drawn = new ArrayList<>();

		TextRecorder() {
			// A screen-sized bitmap, so the base class has a real surface to draw into.
			super(Bitmap.createBitmap(HudRenderer.screenWidth, HudRenderer.screenHeight, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawString(String text, int x, int y, int anchor) {
			// Records the string, then still draws it through the base class.
			drawn.add(text);
			super.drawString(text, x, y, anchor);
		}
	}

	/** Two rows; OK and Next on the left soft key, Back alone on the right one. */
	private ChoiceMenu choiceMenu() {
		ChoiceMenu menu = new ChoiceMenu("Menu", ChoiceMenu.MODE_ROWS);
		menu.addItem("First", null);
		menu.addItem("Second", null);
		// The left list holds OK before Next, which is why one DOWN press reaches Next in the
		// tests.
		menu.addCommand(AppContext.okCommand);
		menu.addCommand(AppContext.cmdNext);
		menu.addCommand(AppContext.backCommand);
		menu.setCommandListener((command, source) -> fired.add(command.getTitle()));
		return menu;
	}

	/** The same in a two-row ListMenu, whose left soft key opens what it calls its right menu. */
	private ListMenu listMenu() {
		ListMenu list = new ListMenu("List", ChoiceMenu.MODE_ROWS2, 2, 1, 10);
		list.addItem("First", null, "");
		list.addItem("Second", null, "");
		list.addCommand(AppContext.okCommand);
		list.addCommand(AppContext.cmdNext);
		list.addCommand(AppContext.backCommand);
		list.setListener((command, source) -> fired.add(command.getTitle()));
		return list;
	}
}
