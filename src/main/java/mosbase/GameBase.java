package mosbase;

import unnamed.BaseActivity;

/**
 * The application's main class.
 */
public class GameBase extends BaseActivity {

	@Override
	protected void onInit() {
	}

	@Override
	protected void onStart() {
	}

	@Override
	protected void onVisibilityChanged(boolean visible) {
	}
}
