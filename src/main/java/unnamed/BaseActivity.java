package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Menu;

import java.util.Properties;

/**
 * Base for screens hosted in an Android activity.
 */
public abstract class BaseActivity {

	private Menu menu;
	private Activity activity;
	private Display display;
	private Properties settings;

	public static BaseActivity instance;
	public static Display displayHolder;
	public static Activity activityHolder;
	public static Properties settingsHolder;

	// ------------------------------------------------------------------------
	public BaseActivity() {
		activity = activityHolder;
		display = displayHolder;
		settings = settingsHolder;
		instance = this;
	}

	/**
	 * Gets called on start.
	 */
	protected abstract void onInit();

	/**
	 * Stores the menu and adds the commands of the current screen to it.
	 */
	public void setMenu(Menu value) {
		
	     menu = value;
	     
	     Navigator navigator = Navigator.of(this);
	     EventQueue eventQueue = navigator.getCurrent();
	     if(eventQueue != null)
			  eventQueue.addMenuItems(navigator);
	}

	// ------------------------------------------------------------------------
	/**
	 * Called by {@link #runStart()}.
	 */
	protected abstract void onStart();

	/**
	 * Called when the visibility changes.
	 * 
	 * @param visible Visible or Hidden.
	 */
	protected abstract void onVisibilityChanged(boolean visible);

	// ------------------------------------------------------------------------
	/**
	 * Opens the given URL, dialing for "tel:" links.
	 * 
	 * @return always false.
	 */
	public boolean openUrl(String url) {
		boolean handled = false;
		Uri uri = Uri.parse(url);

		String action = Intent.ACTION_VIEW;
		if (url.startsWith("tel:")) {
			action = Intent.ACTION_DIAL;
		}
		Intent intent = new Intent(action, uri);
		this.getActivity().startActivity(intent);
		return handled;
	}

	// ------------------------------------------------------------------------
	public final void updateVisibility(boolean visible) {
		onVisibilityChanged(visible);
	};

	// ------------------------------------------------------------------------
	/**
	 * Gets the menu.
	 * 
	 * @return the menu
	 */
	public Menu getMenu() {
		return menu;
	}

	// ------------------------------------------------------------------------
	public void post(Runnable runnable) {
		display.post(runnable);
		return;
	}

	// ------------------------------------------------------------------------
	/**
	 * Gets the handler.
	 * 
	 * @return the handler
	 */
	public Handler getHandler() {
		return display.getHandler();
	}

	// ------------------------------------------------------------------------
	/**
	 * Gets the parent Activity of this BaseActivity Object.
	 * 
	 * @return {@link Activity}
	 */
	public Activity getActivity() {
		return activity;
	}

	// ------------------------------------------------------------------------
	/**
	 * Gets the display.
	 * 
	 * @return the display
	 */
	public Display getDisplay() {
		return display;
	}

	public final void finish() {
		activity.finish();
	}

	// ------------------------------------------------------------------------
	public final void runInit() {
		this.onInit();
	}

	// ------------------------------------------------------------------------
	public final void runStart() {
		this.onStart();
	}

}
