package unnamed;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app, then for each step given in -Dsteps (a
 * space-separated list) acts, drives frames, saves the screen as target/screens/NN-step.png and
 * prints which screen is current. A step is a key name (UP, DOWN, LEFT, RIGHT, FIRE, BACK, MENU,
 * SOFT_LEFT, SOFT_RIGHT, a digit, or any KEYCODE_ name without its prefix), tap:x,y,
 * drag:x1,y1,x2,y2, menu:Title (clicks that options-menu item), text:words (types into the focused
 * text field) or wait:ms.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		System.out.println("server: bjcity.server=" + stubs.StandInServer.ensureRunning());
		AppDriver app = AppDriver.start();
		File dir = new File("target/screens");
		app.run(Long.getLong("settle", 3000));
		save(app, dir, 0, "start");
		String steps = System.getProperty("steps", "").trim();
		int n = 1;
		for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
			act(app, step);
			app.run(Long.getLong("settle", 1500));
			save(app, dir, n++, step);
		}
		app.stop();
	}

	private static void act(AppDriver app, String step) {
		if (step.startsWith("tap:")) {
			String[] p = step.substring(4).split(",");
			app.tap(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
		} else if (step.startsWith("drag:")) {
			String[] p = step.substring(5).split(",");
			int x1 = Integer.parseInt(p[0]), y1 = Integer.parseInt(p[1]);
			int x2 = Integer.parseInt(p[2]), y2 = Integer.parseInt(p[3]);
			app.touch(MotionEvent.ACTION_DOWN, x1, y1);
			for (int i = 1; i <= 5; i++) {
				app.touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
				app.frame();
			}
			app.touch(MotionEvent.ACTION_UP, x2, y2);
		} else if (step.startsWith("menu:")) {
			String title = step.substring(5).replace('_', ' ');
			Menu menu = shadowOf(app.activity).getOptionsMenu();
			for (int i = 0; menu != null && i < menu.size(); i++)
				if (menu.getItem(i).getTitle().toString().equals(title))
					menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
		} else if (step.startsWith("text:")) {
			android.view.View focus = app.activity.getCurrentFocus();
			if (!(focus instanceof android.widget.EditText)) // the text box's field, focused or not
				focus = AppDriver.find(app.content(), android.widget.EditText.class);
			if (focus instanceof android.widget.EditText)
				((android.widget.EditText) focus).setText(step.substring(5).replace('_', ' '));
		} else if (step.startsWith("wait:")) {
			app.run(Long.parseLong(step.substring(5)));
		} else {
			app.key(keyCode(step));
		}
	}

	static int keyCode(String name) {
		switch (name) {
		case "UP": return KeyEvent.KEYCODE_DPAD_UP;
		case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
		case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
		case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
		case "FIRE": return KeyEvent.KEYCODE_DPAD_CENTER;
		default:
			if (name.matches("\\d"))
				return KeyEvent.KEYCODE_0 + Integer.parseInt(name);
			return KeyEvent.keyCodeFromString("KEYCODE_" + name);
		}
	}

	private static void save(AppDriver app, File dir, int n, String step) throws Exception {
		String name = String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9_-]", "_"));
		app.savePng(new File(dir, name));
		android.content.Intent started = shadowOf(app.activity).getNextStartedActivity();
		System.out.println("[" + n + "] " + step + " -> " + describe()
				+ (started != null ? ", started " + started.getAction() + " " + started.getDataString() : "")
				+ (app.activity.isFinishing() ? ", the activity has finished" : "") + "  (" + name + ")");
	}

	/** The current screen: the Navigator's, and the canvas's current application screen. */
	static String describe() {
		EventQueue current = Navigator.of(BaseActivity.instance).getCurrent();
		if (current == null)
			return "nothing";
		if (current == AppContext.display && AppContext.display.getCurrent() != null)
			return AppContext.display.getCurrent().getClass().getSimpleName();
		return current.getClass().getSimpleName();
	}
}
