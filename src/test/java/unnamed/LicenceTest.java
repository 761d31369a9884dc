package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 9 and 10 (issue 6): the product key, which the server refuses, and the purchase order. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
	AppDriver app;

	@After
	public void stop() {
		if (app != null)
			app.stop();
	}

	/** YES to the licence question: the product key form. */
	static Command openProductKeyForm(AppDriver app) {
		MainMenuTest.licenceQuestion(app);
		app.key(AppContext.leftSoftKey);
		Command form = AppContext.mainForm.productKeyMenu;
		app.waitFor(() -> app.screen() == form, 60000);
		return form;
	}

	@Test
	public void everyProductKeyIsRefusedAndTheAppStaysUnlicensed() {
		app = AppDriver.startToMap();
		Command form = openProductKeyForm(app);
		// a key of the right length, and the trial code the login texts name
		for (String key : new String[] {"12345678901234", "00000000000000"}) {
			app.type(key);
			app.key(AppContext.leftSoftKey); // OK
			AccountTest.alert(app, "fail to activate", form);
			assertFalse(AppContext.licenseActivated);
			assertEquals("", AppContext.licenseKey);
			assertEquals("", AppContext.recordAccess.readRecord(AppContext.recordName, AppContext.KEY_LICENSE,
					AppContext.recordEncoding));
		}
	}

	/** The form's selected row. */
	static TextBlock selected(Command form) {
		return (TextBlock) form.items.get(form.visibleItemIndexes[form.getSelectedIndex()]);
	}

	/** On the product key form, the order picture: the purchase order form. */
	static Command openOrderForm(AppDriver app, Command productKeyForm) {
		while (selected(productKeyForm).source == null)
			app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		app.waitFor(() -> app.screen() instanceof Command && app.screen() != productKeyForm, 60000);
		return (Command) app.screen();
	}

	/** The order form's e-mail field: its selected row once moved there. */
	static TwoLineItem emailField(AppDriver app, Command order) {
		while (selected(order).getField() == null)
			app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		return selected(order).getField();
	}

	@Test
	public void anOrderGoesToTheUsersEmailAndATooShortEmailIsRefused() {
		app = AppDriver.startToMap();
		// as after a login of lee (accounts.txt: user id 1002, lee@mail.example)
		AppContext.userId = "1002";
		Command productKeyForm = openProductKeyForm(app);
		Command order = openOrderForm(app, productKeyForm);
		assertEquals("Purchase Order", order.title);
		assertEquals("lee@mail.example", emailField(app, order).getSubtitle());

		app.type("ab");
		app.key(AppContext.leftSoftKey); // Send
		AccountTest.alert(app, "Fail to send", order);

		app.type("lee@home.example");
		app.key(AppContext.leftSoftKey);
		AccountTest.alert(app, "Order have been sent", order);

		// Back: the product key form; the order form again shows the e-mail the order went to
		app.key(AppContext.rightSoftKey);
		app.waitFor(() -> app.screen() == productKeyForm, 60000);
		assertEquals("lee@home.example", emailField(app, openOrderForm(app, productKeyForm)).getSubtitle());
	}
}
