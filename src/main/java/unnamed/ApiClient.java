/*
 * Builds request URLs of the form base URL plus "?action=..." and query parameters, sends each
 * through sendRequest and hands the reply text back to the caller. sendRequest is the only path to
 * the network. It fetches with a new NetworkConnection, trims the reply, logs the URL only up to
 * its query and turns a null reply into networkError. The public status strings are reply codes
 * that callers look for in those replies, as TopicScreen does with bbsPostSuccess. Static state is
 * shared by all instances: login keeps its filtered reply in loginResult, and getLicenseAvailable
 * caches its first reply in licenseUrl.
 */
package unnamed;

public class ApiClient {
	/**
	 * Reply codes that callers match against the reply text, for example with indexOf.
	 */
	public static String forwardSuccess = "FORWARD_SUCCESS";
	public static String forwardFail = "FORWARD_FAIL";
	public static String unclipSuccess = "UNCLIP_SUCCESS";
	public static String unclipAlready = "UNCLIP_ALREADY";
	public static String clipSuccess = "CLIP_SUCCESS";
	public static String clipAlready = "CLIP_ALREADY";
	public static String subscribeSuccess = "SUBSCRIBE_SUCCESS";
	public static String subscribeAlready = "SUBSCRIBE_ALREADY";
	public static String subscribeFail = "SUBSCRIBE_FAIL";
	public static String subscribeQuotaReach = "SUBSCRIBE_QUOTA_REACH";
	public static String unsubscribeSuccess = "UNSUBSCRIBE_SUCCESS";
	public static String unsubscribeFail = "UNSUBSCRIBE_FAIL";
	public static String registerUsernameEmpty = "REGISTER_USERNAME_EMPTY";
	public static String registerEmailEmpty = "REGISTER_EMAIL_EMPTY";
	public static String registerEmailInvalid = "REGISTER_EMAIL_INVALID";
	public static String registerUsernameInvalid = "REGISTER_USERNAME_INVALID";
	public static String registerUsernameExist = "REGISTER_USERNAME_EXIST";
	public static String registerPasswordMismatch = "REGISTER_PASSWORD_MISMATCH";
	public static String registerPasswordEmpty = "REGISTER_PASSWORD_EMPTY";
	public static String registerEmailExist = "REGISTER_EMAIL_EXIST";
	public static String registerSystemError = "REGISTER_SYSTEM_ERROR";
	public static String registerSuccess = "REGISTER_SUCCESS";
	public static String loginFail = "LOGIN_FAIL";
	public static String loginSuccess = "LOGIN_SUCCESS";
	public static String versionLatest = "VERSION_LATEST";
	public static String versionOutdate = "VERSION_OUTDATE";  
	public static String bbsPostSuccess = "BBS_POST_SUCCESS";
	public static String bbsReplySuccess = "BBS_REPLY_SUCCESS";
	
	public static String networkError = "NETWORK_ERROR";

	public static String addSuccess = "ADD_SUCCESS";
	public static String addExist = "ADD_EXIST";
	public static String removeSuccess = "REMOVE_SUCCESS";
	public static String success = "SUCCESS";
	public static String userError = "USER_ERROR";
	/**
	 * Static, so one value is shared by every ApiClient. It stays null until the first login,
	 * which sets it to the all-digit reply or to "".
	 */
	private static String loginResult = null;

	public String getLoginResult() {
		return loginResult;
	}

	/**
	 * Read once, when the class is initialised, so later changes to AppContext.apiUrl or bbsUrl do
	 * not reach these fields.
	 */
	public static String baseUrl = AppContext.apiUrl;
	public static String bbsBaseUrl = AppContext.bbsUrl;
	
	/**
	 * Replaced with a fresh connection on every request.
	 */
	NetworkConnection network;

	/**
	 * Cache for getLicenseAvailable: once it holds a non-null reply, every later call returns it
	 * without a request, whatever user or code is passed.
	 */
	private static String licenseUrl = null;

