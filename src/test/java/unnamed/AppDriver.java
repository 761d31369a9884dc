package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import j2ab.android.bjcity.BJCityActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Drives the app under Robolectric as a device would: starts the activity, then idles the main
 * looper and draws the current view, frame after frame.
 */
public class AppDriver {
	public final ActivityController<BJCityActivity> controller;
	public final BJCityActivity activity;

	private AppDriver(ActivityController<BJCityActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/**
	 * Starts the activity and waits until the application object has run its start-up. The first
	 * run's language is English (the stored language of a later run wins). The app talks to the
	 * stand-in server (stubs/), started first when this JVM has none.
	 */
	public static AppDriver start() {
		stubs.StandInServer.ensureRunning();
		AppContext.languageIndex = 2;
		BaseActivity.instance = null;
		// made at the end of the start-up (after the map and the disclaimer): see startToMap
		AppContext.mainForm = null;
		AppContext.display = null;
		AppDriver driver = new AppDriver(Robolectric.buildActivity(BJCityActivity.class).setup());
		// The start-up runs on the view-size thread and sets the canvas there; a test's own
		// setCurrent waits until the canvas is bound, or the two swaps could run out of order.
		driver.waitFor(() -> BaseActivity.instance != null
				&& BaseActivity.instance.getActivity() == driver.activity
				&& AppContext.display != null && AppContext.display.getView() != null, 10000);
		return driver;
	}

	/**
	 * Starts the app and answers YES to the disclaimer; returns with the map current and the
	 * start-up work (which ends with a request to the server) done.
	 */
	public static AppDriver startToMap() {
		AppDriver app = start();
		// The map is shown first, the disclaimer over it right after, at the end of the start-up.
		app.waitFor(() -> AppContext.mainForm != null && (app.screen() instanceof TextPageView
				|| !AppContext.needWarning && app.screen() instanceof MapDisplay), 60000);
		if (app.screen() instanceof TextPageView)
			app.key(AppContext.leftSoftKey);
		app.waitFor(() -> app.screen() instanceof MapDisplay, 60000);
		app.waitFor(() -> !AppContext.loadingScreen.worker.isAlive(), 60000);
		return app;
	}

	/** The application screen shown on the canvas, or null while another view is current. */
	public Screen screen() {
		if (AppContext.display == null || Navigator.of(BaseActivity.instance).getCurrent() != AppContext.display)
			return null;
		return AppContext.display.getCurrent();
	}

	/** Waits until the canvas shows a screen of the given class. */
	public <T extends Screen> T waitForScreen(Class<T> type) {
		waitFor(() -> type.isInstance(screen()), 60000);
		return type.cast(screen());
	}

	/** Clicks the options-menu item with the given title; fails if the menu has none. */
	public void menu(String title) {
		waitFor(() -> findMenuItem(title) != null, 5000);
		android.view.Menu menu = shadowOf(activity).getOptionsMenu();
		menu.performIdentifierAction(findMenuItem(title).getItemId(), 0);
		frame();
	}

	public android.view.MenuItem findMenuItem(String title) {
		android.view.Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; menu != null && i < menu.size(); i++)
			if (title.equals(String.valueOf(menu.getItem(i).getTitle())))
				return menu.getItem(i);
		return null;
	}

	/** Runs what was posted to the UI thread and draws the current content once. */
	public Bitmap frame() {
		shadowOf(Looper.getMainLooper()).idle();
		// A LEGACY bitmap keeps a text record of every draw into it; the back buffer, drawn into
		// every frame, would make each frame slower than the last.
		if (AppContext.loadingScreen != null && LoadingScreen.backBuffer != null
				&& Shadow.extract(LoadingScreen.backBuffer.getBitmap()) instanceof ShadowLegacyBitmap)
			((ShadowLegacyBitmap) Shadow.extract(LoadingScreen.backBuffer.getBitmap())).setDescription("");
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		shadowOf(Looper.getMainLooper()).idle();
		return bitmap;
	}

	/** Drives frames until the condition holds; fails after timeoutMs. */
	public void waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			frame();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting; current screen: " + Launcher.describe());
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Drives frames for the given time. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			frame();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The view shown now, the one that gets key and touch events. */
	public View content() {
		return activity.findViewById(android.R.id.content);
	}

	/** The first view of the given type in the view tree under view (depth first), or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Fire on the selected field, the text into the native text box, its OK; back on the form. */
	public void type(String text) {
		Screen form = screen();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		enter(text);
		waitFor(() -> screen() == form, 5000);
	}

	/** The text into the native text box once it shows, and its OK. */
	public void enter(String text) {
		waitFor(() -> find(content(), EditText.class) != null, 5000);
		find(content(), EditText.class).setText(text);
		find(content(), Button.class).performClick();
	}

	public void key(int keyCode) {
		// A device leaves touch mode on a key press and the canvas, its one focusable view, takes
		// the focus; a key sent to the activity under Robolectric does neither.
		View canvas = ((ViewGroup) content()).getChildAt(0);
		if (activity.getCurrentFocus() == null && canvas != null)
			canvas.requestFocusFromTouch();
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
		frame();
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/** Taps at x,y of the content view (the canvas), below the action bar. */
	public void tapInView(int x, int y) {
		int[] at = new int[2];
		content().getLocationInWindow(at);
		tap(at[0] + x, at[1] + y);
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	public void savePng(File file) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Ends the activity after the start-up worker has finished, so that nothing of this run acts on
	 * the holder of a later one.
	 */
	public void stop() {
		Thread worker = AppContext.loadingScreen == null ? null : AppContext.loadingScreen.worker;
		try {
			if (worker != null)
				worker.join(20000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (AppContext.display != null)
			AppContext.display.stopLoop();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
