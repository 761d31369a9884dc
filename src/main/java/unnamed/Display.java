package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The activity's screen: its size, a handler on the UI thread, and the app's layouts by name.
 */
public class Display {

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int width;
	private final int height;

	public Display(Activity activity, int width, int height) {
		this.activity = activity;
		this.width = width;
		this.height = height;
	}

	/** Runs the runnable on the UI thread. */
	public void post(Runnable runnable) {
		handler.post(runnable);
	}

	public Handler getHandler() {
		return handler;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Looks a resource up by "type.name", for example "layout.midpform". */
	public int getResourceId(String name) {
		int dot = name.indexOf('.');
		return activity.getResources().getIdentifier(name.substring(dot + 1), name.substring(0, dot),
				activity.getPackageName());
	}

	public View inflate(int layoutId) {
		return LayoutInflater.from(activity).inflate(layoutId, null);
	}
}
