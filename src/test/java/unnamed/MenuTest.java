package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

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
	private final List<String> fired = new ArrayList<>();

	@Test
	public void aSoftKeyWithSeveralCommandsOpensTheirListAndOneCommandFiresDirectly() {
		AppDriver app = AppDriver.startToMap();
		ChoiceMenu menu = choiceMenu();
		AppContext.display.show(menu);
		app.frame();

		// Read from AppConfig once both are initialised (the grid and its hit test divide by it).
		assertEquals(AppConfig.DefaultViewMode, ChoiceMenu.viewColumns);
		app.key(AppContext.leftSoftKey);
		assertTrue(menu.showLeft);
		assertTrue(fired.isEmpty());
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(menu.showLeft);
		assertEquals(Arrays.asList(AppContext.cmdNext.getTitle()), fired);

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
		app.key(AppContext.leftSoftKey);

		// The rows stand above the bottom bar, the last one lowest.
		app.tapInView(menu.left + 2, menu.height - menu.bottomEdge - menu.rowHeight / 2);
		app.run(300);
		assertEquals(Arrays.asList(AppContext.cmdNext.getTitle()), fired);
		app.stop();
	}

	@Test
	public void aTappedRowOfAListMenuFiresItsCommandAndNothingAfter() {
		AppDriver app = AppDriver.startToMap();
		ListMenu list = new ListMenu("List", ChoiceMenu.MODE_ROWS2, 2, 1, 10);
		list.addItem("First", null, "");
		list.addItem("Second", null, "");
		list.addCommand(AppContext.okCommand);
		list.addCommand(AppContext.cmdNext);
		list.addCommand(AppContext.backCommand);
		list.setListener((command, source) -> fired.add(command.getTitle()));
		AppContext.display.show(list);
		app.frame();
		app.key(AppContext.leftSoftKey);
		assertTrue(list.rightMenuOpen);

		app.tapInView(list.originX + 2, list.height - list.bottomBarHeight - list.rowHeight / 2);
		app.run(300);
		assertEquals(Arrays.asList(AppContext.cmdNext.getTitle()), fired);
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
			super(Bitmap.createBitmap(HudRenderer.screenWidth, HudRenderer.screenHeight, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawString(String text, int x, int y, int anchor) {
			drawn.add(text);
			super.drawString(text, x, y, anchor);
		}
	}

	/** Two rows; OK and Next on the left soft key, Back alone on the right one. */
	private ChoiceMenu choiceMenu() {
		ChoiceMenu menu = new ChoiceMenu("Menu", ChoiceMenu.MODE_ROWS);
		menu.addItem("First", null);
		menu.addItem("Second", null);
		menu.addCommand(AppContext.okCommand);
		menu.addCommand(AppContext.cmdNext);
		menu.addCommand(AppContext.backCommand);
		menu.setCommandListener((command, source) -> fired.add(command.getTitle()));
		return menu;
	}
}
