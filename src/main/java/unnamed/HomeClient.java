package unnamed;

/**
 * URLs of the home service (the admin API and the PNG image handler); the Server setting rebuilds
 * them with the other service URLs.
 */
public class HomeClient {
	public static String homeUrl = AppContext.homeUrl;
	public static String commonUrl = AppContext.commonUrl;
}
