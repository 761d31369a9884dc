package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsToTheMapAfterTheDisclaimer() {
		AppDriver app = AppDriver.startToMap();
		assertTrue(app.screen() instanceof MapDisplay);
		app.stop();
	}
}