	/**
	 * Returns the trimmed reply, or networkError when the fetch gives null. If the fetch throws,
	 * it returns "", since the catch block leaves result at its initial value.
	 */
	public String sendRequest(String url) {
		String result = "";

		try {
			network = new NetworkConnection();
			result = network.fetchUrl(url);
			
			AppContext.statusText = AppContext.translate( "processing");
			if (result != null)
				result = result.trim();
			// log the request without its query, which may carry a password
			String logged = url;
			// A null URL is logged as null; otherwise a URL ending in
			// "/api?action=user.login&pass=x" is logged only up to "/api".
			int query = url == null ? -1 : url.indexOf('?');
			if (query >= 0) {
				logged = url.substring(0, query);
			}
			AppContext.log(logged);
			AppContext.log("=====================================");
			if (null == result) {
				result = networkError;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Sends the credentials with version, handset, midp and locale, then decides by the reply
	 * alone. A reply made only of digits with a positive digit sum counts as a user id and gives
	 * loginSuccess; anything else gives loginFail.
	 */
	public String login(String username, String password) {
		String url = null;

		int digitSum = 0;

		try {
			url = baseUrl + "?action=user.login&username=" + username
					+ "&pass=" + password + "&versioncode=" + AppContext.versionCode
					+ "&handset=" + AppContext.handset + "&midp=" + AppContext.midp + "&locale="
					+ AppContext.locale;

			url = sendRequest(url);
			loginResult = url;

			digitSum = 0;
			if (loginResult == null) {
				digitSum = 0;
				loginResult = "";
			} else {
				// the login counts as successful when the digit sum of the reply is positive
				for (int pos = 0; pos < loginResult.length(); pos++) {
					// a reply with anything but digits (a message in words) is no user id
					if (!Character.isDigit(loginResult.charAt(pos))) {
						digitSum = 0;
						break;
					}
					// Subtracting 48, the character code of '0', turns the digit character into
					// its value.
					digitSum += loginResult.charAt(pos) - 48;
				}
				if (digitSum <= 0) {
					loginResult = "";
				}
			}
			// A null reply has already emptied loginResult above; here it is reported as
			// networkError instead of loginFail.
			if (url == null) {
				return networkError;
			}

			if (digitSum > 0) {
				return loginSuccess;
			}
		} catch (Exception e) {
		}
		// Reached on a non-positive digit sum and on any exception.
		return loginFail;
	}

	/**
	 * Returns the reply, or "" if building the URL throws.
	 */
	public String clip(String channelid, String articleid, String userid) {
		String url = "";
		try {
			url = baseUrl + "?action=clip2&channelid=" + channelid
					+ "&articleid=" + articleid + "&userid=" + userid;

			url = sendRequest(url);
		} catch (Exception e) {
		}
		return url;
	}

	public String unclip(String articleid, String userid) {
		return sendRequest(baseUrl + "?action=unclip&articleid=" + articleid
				+ "&userid=" + userid);
	}

	public String register(String username, String password1, String password2,
			String email) {

		return sendRequest(baseUrl + "?action=user.register&username="
				+ username + "&pass1=" + password1 + "&pass2=" + password2
				+ "&email=" + email + "&versioncode=" + AppContext.versionCode + "&handset="
				+ AppContext.handset + "&midp=" + AppContext.midp + "&locale=" + AppContext.locale);
	}

	/**
	 * from, to, title and message are URL-encoded as UTF-8 so that spaces and '&' in typed text
	 * keep the query intact; articleId is passed as it is.
	 */
	public String forward(String from, String to, String title, String message,
			String articleId) {
		// the typed fields, encoded as the other requests encode theirs
		from = UrlEncoder.encode(from, "UTF-8");
		to = UrlEncoder.encode(to, "UTF-8");
		title = UrlEncoder.encode(title, "UTF-8");
		message = UrlEncoder.encode(message, "UTF-8");
		return sendRequest(baseUrl + "?action=forward&from=" + from + "&to="
				+ to + "&title=" + title + "&message=" + message + "&articleid="
				+ articleId);
	}

	/**
	 * Subject and message go into the URL as given, so callers encode them first.
	 */
	public String postReply(String posterId, String postPasscode,
			String subject, String message, String forumId,
			String topicId) {
		return sendRequest(bbsBaseUrl + "?action=bbs.reply&username="
				+ posterId + "&password=" + postPasscode + "&fid="
				+ forumId + "&tid=" + topicId + "&subject=" + subject
				+ "&message=" + message);
	}

	/**
	 * The first call asks the server and stores the reply in licenseUrl; later calls return the
	 * stored reply. The preset default is returned only if an exception escapes before url is
	 * reassigned.
	 */
	public String getLicenseAvailable(String userId, String licence) {
		String url = "http://www.portal.example";

		if (licenseUrl != null) {
			url = licenseUrl;
		} else {
			try {
				url = sendRequest(baseUrl
						+ "?action=get_license_avaliable&userid=" + userId
						+ "&pcode=" + licence);

				licenseUrl = url;
				// A null reply is cached as null, so the next call asks the server again.
				if (null == url) {
					url = networkError;
				}

			} catch (Exception e) {
			}
		}
		return url;
	}

	public String orderProduct(String userId, String productCode, String email) {
		String url = baseUrl + "?action=order&userid=" + userId + "&productid="
				+ productCode + "&email=" + email;
		return sendRequest(url);
	}

	/**
	 * As with postReply, subject and message must arrive encoded; TopicScreen encodes both before
	 * calling.
	 */
	public String postTopic(String posterId, String postPasscode,
			String subject, String message, String forumId) {
		return sendRequest(bbsBaseUrl + "?action=bbs.post&username="
				+ posterId + "&password=" + postPasscode + "&fid="
				+ forumId + "&subject=" + subject + "&message=" + message);
	}

	/**
	 * Returns the server reply; result keeps its preset default only if an exception is thrown
	 * before the reply is assigned.
	 */
	public String activateLicense(String code, String gcId) {
		String result = "http://www.portal.example";

		String url = "";

		try {
			url = baseUrl
					+ "?action=license_activate&lcode="
					+ code
					+ "&pcode=" + gcId;

			url = sendRequest(url);
			result = url;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The title is fixed to "comment", and channelId is sent as the infoid parameter.
	 */
	public String addComment(String userId, String content, String channelId) {
		String url = baseUrl + "?action=add_comments&userid=" + userId
				+ "&infoid=" + channelId + "&title=" + "comment"
				+ "&description=" + content;
		return sendRequest(url);
	}

	public String getUserInfo(String userId,  String field) {
		String url = baseUrl
				+ "?action=user.getuserinfo&userid="
				+ userId + "&field=" + field;
		return sendRequest(url);
	}
}
