package mosbase;

import unnamed.AppContext;
import unnamed.BaseActivity;
import unnamed.LoadingScreen;
import unnamed.Navigator;
import unnamed.TransitionHandler;

/**
 * The application's main class.
 */
public class GameBase extends BaseActivity {

	/** The one holder instance; its members are AppContext's statics. */
	public static AppContext context = new AppContext();

	/**
	 * The canvas comes first: LoadingScreen's statics are sized from it when that class loads.
	 * The stored settings are read before LoadingScreen translates the command labels, so the
	 * saved language is in force for them.
	 */
	@Override
	protected void onInit() {
		AppContext.gameBase = this;
		AppContext.screenSwitcher = Navigator.of(this);
		AppContext.display = new TransitionHandler();
		AppContext.screenSwitcher.setCurrent(AppContext.display);
		AppContext.display.startLoop();
		context.loadConfig();
		AppContext.loadingScreen = new LoadingScreen();
		AppContext.display.show(AppContext.loadingScreen);
		AppContext.loadingScreen.worker = new Thread(AppContext.loadingScreen);
		AppContext.loadingScreen.worker.start();
	}

	@Override
	protected void onStart() {
	}

	@Override
	protected void onVisibilityChanged(boolean visible) {
	}

	/** Ends the application. */
	public static void exit() {
		BaseActivity.instance.finish();
	}

	/**
	 * Throws when the handset cannot open a browser; an Android activity always can.
	 */
	public void checkSupport() {
	}
}
