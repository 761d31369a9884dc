package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11 (issue 6): the settings, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	AppDriver app;

	@After
	public void stop() {
		if (app != null)
			app.stop();
	}

	/** The main menu's last cell (index channelCount): the settings list. */
	static Command openSettings(AppDriver app) {
		MainMenuTest.openMainMenu(app);
		MainMenuTest.choose(app, AppContext.channelCount);
		Command list = app.waitForScreen(Command.class);
		assertEquals("User Setting", list.title);
		return list;
	}

	static int shown(Command list, int row) {
		return ((TextBlock) list.items.get(row)).getChoice().getState();
	}

	/** On the list, the row's sub-menu, its choice; back on the list, which shows it, and stored. */
	static void choose(AppDriver app, Command list, int row, int choice, int key) {
		while (list.getSelectedIndex() != row)
			app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		ChoiceMenu menu = app.waitForScreen(ChoiceMenu.class);
		for (int i = 0; i < choice; i++)
			app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		app.waitFor(() -> app.screen() == list, 60000);
		assertEquals(choice, shown(list, row));
		assertEquals(Integer.toString(choice), AppContext.recordAccess.readRecord(AppContext.recordName, key,
				AppContext.recordEncoding));
	}

	@Test
	public void theLanguageChangesTheLabelsAndBackFromASubMenuReturnsToTheList() {
		app = AppDriver.startToMap();
		Command list = openSettings(app);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		app.waitForScreen(ChoiceMenu.class);
		app.key(AppContext.rightSoftKey);
		app.waitFor(() -> app.screen() == list, 60000);

		choose(app, list, UserSettingsForm.ITEM_LANGUAGE, 1, AppContext.languageKey);
		assertEquals(1, AppContext.languageIndex);
		assertEquals("\u7528\u6237\u8bbe\u5b9a", AppContext.translate(list.title));
		// Back on the list: the main menu
		app.key(AppContext.rightSoftKey);
		app.waitFor(() -> app.screen() == AppContext.mainForm.mainPage, 60000);
	}

	@Test
	public void eachSettingIsSavedShownAndInForceAfterARestart() {
		app = AppDriver.startToMap();
		Command list = openSettings(app);
		String dataUrl = ImageCache.dataUrl;
		String socketUrl = ImageCache.socketUrl;
		choose(app, list, UserSettingsForm.ITEM_DISPLAY_MODE, 1, AppContext.displayModeKey);
		choose(app, list, UserSettingsForm.ITEM_FONT_SIZE, 0, AppContext.fontSizeKey);
		choose(app, list, UserSettingsForm.ITEM_UPDATE_TIME, 3, AppContext.updateTimeKey);
		choose(app, list, UserSettingsForm.ITEM_DOWNLOAD_LIMIT, 2, AppContext.downloadLimitKey);
		choose(app, list, UserSettingsForm.ITEM_CONNECTION_TYPE, 1, AppContext.connectionTypeKey);
		choose(app, list, UserSettingsForm.ITEM_SERVER, 1, AppContext.serverKey);

		// a new process: the settings as the holder starts them, then the stored ones
		app.stop();
		UserSettingsForm.setDisplayMode(0);
		UserSettingsForm.setFontSize(1);
		UserSettingsForm.setUpdateTime(1);
		UserSettingsForm.setDownloadLimit(0);
		UserSettingsForm.setConnectionType(0);
		UserSettingsForm.setServer(0);
		app = AppDriver.startToMap();
		assertEquals(ChoiceMenu.MODE_ROWS2, AppContext.displayMode);
		assertEquals(AppContext.largeFont, AppContext.currentFont);
		assertEquals(15000, AppContext.updateInterval);
		assertEquals(30, AppContext.downloadLimit);
		assertEquals(AppContext.socketMode, AppContext.networkMode);
		assertEquals(1, AppContext.serverIndex);
		// the server's host in the same URLs (all server choices name the stand-in here)
		assertEquals(dataUrl, ImageCache.dataUrl);
		assertEquals(socketUrl, ImageCache.socketUrl);
	}
}
