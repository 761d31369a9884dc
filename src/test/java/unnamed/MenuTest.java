package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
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
