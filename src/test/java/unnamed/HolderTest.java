/*
 * Tests of AppContext.translate for each language index and of the settings that must come back
 * after a restart. restart stops the app, empties the static fields the store should refill and
 * resets the language to 0, then starts again and waits for the first TextPageView. Any value
 * asserted afterwards must therefore have been read back from the record store rather than left in
 * memory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 3: the holder's translation and what it keeps over a restart. */
@RunWith(RobolectricTestRunner.class)
public class HolderTest {

	@Test
	public void translateGivesTheChosenLanguageAndLeavesUnknownTextAlone() {
		// Index 0 and index 1 each give their own expected string for the same English text, and
		// index 2 gives the English text back.
		UserSettingsForm.setLanguage(0);
		assertEquals("\u7e41\u9ad4\u4e2d\u6587", AppContext.translate("Traditional Chinese"));
		UserSettingsForm.setLanguage(1);
		assertEquals("\u7e41\u4f53\u4e2d\u6587", AppContext.translate("Traditional Chinese"));
		UserSettingsForm.setLanguage(2);
		assertEquals("Traditional Chinese", AppContext.translate("Traditional Chinese"));
		// Text that has no entry in the table comes back unchanged.
		assertEquals("Not in the table", AppContext.translate("Not in the table"));
	}

	@Test
	public void aSettingTheLoginNameAndTheLicenceCodeSavedThroughTheHolderAreBackAfterARestart() {
		AppDriver app = AppDriver.startToMap();
		// Each setting is saved under its own key in the same record with the same encoding.
		AppContext.saveSetting(AppContext.recordName, "1", AppContext.languageKey, AppContext.recordEncoding);
		AppContext.saveSetting(AppContext.recordName, "traveller", AppContext.KEY_USER, AppContext.recordEncoding);
		AppContext.saveSetting(AppContext.recordName, "CODE-AS-SAVED", AppContext.KEY_LICENSE, AppContext.recordEncoding);

		app = restart(app);
		// The language was reset to 0 before the restart, so index 1 here shows it was read from
		// the store, with the translation matching the index 1 case above.
		assertEquals(1, AppContext.languageIndex);
		assertEquals("\u7e41\u4f53\u4e2d\u6587", AppContext.translate("Traditional Chinese"));
		assertEquals("traveller", AppContext.userName);
		assertEquals("CODE-AS-SAVED", AppContext.licenseKey);
		assertTrue(AppContext.licenseActivated);
		app.stop();
	}

	@Test
	public void withoutAStoredLicenceARestartLeavesTheAppUnlicensedAndItsTrialOver() {
		// Nothing is saved before this restart, so the licence key comes back empty, the app is
		// not activated, and trialDaysLeft is zero or below.
		AppDriver app = restart(AppDriver.startToMap());
		assertEquals("", AppContext.licenseKey);
		assertFalse(AppContext.licenseActivated);
		assertTrue(AppContext.trialDaysLeft <= 0);
		app.stop();
	}

	/**
	 * Stops the app, puts back the values a new process would have for what the store must supply,
	 * and starts the app again on the same files.
	 */
	private static AppDriver restart(AppDriver app) {
		app.stop();
		AppContext.userId = "";
		AppContext.userName = "";
		AppContext.password = "";
		AppContext.licenseKey = "";
		AppContext.licenseActivated = false;
		// Sets index 0, so a restored index other than 0 cannot be left over from the previous
		// run.
		UserSettingsForm.setLanguage(0);
		AppDriver again = AppDriver.start();
		// Waits up to 20 s for a TextPageView as the current screen, which is what the app shows
		// once startup is done.
		again.waitFor(() -> again.screen() instanceof TextPageView, 20000);
		return again;
	}
}
