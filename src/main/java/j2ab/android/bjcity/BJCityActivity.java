package j2ab.android.bjcity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import java.util.Properties;

import mosbase.GameBase;
import unnamed.BaseActivity;
import unnamed.Display;
import unnamed.Navigator;
import unnamed.ViewSizeWaiter;

/**
 * The Android activity: shows an empty game view until its size is known, then starts the
 * application and hands it the options menu and the lifecycle.
 */
public class BJCityActivity extends Activity {

	private View gameView;
	private BaseActivity baseActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameView = new View(this);
		setContentView(gameView);
		new ViewSizeWaiter(this).start();
	}

	public static View getGameView(BJCityActivity activity) {
		return activity.gameView;
	}

	public static BaseActivity createBaseActivity(BJCityActivity activity) {
		BaseActivity.activityHolder = activity;
		BaseActivity.displayHolder = new Display(activity, activity.gameView.getWidth(),
				activity.gameView.getHeight());
		BaseActivity.settingsHolder = new Properties();
		return new GameBase();
	}

	public static void setBaseActivity(BJCityActivity activity, BaseActivity baseActivity) {
		activity.baseActivity = baseActivity;
	}

	/** The menu is filled anew each time, with the commands of the screen current now. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if (baseActivity != null)
			baseActivity.setMenu(menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (baseActivity != null)
			baseActivity.runStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (baseActivity != null)
			baseActivity.updateVisibility(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (baseActivity != null)
			baseActivity.updateVisibility(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (baseActivity != null)
			Navigator.release(baseActivity);
	}
}
