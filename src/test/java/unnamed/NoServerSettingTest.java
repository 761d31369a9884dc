package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Without the host setting (bjcity.server; this class runs in its own JVM and starts no
 * stand-in), the app's URLs are its own.
 */
@RunWith(RobolectricTestRunner.class)
public class NoServerSettingTest {
	@BeforeClass
	public static void noSetting() {
		System.clearProperty("bjcity.server");
	}

	@Test
	public void withoutTheSettingTheCodesOwnUrlsAreUsed() {
		assertNull(AppConfig.Server);
		assertEquals("http://bbs.newsportal.example/citydev3/ServerAdminAPI.php", ApiClient.baseUrl);
		assertEquals("http://bbs.newsportal.example/citydev3/ServerDataAPI.php", ImageCache.dataUrl);
		assertEquals("socket://bbs.newsportal.example:2412", AppContext.socketUrl);
		String map = "http://mapserver.example/mapdev/ServerDataAPI.php?action=image.map.move";
		assertEquals(map, AppConfig.serverUrl(map, AppConfig.Server));
	}
}
