/*
 * Draws a scrollable map screen: the map comes from tiles or one picture, with place markers, a
 * minimap, two command lists and a title line on top, and it reacts to touch and keys. Pointer and
 * key handlers change the per-zoom-level scroll offsets and fling state, and paintScreen uses them
 * on every frame to move the map and play out inertia. Commands and the fire key set an action
 * code and start a worker thread. Its run method shows the loading screen, does the matching load
 * or navigation through loadMapImage, loadMapItems or loadMapFromRaw, then returns to the map and
 * sets mode and action back to 0. The worker and the drawing code share instance fields such as
 * mapItems, currentMap, slotImages and the scroll arrays.
 */
package unnamed;

import android.view.KeyEvent;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import mosbase.GameBase;

/**
 * One instance is both the screen and the Runnable that its commands start, so every background
 * job reads and writes the same fields that draw and the input handlers use.
 */
public class MapDisplay extends Screen implements CommandListener, Runnable {
	/**
	 * paintScreen draws the interactive map when this is 0 and the map with a progress bar and
	 * Stop label when it is 2; any other value draws nothing. run sets it back to 0 when a job
	 * ends.
	 */
	public static int mode = 0;
	/**
	 * In mode 2, when a stop finishes, this screen is shown again only if this is non-null.
	 */
	public static Screen returnScreen = null;

	/**
	 * Set when Stop is pressed and on every progress frame before that, so the Stopping label
	 * stays for 1000 ms after the press.
	 */
	public static long stopTime = 0;
	/**
	 * Title text drawn by paintOverlay. It starts as the app name, becomes a greeting for a
	 * logged-in user, takes the info of any place that hitTestItem finds, and is passed as the
	 * title to the list and album views.
	 */
	public static String message = AppConfig.AppName;

	/**
	 * paintItems draws the unselected markers only while this is true; run sets it to true at the
	 * start of each job.
	 */
	public static boolean active = true;
	public static long pendingTime = 0;

	/**
	 * Last pointer position, recorded on press and on release.
	 */
	public static int touchX = 0;
	public static int touchY = 0;
	public static int spareA = 0;
	public static int spareB = 0;

	/**
	 * Time of the last press or move event. Velocities divide by the milliseconds since this time,
	 * and every move resets it, so a velocity reflects only the latest step of the drag.
	 */
	public static long dragStartTimeMs = 0;
	/**
	 * Where the press began. A release within 10 px of it on both axes counts as a tap, not a
	 * drag.
	 */
	public static int startX = 0;
	public static int startY = 0;
	// vertical drag and fling state
	public static int dragVelocityY = 0;
	/**
	 * Signed fling counter set on release. Each frame its size drops by one, and the sign gives
	 * the direction of the inertia scroll.
	 */
	public static int flingY = 0;
	/**
	 * Size of flingY at release, kept as a fixed divisor so that each inertia step shrinks in
	 * proportion to the fling that is left.
	 */
	public static int flingSpeedY = 0;
	/**
	 * Size of the last drag step (at most 30 px). It is the scroll step at full fling.
	 */
	public static int dragDistanceY = 0;
	/**
	 * Last vertical inertia step that paintScreen applied; in the tail phase it is halved each
	 * frame.
	 */
	public static int stepY = 0;
	// horizontal drag and fling state
	public static int dragVelocityX = 0;
	/**
	 * Horizontal counterparts of the vertical fields above. scrollX is decreased by them, because
	 * the map x position is drawn as base minus scroll.
	 */
	public static int flingX = 0;
	public static int flingSpeedX = 0;
	public static int dragDistanceX = 0;
	public static int stepX = 0;

	/**
	 * "view" picks the view_ resources, main.png on back and the rule that marks places after the
	 * 17th as demo. Any other value picks main2.png and marks every place with an empty type as
	 * demo while no license is active.
	 */
	public static String viewMode = "view";

	/**
	 * Side length of the composed map canvas. The server grid is 3 by 3, so each server tile is
	 * 666 / 3 = 222 px, and a zoom step enlarges a 100 px crop to this size.
	 */
	public static int canvasSize = 666;
	/**
	 * Scroll limit of ±270 px. After a zoom, reload or search, places are reloaded only while both
	 * scroll offsets stay inside it.
	 */
	public static int flingLimit = 270;
	/**
	 * Sent as zoomfrom in every request for places.
	 */
	public static int defaultZoom = 50;

	/**
	 * 100 by 100 buffer. A zoom-in draws the centre of the current map into it, then scales it up
	 * to canvasSize as a placeholder until the tiles arrive.
	 */
	public static BitmapImage scratchImage = null;
	/**
	 * 50 by 50 copy of the current level's map image, drawn at the bottom right. run rebuilds it
	 * after each job.
	 */
	public static BitmapImage miniMap = null;
	/**
	 * Hover or normal cursor as chosen by hitTestItem. It is drawn at the screen centre only in
	 * mode 2.
	 */
	public static BitmapImage cursorImage = null;
	public static BitmapImage cursorNormal = null;
	public static BitmapImage cursorHover = null;
	/**
	 * Strip of 8 frames side by side, so one frame is width / 8 wide. hitTestItem uses one frame
	 * as its hit box, and paintItems shows the last frame under the pointer while dragging.
	 */
	public static BitmapImage selectImage = null;
	public static BitmapImage defaultTile = null;
	/**
	 * The selected marker is drawn with hotelTile when its icon is as wide as hotelTile, otherwise
	 * with areaTile. Places of type "bbs" keep their own icon.
	 */
	public static BitmapImage areaTile = null;
	public static BitmapImage hotelTile = null;
	public static BitmapImage textBackground = null;
	/**
	 * Image of the main map. It goes into slot 0 at start and is put back there when Back returns
	 * from a sub-map.
	 */
	public static BitmapImage mainImage = null;
	/**
	 * Drawn in place of the icon for places marked "demo" while no license key is set or the
	 * license is not activated.
	 */
	public static BitmapImage demoImage = null;

	static ArchiveItem[] itemCache = new ArchiveItem[100];

	/**
	 * Thread of the latest command. Every command makes a new one and overwrites this field.
	 */
	public Thread worker;
	/**
	 * Set to false when a tap picks a list row or a place. The next frame then calls onKey(12,
	 * 23); in Android these are the key codes for 5 and DPAD_CENTER, so the tap takes the fire
	 * branch.
	 */
	public boolean idle = true;
	/**
	 * Top list, opened by the left soft key; the flag below is the bottom list, opened by the
	 * right soft key. Fire runs the highlighted row of whichever list is open.
	 */
	boolean commandListOpen = false;
	boolean secondCommandListOpen = false;
	boolean tapHandled = false;

	/**
	 * Highlighted row. Both lists share it, and keys and horizontal drags over the menu strip move
	 * it.
	 */
	int listIndex = 0;
	private int selectedCommand = 0;

	int pendingCount = 0;
	int lineCount = 0;
	int itemOffset = 0;
	int keyIndex = 0;

	int offsetX = 0;
	/**
	 * In forward mode, left and right step this through the places with an empty type, kept
	 * between 0 and that count minus 1.
	 */
	int pageOffset = 0;
	FeedArchiveForm archiveForm = new FeedArchiveForm();
	ArticleForm articleForm = null;

	/**
	 * Map image for the current level. When it is non-null, paintTiles loads the main_ tiles; when
	 * it is null, paintTiles loads tiles from mapFolder.
	 */
	BitmapImage currentMap = null;
	// the picture of a map: place, drawn whole instead of the tiles
	BitmapImage mapPicture = null;

	/**
	 * Holders for the server tiles of the 3 by 3 grid. The reply's "total" tag sets the array
	 * size, and tiles fill it in arrival order.
	 */
	ImageHolder[] mapImages = null;
	/**
	 * Size of the current map in pixels. It centres the map through baseX and baseY, limits the
	 * visible tile range to mapWidth / 100 columns and scales the minimap dots.
	 */
	int mapWidth = 900;
	int mapHeight = 800;

	/**
	 * Cache of 100 px tiles indexed [x][y]. paintTiles fills cells inside the visible window and
	 * clears cells outside it; opening or leaving a map replaces the whole grid. The 50 by 50 size
	 * covers maps up to 5000 px each way.
	 */
	BitmapImage[][] tileGrid = new BitmapImage[50][50];
	/**
	 * Tile folder of a "mapfolder:<name>" place, taken from the text after the colon.
	 */
	String mapFolder = "map";

	/**
	 * Largest number of entries getCachedImage keeps before it evicts one.
	 */
	int cacheSize = 5;
	Hashtable imageCache = null;
	/**
	 * Centre of the hit box: the last pointer point while dragging, or the screen centre after any
	 * key.
	 */
	int anchorX = 0;
	int anchorY = 0;

	/**
	 * Horizontal drag gathered over the menu strip; every 50 px moves listIndex one row.
	 */
	public int dragAccumX = 0;
	Vector emptyItems = new Vector();
	/**
	 * Index in mapItems of the selected place, or -1. paintItems and the fire key use it.
	 */
	int selectedItem = -1;
	boolean loadEnabled = true;
	/**
	 * False while a job runs, which hides the minimap until run has rebuilt it.
	 */
	boolean overlayReady = true;
	boolean isForwardMode = false;
	/**
	 * True from press until release or any key; the selection area is drawn and the hover cursor
	 * suppressed only while it is true.
	 */
	boolean dragging = false;

	boolean zoomEnabled = true;
	int levelIndex = 0;
	/**
	 * Time and codes of the last repeated key. For 200 ms after it, every frame replays the key,
	 * which gives smooth scrolling while a key is held.
	 */
	long keyTime = 0;
	int keyCode = 0;
	int keyAction = 0;
	/**
	 * Columns of the server tile grid. Tile i goes to column i % 3 and row i / 3, and loadMapImage
	 * keeps at most 3 * 3 tiles.
	 */
	int columns = 3;
	int tileRow = 0;
	int tileCol = 0;
	/**
	 * Job code for run: 1 zoom in, 2 reload, 3 place info, 4 search, 5 open the selected place, 6
	 * back, 7 list, 8 album, 11 menu, 0 idle. Fire opens a place only at 0.
	 */
	int action = 0;

	/**
	 * Map image for each zoom level, indexed by zoomLevel like every other four-entry array below.
	 */
	BitmapImage[] slotImages = new BitmapImage[]
		{
			null, null, null, null
		};
	/**
	 * Screen centre for each level. Marker positions are measured from this point.
	 */
	int[] centerX = new int[]
		{
			0, 0, 0, 0
		};
	int[] centerY = new int[]
		{
			0, 0, 0, 0
		};

	/**
	 * Offset that centres the map on the display, -(map size - display size) / 2. For example, a
	 * 900 px map on a 480 px display gives -210.
	 */
	int[] baseX = new int[]
		{
			0, 0, 0, 0
		};
	int[] baseY = new int[]
		{
			0, 0, 0, 0
		};

	/**
	 * Scroll for each level. The map is drawn at baseX - scrollX and baseY + scrollY, and a marker
	 * at centerX + mapX - scrollX and centerY + mapY + scrollY.
	 */
	int[] scrollX = new int[]
		{
			0, 0, 0, 0
		};
	int[] scrollY = new int[]
		{
			0, 0, 0, 0
		};

	/**
	 * Scroll from before a sub-map was opened; Back puts it back.
	 */
	int savedX = 0;
	int savedY = 0;
	/**
	 * Extra shift added to the drawn map and demo markers. Each mode 0 frame divides it by 3 and
	 * snaps it to 0 once a third of it is under 5.
	 */
	int velX = 0;
	int velY = 0;
	/**
	 * Search text, URL-encoded into every server request.
	 */
	String keyword = "";

	/**
	 * Coordinates for each level from the last server reply. If the reply's values differ from the
	 * ones sent, places are reloaded; Search clears them all.
	 */
	String[] latitudes = new String[]
	{
		"", "", "", ""
	};
	String[] longitudes = new String[]
	{
		"", "", "", ""
	};
	/**
	 * Server zoom value for each level. Zooming in stops at the last entry.
	 */
	int[] zoomLevels = new int[]
	{
		10, 12, 15, 16
	};

	int[] layerIndex = new int[]
		{
			-1, -1, -1
		};
	int zoomLevel = 0;
	public int visibleLevel = 0;
	/**
	 * Current places, replaced by the worker and read by painting, hit testing and the list views.
	 */
	public Vector mapItems = null;
	ArchiveItem currentItem = new ArchiveItem();
	/**
	 * Search text field; Search copies its text into keyword.
	 */
	public MessageItem inputField = new MessageItem(AppContext.translate("Input"), "", 200, 0);

	/**
	 * Connection for both request types. Stop during a load disconnects it.
	 */
	NetworkConnection network = new NetworkConnection();
	ArticleForm2 mapInfoForm = new ArticleForm2("Mapiteminfo");
	ImageCache cache = new ImageCache();

	/**
	 * An exception in any step ends setup at that point, so later steps, including the commands
	 * and the image cache, are skipped.
	 */
	public MapDisplay() {
		try  {
			mode = 0;
			mainImage = BitmapImage.load("/mosbase/data/main.jpg");
			slotImages[0] = mainImage;

			demoImage = BitmapImage.load("/mosbase/data/image/demo.png");
			cursorNormal = BitmapImage.load("/mosbase/res/mouse.png");
			cursorHover = BitmapImage.load("/mosbase/res/mouseover.png");
			selectImage = BitmapImage.load("/mosbase/res/selectarea.png");
			defaultTile = BitmapImage.load("/mosbase/res/default01.png");
			areaTile = BitmapImage.load("/mosbase/res/areaselect.png");
			hotelTile = BitmapImage.load("/mosbase/res/hotelselect.png");
			textBackground = BitmapImage.load("/mosbase/res/textbg.png");
			// Scaled to one text line in height and kept at its own width, so one strip backs each
			// line of the title.
			textBackground = HudRenderer.scaleImage(textBackground, textBackground.getWidth(), AppContext.font.getTextHeight());
			AppContext.menuPackImage = BitmapImage.load("/mosbase/res/menupack.png");
			AppContext.selectMenuImage2 = BitmapImage.load("/mosbase/res/select_menu2.png");
			// Sized to a quarter of the screen width and to the height of the bottom bar.
			AppContext.selectMenuImage2 = HudRenderer.scaleImage(AppContext.selectMenuImage2,
												   HudRenderer.screenWidth / 4,
												   AppContext.bottomBarImage.getHeight());

			cursorImage = cursorNormal;

			currentMap = slotImages[0];
			mapWidth = 900;
			mapHeight = 800;

			// The first map is 900 by 800. For example, a 480 by 800 display gives baseX -210 and
			// baseY 0, which centres the map.
			baseX[zoomLevel] = -(mapWidth - AppContext.display.getWidth()) / 2;
			baseY[zoomLevel] = -(mapHeight - AppContext.display.getHeight()) / 2;

			centerX[zoomLevel] = AppContext.display.getWidth() / 2;
			centerY[zoomLevel] = AppContext.display.getHeight() / 2;

			scratchImage = BitmapImage.create(100, 100);

			miniMap = BitmapImage.create(50, 50);
			// Replaces the blank 50 by 50 image with a scaled copy of the main map in slot 0.
			miniMap = HudRenderer.scaleImage(slotImages[zoomLevel], 50, 50);

			resetLists();

			if(AppContext.userId.length() > 0)
				message = "Hello, " + AppContext.userName;

			// addCommand sorts each entry by group, so this order sets the row order inside each
			// list.
			addCommand(AppContext.mainMapCommand);
			addCommand(AppContext.menuCommand);
			addMapCommands();
			setListener(this);

			imageCache = new Hashtable(cacheSize);
		} catch(Exception ignored) {
		}
	}

	/**
	 * Tests each place that has an icon against a box one selectImage frame wide and the full
	 * strip high, centred on anchorX, anchorY. For example, with a 320 by 40 strip and anchor
	 * (240, 400), the box spans x 220 to 260 and y 380 to 420. Every match sets the message to the
	 * place's info, and the last match is the returned index. Returns -1 for a null list or when
	 * nothing matches.
	 */
	public int hitTestItem(Vector itemList) {
		int found;
		if (itemList == null) {
			found = -1;
		} else {
			int count = itemList.size();
			ArchiveItem item = new ArchiveItem();
			found = -1;
			for (int i = 0; i < count; i++) {
				item = (ArchiveItem)itemList.get(i);
				if (item.icon != null) {
					// Converts map coordinates to screen space with the same formula paintItems
					// uses, so the test matches what is drawn.
					int itemX = centerX[zoomLevel] + item.mapX - scrollX[zoomLevel];
					int itemRight = item.mapX + item.icon.getWidth();
					int itemY = centerY[zoomLevel] + item.mapY + scrollY[zoomLevel];
					int itemBottom = item.mapY + item.icon.getHeight();

					int left = anchorX - selectImage.getWidth() / 8 / 2;
					int right = anchorX + selectImage.getWidth() / 8 / 2;
					int top = anchorY - selectImage.getHeight() / 2;
					int bottom = anchorY + selectImage.getHeight() / 2;
					AppContext.log("x1 " + itemX + " x3 " + left + " x4 " + right + " y1 " + itemY + " y3 " + top + " y4 " + bottom);
					if ((itemX >= left) && (itemX <= right) && (itemY >= top) && (itemY <= bottom))
					{
						AppContext.log("*************** x1 " + itemX + " x3 " + left + " x4 " + right + " y1 " + itemY + " y3 " + top + " y4 " + bottom);
						if(!item.info.equals(message)) {
							setMessage(item.info);
						}
						found = i;
					}
				}
			}
			// The cursor turns to hover only when a place was found and no drag is in progress.
			cursorImage = cursorNormal;
			if ((found != -1) && (!dragging)) {
				cursorImage = cursorHover;
			}
		}
		return found;
	}

	/**
	 * Requests places near mx, my and the given coordinates, and parses the XML reply into
	 * ArchiveItems. When key is empty, a new vector is built and returned. When key is non-empty,
	 * the items are appended to the current mapItems vector, which is returned. On a parse or
	 * network error, whatever was gathered is returned and the status shows an error. Returns null
	 * if no start tag comes within 20 events, at the end of the document, or on stop.
	 */
	public Vector loadMapItems(String key, String lat, String lng, int zoom, int mx, int my, int zoomTo) {
		ArchiveItem item = new ArchiveItem();
		Vector images = new Vector();
		Vector items = new Vector();
		Thread thread = Thread.currentThread();
		UrlEncoder encoder = new UrlEncoder();
		encoder.encode(keyword, "UTF-8");
		AppContext.statusText = AppContext.translate("Map info");
		try {
			// A non-empty type adds its places to the ones already shown, not replacing them.
			if(!key.equals(""))
				items = mapItems;
			String url = "http://mapserver.example/mapdev/logs/map";
			// the request, with the parameters this method is given (named as in loadMapImage's)
			url += "?type=" + UrlEncoder.encode(key, "UTF-8") + "&keyword=" + UrlEncoder.encode(keyword, "UTF-8")
				+ "&mx=" + mx + "&my=" + my + "&latitude=" + lat + "&longitude=" + lng + "&zoomfrom=" + zoom + "&zoomto=" + zoomTo;
			url = AppConfig.serverUrl(url, AppConfig.Server);
			InputStream in = network.openStream(url);
			AppContext.log(url);
			InputStreamReader reader = new InputStreamReader(new CountingInputStream(in), "ISO8859_1");
			XmlPullReader parser = new XmlPullReader(reader);
			parser.skipTokens();
			Token event = parser.read();
			int skipped = 0;
			// Skips the prolog; more than 20 events before a start tag, the end of the document or
			// a stop gives up with null.
			while (event.getKind() != XmlPullReader.START_TAG) {
				event = parser.read();
				skipped++;
				if ((thread != Thread.currentThread()) || LoadingScreen.stopping || (event.getKind() == XmlPullReader.END_DOCUMENT) || (skipped > 20)) {
					return null;
				}
			}
			String rootName = event.getName();
			LoadingScreen.lastNetworkTime = System.currentTimeMillis();
			int itemCount = 0;
			// Reads until the end tag of the root element. A stop breaks out early and keeps the
			// items gathered so far.
			while ((event.getKind() != XmlPullReader.END_TAG) || (!event.getName().equals(rootName)))
			{
				if (thread != Thread.currentThread() || LoadingScreen.stopping) {
					break;
				}
				event = parser.read();
				switch(event.getKind()) {
					case XmlPullReader.END_TAG:
						// Each closing mapdata tag finishes one item: its image names become an
						// array, it is stored, and fresh objects collect the next item.
						if("mapdata".equals(event.getName())) {
							int imageCount = images.size();
							if(imageCount > 0) {
								// The images array is set only when at least one image tag came,
								// so a place without images keeps its default.
								item.images = new String[imageCount];
								for(int i = 0; i < imageCount; i++)
								{
									String image = (String)images.get(i);
									item.images[i] = image;
								}
							}
							itemCount++;

							int receivedKb = AppContext.downloadedKb + (CountingInputStream.bytesRead / 1024);
							items.add(item);
							item = new ArchiveItem();
							images = new Vector();
						}
						break;
					case XmlPullReader.START_TAG:
						if ("icon".equals(event.getName())) {
							// The text of a child tag is read as the event right after its start
							// tag, so an element with no text yields whatever event follows
							// instead.
							event = parser.read();
							if(event.getText() != null) {
								try {
									// The stream was decoded as ISO-8859-1, which maps each byte
									// to one char, so getBytes with the same charset gives back
									// the exact raw bytes of the icon.
									byte[] bytes = event.getText().getBytes("ISO8859_1");
									AppContext.log("image length : "+bytes.length);
									item.icon = BitmapImage.decode(bytes, 0, bytes.length);
								} catch(Exception ex) {
									ex.printStackTrace();
									AppContext.log("create image error!");
								}
							}
						} else if ("mx".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null) {
								item.mapX = Integer.parseInt(event.getText());
							}
						} else if ("my".equals(event.getName())) {
							event = parser.read();
							AppContext.log(event.getText());
							if(event.getText() != null) {
								item.mapY = Integer.parseInt(event.getText());
								AppContext.log("mapinfo  x "+ item.mapY+" " + event.getText());
							}
						} else if ("info".equals(event.getName())) {
							event = parser.read();
							AppContext.log(event.getText());
							if(event.getText() != null) {
								byte[] bytes = event.getText().getBytes("ISO8859_1");
								// Text fields go through the same byte round trip and are then
								// decoded as UTF-8, which recovers multibyte text from the Latin-1
								// reader.
								item.info = new String (bytes, "UTF-8");
							}
						} else if ("channel".equals(event.getName())) {
							event = parser.read();
							AppContext.log(event.getText());
							if(event.getText() != null) {
								byte[] bytes = event.getText().getBytes("ISO8859_1");
								item.channel = new String (bytes, "UTF-8");
							}
						} else if("postdate".equals(event.getName())) {
							event = parser.read();
							AppContext.log(event.getText());
							if(event.getText() != null) {
								byte[] bytes = event.getText().getBytes("ISO8859_1");
								item.postDate = new String (bytes, "UTF-8");
							}
						} else if ("content".equals(event.getName())) {
							event = parser.read();
							AppContext.log(event.getText());
							if(event.getText() != null) {
								byte[] bytes = event.getText().getBytes("ISO8859_1");
								item.content = new String (bytes, "UTF-8");
							}
						} else if ("url".equals(event.getName())) {
							event = parser.read();
							AppContext.log(event.getText());
							if(event.getText() != null) {
								item.url = event.getText();
							}
						} else if ("type".equals(event.getName())) {
							event = parser.read();
							AppContext.log(event.getText());
							if(event.getText() != null) {
								item.type = event.getText();
							}
						} else if ("total".equals(event.getName())) {
							event = parser.read();
							AppContext.log(event.getText());
							if(event.getText() != null) {
							}
						} else if ("image".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null) {
								images.add(new String(event.getText()));
							}
						}
						break;
					default:
						break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			AppContext.statusText = AppContext.translate("Map data error");
		}
		// Adds the kilobytes counted by CountingInputStream's static counter to the running total,
		// on success and on error.
		AppContext.downloadedKb += CountingInputStream.bytesRead / 1024;

		return items;
	}

	/**
	 * Draws the tiles into the loading screen's back buffer first and the given image over them at
	 * left, top, then returns that shared buffer. For example, tile 4 lands at column 1, row 1, at
	 * (222, 222). A tile with no image becomes a red square, and any error on one tile is ignored.
	 */
	public BitmapImage composeTiles(BitmapImage image, ImageHolder[] tiles, int left, int top) {
		if(tiles != null) {
			AppContext.log("mimage length "+tiles.length);
			for(int i = 0; i < tiles.length; i++) {
				int cindex = i%columns;
				int rindex = i/columns;
				int size = canvasSize / 3;
				try {
					if(tiles[i].getImage() != null) {
						LoadingScreen.backBufferGraphics.drawImage(tiles[i].getImage(), cindex * size, rindex * size, 20);
					} else {
						LoadingScreen.backBufferGraphics.setColor(0xff0000);
						LoadingScreen.backBufferGraphics.fillRect(cindex * size, rindex * size, size, size);
					}
				} catch (Exception ignored) { }
			}
		}
		if(image != null) {
			LoadingScreen.backBufferGraphics.drawImage(image, left, top, 20);
		}
		return LoadingScreen.backBuffer;
	}

	/**
	 * Loads the main place list from the raw resource that main.png names.
	 */
	public void loadMainInfo() {
		try {
			mapItems = loadMapFromRaw("/mosbase/data/info/main.png");
		} catch (Exception error) {

		}
	}

	@Override
	public void onKeyRepeat(int key, int act) {
		// Soft keys and the centre key are not repeated, so holding them cannot open menus or
		// start jobs again and again.
		if(AppContext.isLeftSoftKey(key) || AppContext.isRightSoftKey(key) || act == KeyEvent.KEYCODE_DPAD_CENTER)
			return;

		keyTime = System.currentTimeMillis();
		this.keyCode = key;
		this.keyAction = act;
	}

	@Override
	public void draw(Graphics g) {
		paintScreen(g);
	}

	/**
	 * Draws every unselected place first and the selected one last, so it sits on top. Icons are
	 * placed with their bottom at the place's point and moved left by a third of their width.
	 */
	public void paintItems(Graphics g, Vector items) {
		// the frame's own place: the worker reads the field currentItem while frames are drawn
		ArchiveItem currentItem;

		if(items != null) {
			int size = items.size();
			g.setColor(0x999999);
			for(int i = 0; i < size; i++) {
				currentItem = (ArchiveItem)items.get(i);
				if(currentItem.icon != null && i != selectedItem && active) {
					if(currentItem.url.equals("demo") && (AppContext.licenseKey.length() <= 0 || !AppContext.licenseActivated)) {
						// A demo place without an active license shows the demo image instead, and
						// only this image also moves with velX and velY.
						g.drawImage(demoImage, centerX[zoomLevel] + currentItem.mapX - scrollX[zoomLevel] - demoImage.getWidth() / 3 + velX, centerY[zoomLevel] + currentItem.mapY + scrollY[zoomLevel] - demoImage.getHeight() + velY, 20);
					} else {
						g.drawImage(currentItem.icon, centerX[zoomLevel] + currentItem.mapX - scrollX[zoomLevel] - currentItem.icon.getWidth() / 3, centerY[zoomLevel] + currentItem.mapY + scrollY[zoomLevel] - currentItem.icon.getHeight(), 20);
						g.setFont(AppContext.titleFont);
						g.setFont(AppContext.font);
					}
				}
			}
			// draw the selected marker with its title
			if(selectedItem >= 0 && selectedItem < size) {
				currentItem = (ArchiveItem)items.get(selectedItem);
				// The icon is swapped only for this drawing and put back after the title, so the
				// stored item keeps its own icon.
				BitmapImage icon = currentItem.icon;
				if(!currentItem.type.equals("bbs"))
					currentItem.icon = (currentItem.icon.getWidth() == hotelTile.getWidth() ? hotelTile : areaTile);
				g.drawImage(currentItem.icon, centerX[zoomLevel] + currentItem.mapX - scrollX[zoomLevel] - currentItem.icon.getWidth() / 3, centerY[zoomLevel] + currentItem.mapY + scrollY[zoomLevel] - currentItem.icon.getHeight(), 20);

				g.setColor(0xff0000);

				// The title is drawn only for places not marked demo, and only while no license
				// key is set or the license is not activated.
				if(!currentItem.url.equals("demo") && (AppContext.licenseKey.length() <= 0 || !AppContext.licenseActivated)) {
					g.setFont(AppContext.titleFont);
					// outline around the title
					g.drawString(currentItem.channel, centerX[zoomLevel] + currentItem.mapX - scrollX[zoomLevel] + (currentItem.icon.getWidth()-AppContext.titleFont.measureText(currentItem.channel))/2 - currentItem.icon.getWidth() / 3, centerY[zoomLevel] + currentItem.mapY + scrollY[zoomLevel] + currentItem.icon.getHeight() + 2 - currentItem.icon.getHeight() - 1, 20);
					g.drawString(currentItem.channel, centerX[zoomLevel] + currentItem.mapX - scrollX[zoomLevel] + (currentItem.icon.getWidth()-AppContext.titleFont.measureText(currentItem.channel))/2 - currentItem.icon.getWidth() / 3, centerY[zoomLevel] + currentItem.mapY + scrollY[zoomLevel] + currentItem.icon.getHeight() + 2 - currentItem.icon.getHeight() + 1, 20);
					g.drawString(currentItem.channel, centerX[zoomLevel] + currentItem.mapX - scrollX[zoomLevel] + (currentItem.icon.getWidth()-AppContext.titleFont.measureText(currentItem.channel))/2 - currentItem.icon.getWidth() / 3 - 1, centerY[zoomLevel] + currentItem.mapY + scrollY[zoomLevel] + currentItem.icon.getHeight() + 2 - currentItem.icon.getHeight(), 20);
					g.drawString(currentItem.channel, centerX[zoomLevel] + currentItem.mapX - scrollX[zoomLevel] + (currentItem.icon.getWidth()-AppContext.titleFont.measureText(currentItem.channel))/2 - currentItem.icon.getWidth() / 3 + 1, centerY[zoomLevel] + currentItem.mapY + scrollY[zoomLevel] + currentItem.icon.getHeight() + 2 - currentItem.icon.getHeight(), 20);

					g.setColor(0x000000);
					g.drawString(currentItem.channel, centerX[zoomLevel] + currentItem.mapX - scrollX[zoomLevel] + (currentItem.icon.getWidth()-AppContext.titleFont.measureText(currentItem.channel))/2 - currentItem.icon.getWidth() / 3, centerY[zoomLevel] + currentItem.mapY + scrollY[zoomLevel] + currentItem.icon.getHeight() + 2 - currentItem.icon.getHeight(), 20);
				}

				g.setFont(AppContext.font);
				currentItem.icon = icon;
			}
			// draw the selection area under the pointer while dragging
			if(selectImage != null && dragging) {
				int width = selectImage.getWidth() / 8;
				int height = selectImage.getHeight();

				// Selects the last of the 8 frames in the strip.
				visibleLevel = 8 - 1;

				// The clip is one frame wide. The strip is moved left by 7 frame widths, so only
				// frame 7 shows; with a 40 px frame it is drawn at anchorX - 20 - 280.
				g.setClip(anchorX - width / 2, anchorY - selectImage.getHeight() / 2, width , height);

				g.drawImage(selectImage, anchorX - width / 2 - width * visibleLevel , anchorY - selectImage.getHeight() / 2, 20);

				// Puts the clip back to the whole display so later drawing is not cut.
				g.setClip(0,0,AppContext.display.getWidth(), AppContext.display.getHeight());

			}
		}
	}

	public void setListener(CommandListener l)  {
		listener = l;
	}

	/**
	 * Requests the 3 by 3 tile grid for the move mx, my from srcZoom to dstZoom and parses the XML
	 * reply. After each tile it redraws currentMap, so the map fills in while loading. On success
	 * the result goes into the current level's slot. On error the sent coordinates, the scroll and
	 * the slot image are put back.
	 */
	public void loadMapImage(BitmapImage mi, String lat, String lng, int mx, int my, int srcZoom, int dstZoom) {
		int imageIndex = 0;
		Thread thread = Thread.currentThread();
		AppContext.statusText = AppContext.translate("Map data");
		UrlEncoder encoder = new UrlEncoder();
		String urlparamter = encoder.encode(keyword, "UTF-8");
		int dataCount = 0;
		try {
			String str3 = "http://mapserver.example/mapdev/ServerDataAPI.php?action=image.map.move&compression=gzip&mx=" + mx + "&my=" + my + "&keyword=" + urlparamter + "&subnum=9";
			str3 += "&latitude=" + lat + "&longitude=" + lng;
			str3 += "&zoomfrom=" + srcZoom + "&zoomto=" + dstZoom;
			str3 += "&userid=" + AppContext.userId;
			str3 += "&license=" + AppContext.licenseKey;
			str3 = AppConfig.serverUrl(str3, AppConfig.Server);
			InputStream in = network.openStream(str3);
			// Logs the request only up to the license parameter, so the license key stays out of
			// the log.
			AppContext.log(str3.substring(0, str3.indexOf("&license=")));
			InputStreamReader reader = new InputStreamReader(new CountingInputStream(in), "ISO8859_1");
			XmlPullReader parser = new XmlPullReader(reader);
			parser.skipTokens();
			Token event = parser.read();
			int skipped = 0;
			while(event.getKind() != XmlPullReader.START_TAG) {
				event = parser.read();
				skipped++;
				if ((thread != Thread.currentThread()) || LoadingScreen.stopping || (event.getKind() == XmlPullReader.END_DOCUMENT) || (skipped > 20)) {
					return;
				}
			}
			String rootName = event.getName();
			LoadingScreen.lastNetworkTime = System.currentTimeMillis();
			int imagewidth = 0;
			dataCount = 0;
			byte[] imagedata = null;
			int imageheight = 0;
			// Reads until the root element closes. A stop breaks early, and the tiles gathered so
			// far are still stored as the level's map.
			while(!((event.getKind() == XmlPullReader.END_TAG) && (event.getName().equals(rootName)))){
				if((thread != Thread.currentThread()) || LoadingScreen.stopping) {
					break;
				}
				event = parser.read();
				switch(event.getKind()) {
					case XmlPullReader.END_TAG:
						if ("image".equals(event.getName())) {
							// A holder that already has an image of the same width and height is
							// reused. Otherwise a new holder is made at the reported size before
							// the data is decoded into it.
							if((mapImages[imageIndex] != null && mapImages[imageIndex].getImage() != null) && (mapImages[imageIndex].getImage().getWidth() == imagewidth && mapImages[imageIndex].getImage().getHeight() == imageheight)) {
								mapImages[imageIndex].decodeAndDraw(imagedata, 0, 0);
							} else {
								mapImages[imageIndex] = new ImageHolder(imagewidth, imageheight);
								mapImages[imageIndex].decodeAndDraw(imagedata, 0, 0);
							}

							// A reload draws the tiles under the previous map; other jobs draw the
							// previous map first and the tiles over it.
							if(action == 2) {
								currentMap = composeTiles(mi, mapImages, -mx, my);
							} else {
								currentMap = drawTilesBlend(mi, mapImages, -mx, my);
							}
							dataCount = AppContext.downloadedKb + (CountingInputStream.bytesRead / 1024);
							// The index stops at the last slot, so any tiles beyond the grid size
							// overwrite the last holder.
							if(imageIndex < mapImages.length-1)
								imageIndex += 1;
							AppContext.log("imageindex "+imageIndex);
						}
						break;
					case XmlPullReader.START_TAG:
						if ("data".equals(event.getName())) {
							event = parser.read();
							// Width, height and data must come before the closing image tag,
							// because that tag uses whatever values were read last.
							if(event.getText() != null)
								imagedata = event.getText().getBytes("ISO8859_1");
						} else if ("width".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null)
								imagewidth = Integer.parseInt(event.getText());
						} else if ("height".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null)
								imageheight = Integer.parseInt(event.getText());
						} else if ("total".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null) {
								// the grid holds columns x columns tiles, as requested by subnum
								int total = Integer.parseInt(event.getText());
								mapImages = new ImageHolder[Math.min(total, columns * columns)];
							}
						} else if ("longitude".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null) {
								longitudes[zoomLevel] = event.getText();
							}
						} else if ("latitude".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null) {
								latitudes[zoomLevel] = event.getText();
							}
						}
						break;
					default:
						break;
				}
			}
		}

		catch(Exception error) {
			AppContext.downloadedKb += CountingInputStream.bytesRead / 1024;
			error.printStackTrace();
			// run set the scroll to 0 before this call, so adding mx and my back restores the
			// position the user had before the failed load.
			latitudes[zoomLevel] = lat;
			longitudes[zoomLevel] = lng;

			scrollX[zoomLevel] = (scrollX[zoomLevel] + mx);
			scrollY[zoomLevel] = (scrollY[zoomLevel] + my);
			currentMap = slotImages[zoomLevel];

			AppContext.statusText = AppContext.translate("Map data error");
			return;
		}
		try {
			AppContext.downloadedKb += CountingInputStream.bytesRead / 1024;
			if(action == 2) {
				// A finished reload is drawn once more from the tiles alone, without the previous
				// map under them.
				currentMap = composeTiles(null, mapImages, -mx, my);
			}
			// Stores the result for this level; the minimap and Back read this slot.
			slotImages[zoomLevel] = currentMap;
			AppContext.log("data count "+dataCount);
		} catch (Exception e) {
			AppContext.statusText = "error" + e.getMessage();
			e.printStackTrace();
		}
		AppContext.statusText = "";
	}

	public void addCommand(MenuEntry e) {
		if(e != null) {
			// The widest label plus 14 px sets the shared label column width, which onPointerUp
			// also uses to find rows.
			int w = AppContext.font.measureText(AppContext.translate(e.getTitle())) + 14;
			if(w > HudRenderer.labelColumnWidth)
				HudRenderer.labelColumnWidth = w;
			// Group 1 entries go to the bottom list, which the right soft key opens; all other
			// groups go to the top list.
			if(1 == e.getGroup())
				bottomItems.add(e);
			else
				topItems.add(e);
		}
	}

	/**
	 * The main map's left menu beside Menu: the commands handleAction answers, by their labels
	 * (places as a list and as an album, reload from the server, login, logout, exit).
	 */
	public void addMapCommands() {
		addCommand(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_LIST_VIEW], 3, 1));
		addCommand(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_ALBUM_VIEW], 3, 1));
		addCommand(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_UPDATE], 3, 1));
		addCommand(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_LOGIN], 3, 1));
		addCommand(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_LOGOUT], 3, 1));
		addCommand(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_EXIT], 3, 1));
	}

	@Override
	public void handleAction(MenuEntry c, EventQueue source) {
		AppContext.log("Command "+c.getTitle());
		if(AppContext.commandLabels[AppContext.LABEL_NONE].equals(c.getTitle())) {

		} else if(AppContext.commandLabels[AppContext.LABEL_UPDATE].equals(c.getTitle())) {
			action = 2;
			worker = new Thread(this);
			worker.start();
		} else if(AppContext.commandLabels[AppContext.LABEL_MENU].equals(c.getTitle())) {
			AppContext.log("Command CHOICE_MENU");
			action = 11;
			worker = new Thread(this);
			worker.start();
		} else if(AppContext.commandLabels[AppContext.LABEL_LIST_VIEW].equals(c.getTitle())) {
			action = 7;
			worker = new Thread(this);
			worker.start();
		} else if(AppContext.commandLabels[AppContext.LABEL_ALBUM_VIEW].equals(c.getTitle())) {
			action = 8;
			worker = new Thread(this);
			worker.start();
		} else if(AppContext.commandLabels[AppContext.LABEL_MAP_INFO].equals(c.getTitle())) {
			action = 3;
			worker = new Thread(this);
			worker.start();
		} else if(AppContext.commandLabels[AppContext.LABEL_BACK].equals(c.getTitle())) {
			action = 6;
			worker = new Thread(this);
			worker.start();
		} else if(AppContext.commandLabels[AppContext.LABEL_SEARCH].equals(c.getTitle())) {
			// Shows the map before the keyword is read, so the loading screen that run shows comes
			// back to the map.
			AppContext.screenSwitcher.setCurrent(AppContext.display);
			AppContext.display.show(this);
			keyword = inputField.getText();
			action = 4;
			// Clears the stored coordinates for every level, so any coordinates in the reply
			// differ from the empty ones sent and places are reloaded.
			for(int i=0;i<latitudes.length;i++) {
				latitudes[i] = "";
				longitudes[i] = "";
				AppContext.log("longtitude "+longitudes[i] + latitudes[i]);
			}
			worker = new Thread(this);
			worker.start();
		} else if(AppContext.commandLabels[AppContext.LABEL_EXIT].equals(c.getTitle())) {
			GameBase.exit();
		} else if(AppContext.commandLabels[AppContext.LABEL_LOGIN].equals(c.getTitle())) {
			AppContext.mainForm.showLoginMenu();
		} else if(AppContext.commandLabels[AppContext.LABEL_LOGOUT].equals(c.getTitle())) {
			// The empty user id is saved and the session cleared before the login menu opens.
			AppContext.userId = "";
			AppContext.saveSetting(AppContext.recordName, AppContext.userId, AppContext.KEY_USER_ID, AppContext.recordEncoding);
			AppContext.clearSession();
			AppContext.mainForm.showLoginMenu();
		}
	}

	public void setMessage(String msg) {
		message = msg;
	}

	/**
	 * Same grid layout as composeTiles, but the given image is drawn first and the tiles over it.
	 * An error on one tile prints its message at (15, 15) in the back buffer.
	 */
	public BitmapImage drawTilesBlend(BitmapImage image, ImageHolder[] tiles, int left, int top) {
		int i;
		if(image != null) {
			LoadingScreen.backBufferGraphics.drawImage(image, left, top, 20);
		}

		if(tiles != null) {
			AppContext.log("mimage length "+tiles.length);

			for(i = 0; i < tiles.length; i++) {
				int cindex = i%columns;
				int rindex = i/columns;
				int size = canvasSize / 3;
				try {
					if(tiles[i].getImage() != null) {
						LoadingScreen.backBufferGraphics.drawImage(tiles[i].getImage(), cindex * size, rindex * size, 20);
					} else {
						LoadingScreen.backBufferGraphics.setColor(0xff0000);
						LoadingScreen.backBufferGraphics.fillRect(cindex * size, rindex * size, size, size);
					}
				} catch (Exception error) {
					LoadingScreen.backBufferGraphics.drawString("error " + error.getMessage(), 15, 15, 20);
				}
			}
		}
		return LoadingScreen.backBuffer;
	}

	/**
	 * Returns the image for a file name, from the cache or from AppContext.dataSource. If the data
	 * source gives null, a fallback picture is loaded and not cached. When the cache holds
	 * cacheSize entries, the key that the Hashtable enumerates last is removed, which depends on
	 * hashing rather than age. Returns null if the fallback load throws.
	 */
	public BitmapImage getCachedImage(String filename) {
		BitmapImage bitmapimage = null;
		AppContext.log(filename);
		BitmapImage result = null;
		bitmapimage = (BitmapImage)imageCache.get(filename);
		AppContext.log(filename);
		if(bitmapimage == null) {
			AppContext.log("get image");
			bitmapimage = AppContext.dataSource.loadImage(0, filename);
			try {
				if(bitmapimage == null) {
					result = BitmapImage.load("/mosbase/res/pic_fail.png");
				} else if(imageCache.size() < cacheSize) {
					result = bitmapimage;
					imageCache.put(filename, result);
				} else {
					// drop the last enumerated entry to make room
					String lastKey = "";
					Enumeration keys=imageCache.keys();
					while(keys.hasMoreElements())    {
						lastKey=(String)keys.nextElement();
					}
					imageCache.remove(lastKey);
					result = bitmapimage;
					imageCache.put(filename, result);
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		} else {
			result = bitmapimage;
		}
		return result;
	}

	/**
	 * Empties both command lists before a new set is added.
	 */
	public void resetLists() {
		bottomItems.clear();
		topItems.clear();
	}

	/**
	 * A release within 10 px of the press, or on the bottom bar, is a tap; any other release
	 * starts a fling from the last move step.
	 */
	@Override
	public void onPointerUp(int x, int y) {
		dragging = false;
		touchX = x;
		touchY = y;
		int endY = y - anchorY;
		int endX = x - anchorX;
		if((Math.abs(touchY - startY) <= 10 && Math.abs(touchX - startX) <= 10) ||
		   y >= HudRenderer.screenHeight - HudRenderer.bottomBarHeight) {

			if(commandListOpen) {
				int count = topItems.size();
				for(int i=0; i<count; i++) {
					MenuEntry entry = (MenuEntry)topItems.get(i);
					// Rows are stacked upward from the bottom bar. Row i spans from screenHeight -
					// rowHeight * (count - i) - bottomBarHeight down one row height. For example,
					// with height 800, bar 60, row 40 and 6 rows, row 0 covers y 500 to 540 and
					// row 5 covers y 700 to 740.
					if((x >= HudRenderer.textX && x <= HudRenderer.textX + HudRenderer.labelColumnWidth + AppContext.font
						.measureText(AppContext.commandHints[1]))
						&& (y >= HudRenderer.screenHeight - HudRenderer.rowHeight * (count - i) - HudRenderer.bottomBarHeight && y <= HudRenderer.rowHeight
							+ HudRenderer.screenHeight - HudRenderer.rowHeight * (count - i) - HudRenderer.bottomBarHeight)) {
						listIndex = i;
						// Hands the picked row to the next frame, which presses fire on it.
						idle = false;
						AppContext.log("Command "+entry.getTitle());
						return;
					}
				}
			}
			// The left 100 px of the bar act as the left soft key and the right 100 px as the
			// right soft key.
			if(y > HudRenderer.screenHeight - HudRenderer.bottomBarHeight && x < 100) {
				onKey(AppContext.leftSoftKey, AppContext.leftSoftKey);
			} else if(y > HudRenderer.screenHeight - HudRenderer.bottomBarHeight && x > AppContext.display.getWidth() - 100) {
				onKey(AppContext.rightSoftKey, AppContext.rightSoftKey);
			} else {
				if(!commandListOpen) {
					int savex = scrollX[zoomLevel];
					int savey = scrollY[zoomLevel];
					// Hit tests at the release point, which the last move or the press left in
					// anchorX and anchorY. A hit makes the next frame press fire and open that
					// place.
					selectedItem = hitTestItem(mapItems);
					scrollX[zoomLevel] = savex;
					scrollY[zoomLevel] = savey;
					if(selectedItem >= 0) {
						idle = false;
					}
				}
			}
		} else {
			int scaleY;
			// Steps over 30 px are capped at ±30 and keep a multiplier. For example, a 90 px step
			// gives scale 3 and a step of 30.
			if(Math.abs(endY) > 30) {
				scaleY = Math.abs(endY) / 30;
				endY = Math.abs(endY) * 30 / endY;
			} else {
				scaleY = 1;
			}
			// Velocity is scale * 3 * step / elapsed ms, at least 1 ms, plus the velocity of the
			// last move. For example, 30 px after 10 ms at scale 3 gives 27 plus dragVelocityY.
			flingY = scaleY * 3 * endY / (int)(System.currentTimeMillis() - dragStartTimeMs > 0L ? System.currentTimeMillis() - dragStartTimeMs : 1L) + dragVelocityY;
			flingSpeedY = Math.abs(flingY);

			int scaleX;
			if(Math.abs(endX) > 30) {
				scaleX = Math.abs(endX) / 30;
				endX = Math.abs(endX) * 30 / endX;
			} else {
				scaleX = 1;
			}
			flingX = scaleX * 3 * endX / (int)(System.currentTimeMillis() - dragStartTimeMs > 0L ? System.currentTimeMillis() - dragStartTimeMs : 1L) + dragVelocityX;
			flingSpeedX = Math.abs(flingX);
		}
	}

	/**
	 * Draws one frame and advances the animations: velocity decay, key repeat, taps waiting to
	 * fire and fling inertia.
	 */
	public void paintScreen(Graphics g) {
		switch(mode) {
			case 0:
				try {
					paintTiles(g);

					if(mapItems != null)
						paintItems(g, mapItems);
					if(overlayReady && (!isForwardMode))
						paintMiniMap(g, mapItems);
					// Divides the shift by 3 each frame until it is small. For example, 60 becomes
					// 20, then 6, then 0, because 6 / 3 = 2 is below 5.
					velX = Math.abs(velX) / 3 < 5 ? 0 : velX / 3;
					velY = Math.abs(velY) / 3 < 5 ? 0 : velY / 3;
					//draw loading message
					if(action == 1 || action == 2 || action == 5)
						g.drawString(AppContext.statusText, 0, HudRenderer.topBarHeight, 20);
					paintLists(g);
					paintOverlay(g);
					// A tap left idle false, so fire is pressed here on the UI thread and idle is
					// reset so it happens once.
					if(!idle) {
						onKey(12, 23);
						idle = true;
					}

					if(System.currentTimeMillis() - keyTime < 200) {
						// A shorter frame delay makes the replayed key scroll faster while it is
						// held.
						FrameLoop.frameDelay = 50;
						onKey(keyCode, keyAction);
					}
					// inertia scrolling after a fling
					if(Math.abs(flingY) > 1 && flingSpeedY != 0) {
						// Step = dragDistance * fling left / flingSpeed. With distance 20 and
						// fling 4, the steps are 15, 10 and 5 as the fling drops to 1. The tail
						// then gives 1 * 5 / 2 = 2, then 1, and stops.
						flingY -= Math.abs(flingY) / flingY;
						stepY = dragDistanceY * flingY / flingSpeedY;

						scrollY[zoomLevel] += stepY;
					} else if(Math.abs(stepY) >= 2) {
						// Tail phase. With flingY at ±1, each frame halves the step in the fling's
						// direction until it falls below 2 px.
						stepY = flingY * stepY / 2;
						scrollY[zoomLevel] += stepY;

						// When the vertical tail ends, the horizontal fling is cleared too, so
						// both axes stop together.
						flingX = Math.abs(stepY) < 2 ? 0 : flingX;
					}
					if(Math.abs(flingX) > 1 && flingSpeedX != 0) {
						flingX -= Math.abs(flingX) / flingX;
						// Same decay on the x axis. scrollX is decreased because the map's x
						// position is base minus scroll.
						stepX = dragDistanceX * flingX / flingSpeedX;

						scrollX[zoomLevel] -= stepX;
					} else if(Math.abs(stepX) >= 2) {
						stepX = flingX * stepX / 2;
						scrollX[zoomLevel] -= stepX;
						flingY = Math.abs(stepX) < 2 ? 0 : flingY;
					}
				} catch(Exception e) {
					AppContext.log("run  zlevel "+zoomLevel);
					e.printStackTrace();
				}
				break;
			case 2:
				// Progress mode: the map, places and cursor, then a bar along the bottom with the
				// status text and Stop or Stopping.
				paintTiles(g);
				if(mapItems != null)
					paintItems(g, mapItems);
				if(cursorImage != null) {
					g.drawImage(cursorImage, centerX[zoomLevel], centerY[zoomLevel], 20);
				}
				paintOverlay(g);
				//progress line
				for(int i = 0; i <= AppContext.display.getWidth() / AppContext.bottomBarImage.getWidth(); i++) {
					// Repeats the bar image one time more than fits across the width, so the last
					// part of the bar is covered.
					g.drawImage(AppContext.bottomBarImage, AppContext.bottomBarImage.getWidth() * i,
						AppContext.display.getHeight() - AppContext.bottomBarImage.getHeight(), 20);
				}
				g.setFont(AppContext.font);
				g.setColor(AppConfig.ColorWhiteC);
				if(LoadingScreen.stopping) {
					g.drawString(AppContext.statusText, 2,
							AppContext.display.getHeight() - AppContext.bottomBarImage.getHeight(), 20);
					g.drawString(AppContext.translate("Stopping"),
							AppContext.display.getWidth() - AppContext.font.measureText(AppContext.translate("Stopping")),
							AppContext.display.getHeight() - AppContext.bottomBarImage.getHeight(), 20);
					// One second after Stop, both stop flags clear and the map is shown again if
					// returnScreen is set.
					if(System.currentTimeMillis() - stopTime > 1000) {
						if(LoadingScreen.stopPending) {
							LoadingScreen.stopping = false;
							LoadingScreen.stopPending = false;
							if(returnScreen != null)
								AppContext.display.show(this);
						} else {
							LoadingScreen.stopping = false;
							LoadingScreen.stopPending = false;
							if(returnScreen != null)
								AppContext.display.show(this);
						}
					}
				} else {

					g.drawString(AppContext.statusText, 2,
							AppContext.display.getHeight() - AppContext.bottomBarImage.getHeight(), 20);
					g.drawString(AppContext.translate("Stop"),
							AppContext.display.getWidth() - AppContext.font.measureText(AppContext.translate("Stop")),
							AppContext.display.getHeight() - AppContext.bottomBarImage.getHeight(), 20);
					// while stopping, the time Stop was pressed stays: Stopping shows for a second
					stopTime = System.currentTimeMillis();
				}
				if(System.currentTimeMillis() - keyTime < 200) {
					FrameLoop.frameDelay = 50;
					onKey(keyCode, keyAction);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the minimap 50 px square above the bottom bar, with a yellow frame. Red dots mark
	 * places and a black dot marks the view. Both are offset from the minimap's centre by position
	 * * 50 / map size; for example, a scroll of 180 on a 900 px map puts the dot 10 px right of
	 * centre.
	 */
	public void paintMiniMap(Graphics g, Vector items) {
		ArchiveItem currentItem;
		if(miniMap != null) {
			g.setColor(0xffff00);
			g.drawImage(miniMap,
				HudRenderer.screenWidth - 50,
				HudRenderer.screenHeight - HudRenderer.bottomBarHeight  - 50, 20);
			g.drawRect(HudRenderer.screenWidth - 52,
				HudRenderer.screenHeight - HudRenderer.bottomBarHeight  - 52, 51,51);
			if(items == null) {
				// current position
				g.setColor(0x000000);
				// scrollY is subtracted because the map moves down as it grows, so the view point
				// moves up on the minimap.
				g.fillRect(HudRenderer.screenWidth - 25 + scrollX[zoomLevel] * 50 / mapWidth,
					HudRenderer.screenHeight - HudRenderer.bottomBarHeight  - 25 - scrollY[zoomLevel] * 50 / mapHeight, 4, 4);
			} else {
				// item positions
				int size = items.size();
				// Place dots are clipped to the frame, so places far off the map do not spill over
				// the screen.
				g.setClip(HudRenderer.screenWidth - 52,
					HudRenderer.screenHeight - HudRenderer.bottomBarHeight  - 52, 51,51);
				for(int i = 0;i < size; i++) {
					currentItem = (ArchiveItem)items.get(i);
					if(currentItem.icon != null) {
						g.setColor(0xff0000);
						g.fillRect(HudRenderer.screenWidth - 25 + currentItem.mapX * 50 / mapWidth,
							HudRenderer.screenHeight - HudRenderer.bottomBarHeight  - 25 + currentItem.mapY * 50 / mapHeight, 4, 4);
					}
				}
				g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
				g.setColor(0x000000);
				g.fillRect(HudRenderer.screenWidth - 25 + scrollX[zoomLevel] * 50 / mapWidth,
					HudRenderer.screenHeight - HudRenderer.bottomBarHeight  - 25 - scrollY[zoomLevel] * 50 / mapHeight, 4, 4);
			}
		}
	}

	/**
	 * Parses a place list from a raw resource named by the part between the last slash and the
	 * last dot, so "/mosbase/data/info/main.png" reads the raw resource "main". mapItems is
	 * replaced at once and filled as parsing goes, so frames drawn meanwhile show places as they
	 * arrive. Returns mapItems after a full parse or an error, and null when no start tag comes
	 * within 20 events.
	 */
	public Vector loadMapFromRaw(String filename) {
		ArchiveItem item = new ArchiveItem();
		Vector images = new Vector();
		mapItems = new Vector();
		Thread thread = Thread.currentThread();
		UrlEncoder encoder = new UrlEncoder();
		encoder.encode(keyword, "UTF-8");
		AppContext.statusText = AppContext.translate("Map info");
		InputStream in = null;
		try {
			String key = filename.substring(filename.lastIndexOf("/") + 1, filename.lastIndexOf("."));
			int id = BaseActivity.activityHolder.getResources().getIdentifier(key, "raw", BaseActivity.activityHolder.getPackageName());
			in = BaseActivity.activityHolder.getResources().openRawResource(id);
			InputStreamReader reader = new InputStreamReader(new CountingInputStream(in), "ISO8859_1");
			XmlPullReader parser = new XmlPullReader(reader, 10240);
			AppContext.log("print data1");
			parser.skipTokens();
			Token event = parser.read();
			AppContext.log("print data2");
			int skipped = 0;
			while (event.getKind() != XmlPullReader.START_TAG) {
				event = parser.read();
				skipped++;
				if ((thread != Thread.currentThread()) || LoadingScreen.stopping || (event.getKind() == XmlPullReader.END_DOCUMENT) || (skipped > 20)) {
					return null;
				}
			}
			String rootName = event.getName();
			LoadingScreen.lastNetworkTime = System.currentTimeMillis();
			int itemCount = 0;
			while ((event.getKind() != XmlPullReader.END_TAG) || (!event.getName().equals(rootName)))
			{
				if (thread != Thread.currentThread() || LoadingScreen.stopping) {
					break;
				}
				event = parser.read();
				switch(event.getKind()) {
					case XmlPullReader.END_TAG:

						if("mapdata".equals(event.getName())) {
							int imageCount = images.size();
							if(imageCount > 0) {
								item.images = new String[imageCount];
								for(int i = 0; i < imageCount; i++) {
									String image = (String)images.get(i);
									item.images[i] = image;
								}
							}
							itemCount++;
							int receivedKb = AppContext.downloadedKb + (CountingInputStream.bytesRead / 1024);
							// without a valid license later items are shown as demo markers
							if(viewMode.equals("view")) {
								if(itemCount > 17 && (AppContext.licenseKey.length() <= 0 || !AppContext.licenseActivated)) {
									item.url = "demo";
								}
							} else {
								if(item.type.equals("") && itemCount >= 0 && (AppContext.licenseKey.length() <= 0 || !AppContext.licenseActivated)) {
									item.url = "demo";
								}
							}

							mapItems.add(item);
							item = new ArchiveItem();
							images = new Vector();
						}

						break;
					case XmlPullReader.START_TAG:
						if("icon".equals(event.getName())) {
							event = parser.read();
							AppContext.log(event.getText());
							if(event.getText() != null) {
								try {
									AppContext.log("prevImagefile  pe.getText() "+ event.getText());
									// The icon text is a file name, resolved through the small
									// image cache, so places that share an icon load it once.
									item.icon = getCachedImage(event.getText());
								} catch(Exception ex) {
									ex.printStackTrace();
									AppContext.log("create image error!");
								}
							}
						} else if ("id".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null) {
								item.id = event.getText();
							}
						} else if ("mx".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null) {
								item.mapX = Integer.parseInt(event.getText());
							}
						} else if ("my".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null) {
								item.mapY = Integer.parseInt(event.getText());
							}
						} else if ("info".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null) {
								byte[] bytes = event.getText().getBytes("ISO8859_1");
								item.info = new String (bytes, "UTF-8");
							}
						} else if ("channel".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null) {
								byte[] bytes = event.getText().getBytes("ISO8859_1");
								item.channel = new String (bytes, "UTF-8");
							}
						} else if ("postdate".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null) {
								byte[] bytes = event.getText().getBytes("ISO8859_1");
								item.postDate = new String (bytes, "UTF-8");
							}
						} else if ("content".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null) {
								byte[] bytes = event.getText().getBytes("ISO8859_1");
								item.content = new String (bytes, "UTF-8");
							}
						} else if ("url".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null) {
								item.url = event.getText();
							}
						} else if ("type".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null) {
								item.type = event.getText();
							}
						} else if ("total".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null) {
							}
						} else if ("image".equals(event.getName())) {
							event = parser.read();
							if(event.getText() != null) {
								images.add(new String(event.getText()));
							}
						}
						break;
					default:
						break;
				}
			}
			AppContext.downloadedKb += CountingInputStream.bytesRead / 1024;
			return mapItems;
		} catch (Exception ex) {
			ex.printStackTrace();
			AppContext.statusText = AppContext.translate("Map data error");
			AppContext.downloadedKb += CountingInputStream.bytesRead / 1024;
			return mapItems;
		} finally {
			// The raw resource stream is closed on every exit path, including the early null
			// return.
			try {
				if(in != null)
					in.close();
			}
			catch (Exception ignored) {}
		}
	}

	/**
	 * A drag over the menu strip at the bottom moves the highlighted row. A drag anywhere else
	 * scrolls the map and records the velocity for the fling on release.
	 */
	@Override
	public void onPointerMove(int x, int y) {
		dragging = true;
		int endY = y - anchorY;
		int endX = x - anchorX;

		if(y > HudRenderer.screenHeight - AppContext.menuPackImage.getHeight()) {

			// A step against the direction gathered so far resets the total. For example, steps of
			// +30 and +30 reach 60, which moves the row down one and leaves 10.
			dragAccumX = dragAccumX * endX < 0 ? 0 : dragAccumX;
			dragAccumX += endX;
			if(Math.abs(dragAccumX) > 50) {
				listIndex += dragAccumX / 50;
				listIndex = listIndex >= 0 ? listIndex : 0;
				// Keeps the row inside the top list.
				listIndex = listIndex < topItems.size() ? listIndex : topItems.size() - 1;
				dragAccumX %= 50;
			}
			dragDistanceX = Math.abs(endX);
			offsetX -= endX;

			anchorY = y;
			anchorX = x;
		} else {
			int scaleY;
			// Same cap as on release: a step scrolls at most 30 px, with scale = step / 30 for
			// steps over 30.
			if(Math.abs(endY) > 30) {
				scaleY = Math.abs(endY) / 30;
				endY = Math.abs(endY) * 30 / endY;
			} else {
				scaleY = 1;
			}
			// Velocity is scale * 5 * step / ms since the previous event, using at least 1 ms.
			// Resetting the timestamp below makes each move measure only its own step.
			dragVelocityY = scaleY * 5 * endY / (int)(System.currentTimeMillis() - dragStartTimeMs > 0L ? System.currentTimeMillis() - dragStartTimeMs : 1L);
			dragDistanceY = Math.abs(endY);
			// The map follows the finger: a downward step raises scrollY, which moves the map
			// down, and a rightward step lowers scrollX, which moves it right.
			scrollY[zoomLevel] = endY + scrollY[zoomLevel];
			int scaleX = 1;
			if(Math.abs(endX) > 30) {
				scaleX = Math.abs(endX) / 30;
				endX = Math.abs(endX) * 30 / endX;
			}
			dragVelocityX = scaleX * 5 * endX / (int)(System.currentTimeMillis() - dragStartTimeMs > 0L ? System.currentTimeMillis() - dragStartTimeMs : 1L);
			dragDistanceX = Math.abs(endX);
			scrollX[zoomLevel] -= endX;
			dragStartTimeMs = System.currentTimeMillis();

			if(scrollY[zoomLevel] <= flingLimit &&
			   scrollY[zoomLevel] >= -flingLimit &&
			   scrollX[zoomLevel] <= flingLimit &&
			   scrollX[zoomLevel] < -flingLimit &&
			   action != 1) {
			}

			// Storing the point makes the next move measure only its own step.
			anchorY = y;
			anchorX = x;
		}
	}

	public void paintLists(Graphics g) {
		HudRenderer.drawOptionMenu(g, topItems, bottomItems, itemOffset, listIndex, secondCommandListOpen, commandListOpen, selectedCommand);
	}

	@Override
	public void onPointerDown(int x, int y) {
		// A new press stops any fling in progress and starts a new drag from this point.
		dragging = true;
		dragStartTimeMs = System.currentTimeMillis();
		flingY = 0;
		dragDistanceY = 0;
		flingX = 0;
		dragDistanceX = 0;
		startX = x;
		startY = y;
		anchorX = x;
		anchorY = y;
		touchX = x;
		touchY = y;
	}

	public void paintOverlay(Graphics g) {
		HudRenderer.drawTitleText(g, message, keyIndex, tapHandled, itemOffset, lineCount);
	}

	@Override
	public void reset() {
	}

	/**
	 * Every key ends a drag and puts the hit box back at the screen centre, so key presses select
	 * the place under the centre.
	 */
	@Override
	public void onKey(int key, int act) {
		dragging = false;
		// keys select the place under the screen centre, where the cursor stands
		anchorX = centerX[zoomLevel];
		anchorY = centerY[zoomLevel];
		if(AppContext.isLeftSoftKey(key)) {
			if(!secondCommandListOpen) {
				// With only one entry in the list, the soft key runs that command directly instead
				// of opening a list.
				if(topItems.size() > 1) {
					commandListOpen = true;
				} else {
					MenuEntry cs = (MenuEntry)topItems.get(0);
					System.out.println("MapDisplay keyPressed "+cs.getTitle());
					listener.handleAction(cs, null);
				}
			} else {
				secondCommandListOpen = false;
				commandListOpen = false;
			}
		} else if(AppContext.isRightSoftKey(key)) {
			// During a load, the right soft key stops it: it sets the stop flag, cuts the
			// connection and starts the one-second Stopping display.
			if(mode == 2) {
				if(!LoadingScreen.stopping) {
					AppContext.log("stop progress now 3...");
					LoadingScreen.stopping = true;
					network.disconnect();
					stopTime = System.currentTimeMillis();
				}
			} else if(!commandListOpen) {
				if(bottomItems.size() > 1) {
					secondCommandListOpen = true;
				} else {
					MenuEntry cs = (MenuEntry)bottomItems.get(0);
					AppContext.log(cs.getTitle());
					listener.handleAction(cs, null);
				}
			} else {
				secondCommandListOpen = false;
				commandListOpen = false;
			}
		} else if(act == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_2) {
			// up
			if(!commandListOpen && !secondCommandListOpen) {
				// Scrolls 5 px and tests again for a place at the centre, so the selection follows
				// the view.
				scrollY[zoomLevel] += 5;
				int index = hitTestItem(mapItems);
				if(index != selectedItem) {
				}
				keyIndex = 0;
				selectedItem = index;
				if((scrollY[zoomLevel] <= flingLimit &&
				   scrollY[zoomLevel] >= -flingLimit) || action == 0) {
				}
			}
			if(commandListOpen) {
				listIndex -= 1;
				// Wraps from the first row to the last; an empty list gives -1, which the next
				// line raises to 0.
				if(listIndex < 0)
					listIndex = topItems.size() - 1;
				listIndex = listIndex < 0 ? 0 : listIndex;
			}
			if(secondCommandListOpen) {
				listIndex -= 1;
				if(listIndex < 0)
					listIndex = bottomItems.size() - 1;
				listIndex = listIndex < 0 ? 0 : listIndex;
			}
		} else if(act == KeyEvent.KEYCODE_DPAD_DOWN || key == KeyEvent.KEYCODE_8) {
			// down
			if(!commandListOpen && !secondCommandListOpen) {
				scrollY[zoomLevel] -= 5;
				int index = hitTestItem(mapItems);
				if(index != selectedItem) {
				}
				keyIndex = 0;
				selectedItem = index;
				if((scrollY[zoomLevel] <= flingLimit &&
				   scrollY[zoomLevel] >= -flingLimit) || action == 0) {
				}
			}
			if(commandListOpen) {
				listIndex += 1;
				// Wraps from the last row back to the first.
				if(listIndex >= topItems.size())
					listIndex = 0;
			}
			if(secondCommandListOpen) {
				listIndex += 1;
				if(listIndex >= bottomItems.size())
					listIndex = 0;
			}
		} else if(act == KeyEvent.KEYCODE_DPAD_LEFT || key == KeyEvent.KEYCODE_4) {
			// left
			scrollX[zoomLevel] -= 5;
			if(isForwardMode && pageOffset>0) {
				pageOffset--;
			}
			int index = hitTestItem(mapItems);
			if(index != selectedItem) {
			}
			keyIndex = 0;
			selectedItem = index;
			if((scrollX[zoomLevel] <= flingLimit &&
			   scrollX[zoomLevel] >= -flingLimit) || action != 0) {
			}
		} else if(act == KeyEvent.KEYCODE_DPAD_RIGHT || key == KeyEvent.KEYCODE_6) {
			// right
			scrollX[zoomLevel] += 5;
			if(isForwardMode && mapItems != null) {
				int placeCount = 0;
				// Counts the places with an empty type to set the upper limit for pageOffset.
				for(int i=0;i<mapItems.size();i++) {
					currentItem = (ArchiveItem)mapItems.get(i);
					placeCount = currentItem.type.equals("") ? (placeCount + 1) : placeCount;
				}
				if(pageOffset < (placeCount - 1)) {
					pageOffset++;
				}
			}
			int index = hitTestItem(mapItems);
			if(index != selectedItem) {
			}
			keyIndex = 0;
			selectedItem = index;
			if((scrollX[zoomLevel] <= flingLimit &&
			   scrollX[zoomLevel] >= -flingLimit) || action != 0) {
			}
		} else if(act == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_5) {
			// fire
			AppContext.log("Canvas.FIRE");
			if(!secondCommandListOpen && !commandListOpen) {
				AppContext.log("Canvas.FIRE2");
				// Opens the selected place only when no job is running, so fire pressed during a
				// load does nothing.
				if(action == 0 && selectedItem >= 0) {
					action = 5;
					worker = new Thread(this);
					worker.start();
				}
			} else if(commandListOpen) {
				// Runs the highlighted command and closes the list it came from.
				MenuEntry c = (MenuEntry)topItems.get(listIndex);
				listener.handleAction(c, null);
				commandListOpen = false;
			} else if(secondCommandListOpen) {
				MenuEntry c = (MenuEntry)bottomItems.get(listIndex);
				listener.handleAction(c, null);
				secondCommandListOpen = false;
			}
		} else if(key == KeyEvent.KEYCODE_9) {
			GameBase.exit();
		}
	}

	/**
	 * Fills the canvas, then draws the map picture whole if one is set. Otherwise it draws the
	 * cached 100 px tiles that fall in the visible window.
	 */
	public void paintTiles(Graphics g) {
		g.setColor(0xebe6dc);
		g.fillRect(0, 0, canvasSize, canvasSize);
		g.setColor(0xff0000);

		int columns = this.columns;
		int size = canvasSize / 3;
		if(mapPicture != null) {
			g.drawImage(mapPicture, baseX[zoomLevel] - scrollX[zoomLevel] + velX, baseY[zoomLevel] + scrollY[zoomLevel] + velY, 20);
			return;
		}
		if(currentMap != null) {
			int originX = baseX[zoomLevel] - scrollX[zoomLevel];
			int originY = baseY[zoomLevel] + scrollY[zoomLevel];
			// The first visible column is -origin / 100, at least 0; the last is screenWidth / 100
			// + 2 columns further, at most mapWidth / 100. For example, with origin -360 on a 480
			// px screen and a 900 px map, columns 3 to 8 are drawn.
			int x1 = -originX/100;

			x1 = x1 < 0 ? 0 : x1;
			int y1 = -originY/100;

			y1 = y1 < 0 ? 0 : y1;
			int xmax = HudRenderer.screenWidth / 100 + 2 + x1;

			xmax = xmax >= (mapWidth / 100) ? (mapWidth / 100) : xmax;

			int ymax = HudRenderer.screenHeight / 100 + 2 + y1;

			ymax = ymax >= mapHeight / 100 ? mapHeight / 100 : ymax;

			// load at most three missing tiles per frame
			int count = 0;
			// Loads at most three missing tiles per frame, which spreads file loading over frames.
			// A load that throws leaves its cell empty, so it is tried again on a later frame.
			for(int y = 0; y < tileGrid[0].length; y++) {
				for(int x = 0; x < tileGrid.length; x++) {
					if((x >= x1 && x < xmax) && (y >= y1 && y < ymax)) {
						if(tileGrid[x][y] != null) {
							g.drawImage(tileGrid[x][y], baseX[zoomLevel] - scrollX[zoomLevel] + x * 100 + velX, baseY[zoomLevel] +
								scrollY[zoomLevel] + y * 100 + velY, 20);
						} else if(count < 3) {
							try {
								// Tile files are named by row, then column.
								tileGrid[x][y] = BitmapImage.load("/mosbase/data/main_" + y + "_" + x + ".jpg");
								g.drawImage(tileGrid[x][y], baseX[zoomLevel] - scrollX[zoomLevel] + x * 100 + velX, baseY[zoomLevel] +
									scrollY[zoomLevel] + y * 100 + velY, 20);
								count++;
							} catch (Exception ignored) {
							}
						}
					} else {
						// Tiles outside the window are dropped, so scrolling back loads them
						// again.
						tileGrid[x][y] = null;
					}
				}
			}
		} else {
			int originX = baseX[zoomLevel] - scrollX[zoomLevel];
			int originY = baseY[zoomLevel] + scrollY[zoomLevel];
			int x1 = -originX/100;

			x1 = x1 < 0 ? 0 : x1;
			int y1 = -originY/100;

			y1 = y1 < 0 ? 0 : y1;
			int xmax = HudRenderer.screenWidth / 100 + 2 + x1;

			xmax = xmax >= (mapWidth / 100) ? (mapWidth / 100) : xmax;

			int ymax = HudRenderer.screenHeight / 100 + 2 + y1;

			ymax = ymax >= mapHeight / 100 ? mapHeight / 100 : ymax;

			int count = 0;
			for(int y = 0; y < tileGrid[0].length; y++) {
				for(int x = 0; x < tileGrid.length; x++) {
					if((x >= x1 && x < xmax) && (y >= y1 && y < ymax)) {
						if(tileGrid[x][y] != null) {
							g.drawImage(tileGrid[x][y], baseX[zoomLevel] - scrollX[zoomLevel] + x * 100 + velX, baseY[zoomLevel] +
								scrollY[zoomLevel] + y * 100 + velY, 20);
						} else if(count < 3) {
							try {
								// Without a current map, tiles come from the folder of the opened
								// map.
								tileGrid[x][y] = BitmapImage.load("/mosbase/data/" + mapFolder + "/" + mapFolder +  "_" + y + "_" + x + ".jpg");
								g.drawImage(tileGrid[x][y], baseX[zoomLevel] - scrollX[zoomLevel] + x * 100 + velX, baseY[zoomLevel] +
									scrollY[zoomLevel] + y * 100 + velY, 20);
								count++;
							} catch (Exception ignored) {
							}
						}
					} else {
						tileGrid[x][y] = null;
					}
				}
			}
		}
	}

	@Override
	public void run() {
		// Shows the loading screen, set to return here, and hides the minimap before any work
		// starts.
		Thread thread = Thread.currentThread();
		AppContext.loadingScreen.setReturnScreen(this);
		LoadingScreen.stopPending = true;
		LoadingScreen.stage = 2;
		AppContext.display.show(AppContext.loadingScreen);
		overlayReady = false;
		active = true;
		try  {
			AppContext.log("run  zlevel "+zoomLevel);
			if(AppContext.userId.length() > 0)
				keyIndex = 0;
			else
				keyIndex = 0;
			// The position of the current level is read before a job changes the level or resets
			// the scroll, and these values are sent with the requests.
			String lat = latitudes[zoomLevel];
			String lng = longitudes[zoomLevel];
			int mx = scrollX[zoomLevel];
			int my = scrollY[zoomLevel];
			if(action == 1) {
				int srcZoom = zoomLevels[zoomLevel];
				if(zoomLevel < (zoomLevels.length - 1)) {
					// Copies the 100 px square at the screen centre, shifted by the scroll, into
					// the scratch buffer. -(666 - 100) / 2 = -283 centres the crop on the canvas.
					scratchImage.toGraphics().drawImage(currentMap, -(canvasSize - 100)/2 - mx, -(canvasSize - 100)/2 + my, 20);
					if(zoomLevel == 0) {
						// Leaving level 0 keeps a copy of its map, because currentMap is
						// overwritten next.
						slotImages[zoomLevel] = BitmapImage.copy(currentMap);
					}
					// The enlarged crop is shown until the new tiles arrive.
					currentMap = HudRenderer.scaleImage(scratchImage, canvasSize, canvasSize);

					zoomLevel += 1;
					resetLists();
					addCommand(AppContext.backCommand);
					addCommand(AppContext.zoomInCommand);
					addCommand(AppContext.searchCommand);
					addCommand(AppContext.infoCommand);
					addCommand(AppContext.menuCommand);
					setListener(this);

					// Read after zoomLevel has moved up, so this is the target zoom and srcZoom is
					// the one being left.
					int dstZoom = zoomLevels[zoomLevel];
					mapItems = null;
					baseX[zoomLevel] = -(canvasSize - AppContext.display.getWidth()) / 2;
					baseY[zoomLevel] = -(canvasSize - AppContext.display.getHeight()) / 2;

					centerX[zoomLevel] = AppContext.display.getWidth() / 2;
					centerY[zoomLevel] = AppContext.display.getHeight() / 2;
					scrollX[zoomLevel] = 0;
					scrollY[zoomLevel] = 0;
					loadMapImage(currentMap, lat, lng, mx, my, srcZoom, dstZoom);
					// Places are reloaded only while the scroll is inside the limit and the server
					// sent coordinates that differ from the ones sent.
					if(loadEnabled &&
					   (scrollY[zoomLevel] <= flingLimit &&
					   scrollY[zoomLevel] >= -flingLimit &&
					   scrollX[zoomLevel] <= flingLimit &&
					   scrollX[zoomLevel] >= -flingLimit) &&
					   (!lat.equals(latitudes[zoomLevel]) || !lng.equals(longitudes[zoomLevel]))) {
						mapItems = null;
						mapItems = loadMapItems("", lat, lng, defaultZoom, mx, my, zoomLevels[zoomLevel]);
					}
				} else {
					// Already at the last zoom level, so only a message is shown.
					TextPageView alert = new TextPageView("Login", "::04 " + AppContext.translate("No map data !"), null, StyleKind.STYLE_B);
					alert.setPendingScreen(this);
					AppContext.display.show(alert);
				}
			} else if(action == 2) {
				// Keeps the places on screen so they can come back if the reload brings none.
				Vector shownItems = mapItems;
				mapItems = null;
				BitmapImage mapCopy = BitmapImage.copy(currentMap);
				currentMap = composeTiles(mapCopy, mapImages, -mx, my);
				baseX[zoomLevel] = -(canvasSize - AppContext.display.getWidth()) / 2;
				baseY[zoomLevel] = -(canvasSize - AppContext.display.getHeight()) / 2;

				centerX[zoomLevel] = AppContext.display.getWidth() / 2;
				centerY[zoomLevel] = AppContext.display.getHeight() / 2;
				scrollX[zoomLevel] = 0;
				scrollY[zoomLevel] = 0;
				loadMapImage(mapCopy, lat, lng, mx, my, zoomLevels[zoomLevel], zoomLevels[zoomLevel]);
				if(loadEnabled &&
				   (scrollY[zoomLevel] <= flingLimit &&
				   scrollY[zoomLevel] >= -flingLimit &&
				   scrollX[zoomLevel] <= flingLimit &&
				   scrollX[zoomLevel] >= -flingLimit) &&
				   (!lat.equals(latitudes[zoomLevel]) || !lng.equals(longitudes[zoomLevel]))) {
					mapItems = null;
					mapItems = loadMapItems("", lat, lng, defaultZoom, mx, my, zoomLevels[zoomLevel]);
				}
				// no new places (a failed load, or the position stayed): the shown ones stay
				if(mapItems == null || mapItems.isEmpty())
					mapItems = shownItems;
			} else if(action == 4) {
				// A search always starts again from level 0 at the centre.
				zoomLevel = 0;
				baseX[zoomLevel] = -(canvasSize - AppContext.display.getWidth()) / 2;
				baseY[zoomLevel] = -(canvasSize - AppContext.display.getHeight()) / 2;

				centerX[zoomLevel] = AppContext.display.getWidth() / 2;
				centerY[zoomLevel] = AppContext.display.getHeight() / 2;
				scrollX[zoomLevel] = 0;
				scrollY[zoomLevel] = 0;
				loadMapImage(currentMap, lat, lng, mx, my, zoomLevels[zoomLevel], zoomLevels[zoomLevel]);
				if(loadEnabled &&
				   (scrollY[zoomLevel] <= flingLimit &&
				   scrollY[zoomLevel] >= -flingLimit &&
				   scrollX[zoomLevel] <= flingLimit &&
				   scrollX[zoomLevel] >= -flingLimit) &&
				   (!lat.equals(latitudes[zoomLevel]) || !lng.equals(longitudes[zoomLevel]))) {
					mapItems = null;
					mapItems = loadMapItems("", lat, lng, defaultZoom, mx, my, zoomLevels[zoomLevel]);
				}
			} else if(action == 5) {
				// Without places there is nothing to open. These resets are done here because the
				// early return skips the resets at the end of run.
				if(mapItems == null) {
					AppContext.display.show(this);
					LoadingScreen.stopPending = false;
					action = 0;
				}
				if(mapItems == null)
					return;
				if(selectedItem >= 0 && selectedItem < mapItems.size()) {
					currentItem = (ArchiveItem)mapItems.get(selectedItem);
					// A demo place without an active license stops here unless requireLicense
					// returns true.
					if(currentItem.url.equals("demo") && (AppContext.licenseKey.length() <= 0 || !AppContext.licenseActivated) && !AppContext.mainForm.requireLicense()) {
						LoadingScreen.stopPending = false;
						mode = 0;
						action = 0;
						return;
					}
					// A place with an empty type opens its article. The main screen's scroll is
					// set to the place, because scrollX = mapX and scrollY = -mapY put its marker
					// at centerX, centerY on return.
					if(currentItem.type.equals("")) {
						mapInfoForm = new ArticleForm2("Mapiteminfo");
						Vector detailList = new Vector();
						ItemDetail detail = new ItemDetail();

						AppContext.log("show data "+currentItem.id);
						detail.id = currentItem.id;
						detail.title = currentItem.channel;
						detail.info = currentItem.info;
						detail.content = currentItem.content;
						detail.title = currentItem.channel;
						detail.time = currentItem.postDate;
						detail.url = currentItem.url;
						detail.images = currentItem.images;
						AppContext.mainScreen.scrollX[AppContext.mainScreen.zoomLevel] = currentItem.mapX;
						AppContext.mainScreen.scrollY[AppContext.mainScreen.zoomLevel] = -currentItem.mapY;
						detailList.add(detail);
						ArticleForm2.returnScreen = AppContext.mainScreen;
						mapInfoForm.showArticle(detailList, detail.info);
					} else if(currentItem.type.startsWith("mapfolder")) {
						TransitionHandler.phase = TransitionHandler.modeGrow;
						AppContext.log("open map "+currentItem.type);
						try {
							slotImages[zoomLevel] = null;
							currentMap = null;
							AppContext.log("MapDispay Run/mosbase/data/" + currentItem.url.toLowerCase() + ".jpg");
							slotImages[zoomLevel] = BitmapImage.load("/mosbase/data/" + currentItem.url.toLowerCase() + ".jpg");
							// The folder name is the text after the first colon of the type.
							mapFolder = currentItem.type.substring(currentItem.type.indexOf(":") + 1);
							mapPicture = null;

							tileGrid = new BitmapImage[50][50];
							AppContext.log("open map "+currentItem.channel + " mapfloder "+ mapFolder + " defaultMapWidth "+mapWidth + " defaultMapHeight "+mapHeight+" structmap.content "+currentItem.content );

							// content has the form "width:height@x:y"
							String content = currentItem.content.substring(0, currentItem.content.indexOf("@"));
							String position = currentItem.content.substring(currentItem.content.indexOf("@") + 1, currentItem.content.length());
							mapWidth = Integer.parseInt(content.substring(0, content.indexOf(":")));
							mapHeight = Integer.parseInt(content.substring(content.indexOf(":") + 1, content.length()));

							AppContext.log("structmap.content "+ currentItem.content);

							// The main map's scroll is saved here so Back can put it back.
							savedX = scrollX[zoomLevel];
							savedY = scrollY[zoomLevel];
							scrollX[zoomLevel] = Integer.parseInt(position.substring(0, position.indexOf(":")));
							scrollY[zoomLevel] = -Integer.parseInt(position.substring(position.indexOf(":") + 1, position.length()));
							baseX[zoomLevel] = -(mapWidth - AppContext.display.getWidth()) / 2;
							baseY[zoomLevel] = -(mapHeight - AppContext.display.getHeight()) / 2;
							// Recomputes the selection at the centre for the new position.
							AppContext.mainScreen.selectedItem = AppContext.mainScreen.hitTestItem(AppContext.mainScreen.mapItems);
							AppContext.log("open map "+currentItem.channel + " mapfloder "+ mapFolder + " defaultMapWidth "+mapWidth+ " defaultMapHeight "+mapHeight+  " mx[zlevel] : "+scrollX[zoomLevel]+ " my[zlevel] : "+scrollY[zoomLevel]);
						} catch(Exception ex) {
							ex.printStackTrace();
						}
						resetLists();
						addCommand(AppContext.homeCommand);
						addCommand(AppContext.backCommand);
						AppContext.display.show(this);
						mapItems = null;
						// The sub-map's places come from a raw resource named after the view mode
						// and the place's url, such as view_<url>.
						mapItems = loadMapFromRaw("/mosbase/data/info/"+viewMode+"_"+currentItem.url.toLowerCase() + ".png");
						AppContext.log("MapDispay Run/mosbase/data/" + viewMode + "/" + currentItem.url.toLowerCase() + ".png");

					} else if(currentItem.type.startsWith("map")) {
						TransitionHandler.phase = TransitionHandler.modeGrow;
						AppContext.log("open map "+currentItem.channel);
						try {
							slotImages[zoomLevel] = null;
							currentMap = null;
							String mapName = currentItem.type.substring(currentItem.type.indexOf(":") + 1);

							tileGrid = new BitmapImage[50][50];
							AppContext.log("MapDispay Run/mosbase/data/" + mapName.toLowerCase() + ".jpg");
							slotImages[zoomLevel] = BitmapImage.load("/mosbase/data/" + mapName.toLowerCase() + ".jpg");
							currentMap = slotImages[zoomLevel];
							mapPicture = currentMap;

							AppContext.log("open map "+currentItem.channel + " mapfloder "+ mapFolder + " defaultMapWidth "+mapWidth+ " defaultMapHeight "+mapHeight+" structmap.content "+currentItem.content );
							currentItem.content.substring(0, currentItem.content.indexOf("@"));
							String position = currentItem.content.substring(currentItem.content.indexOf("@") + 1, currentItem.content.length());
							mapWidth = 900;
							mapHeight = 800;
							baseX[zoomLevel] = -(mapWidth - AppContext.display.getWidth()) / 2;
							baseY[zoomLevel] = -(mapHeight - AppContext.display.getHeight()) / 2;
							AppContext.log("structmap.content "+ currentItem.content);

							savedX = scrollX[zoomLevel];
							savedY = scrollY[zoomLevel];
							scrollX[zoomLevel] = Integer.parseInt(position.substring(0, position.indexOf(":")));
							scrollY[zoomLevel] = -Integer.parseInt(position.substring(position.indexOf(":") + 1, position.length()));
							AppContext.mainScreen.selectedItem = AppContext.mainScreen.hitTestItem(AppContext.mainScreen.mapItems);
						} catch(Exception ignored) {
						}
						resetLists();
						addCommand(AppContext.homeCommand);
						addCommand(AppContext.backCommand);
						AppContext.display.show(this);
						mapItems = null;
						mapItems = loadMapFromRaw("/mosbase/data/info/"+viewMode+"_"+currentItem.url.toLowerCase() + ".png");
					} else if(currentItem.type.equals("bbs")) {
						// Uses the cached first forum list when it has entries and loads it
						// otherwise.
						Vector forumList = AppContext.forumLists[0];
						int forumId = AppContext.forumIds[0];
						ForumListForm forumForm = new ForumListForm();
						if(forumList == null)
							forumList = new Vector();
						if(forumList.size() < 1 || forumList == null) {
							AppContext.log("ResourceBase.cd.getForumList ");
							forumList = AppContext.dataSource.loadForums(AppContext.sectionSize, 1, 1, Integer.toString(forumId));
						}
						if(thread != Thread.currentThread())
							return;
						// The forum view opens only if the loading screen is still current, so a
						// job the user has left does not take over the screen.
						if(AppContext.loadingScreen == AppContext.display.getCurrent()) {
							AppContext.currentForumList = forumList;

							ForumEntry firstForum = (ForumEntry)AppContext.currentForumList.get(0);
							ForumListForm.reset();
							AppContext.forumLists[0] = forumList;
							forumForm.showForum(AppContext.currentForumList, AppContext.translate("Forum"));
						}
					} else {
						AppContext.log("type "+currentItem.type);
						if(loadEnabled) {
							// Any other type requests more places from the server, with the type
							// as the request's type, and adds them to the ones shown.
							mapItems = loadMapItems(currentItem.type, lat, lng, defaultZoom, mx, my, zoomLevels[zoomLevel]);
						}
					}
				}
			} else if(action == 3) {
				if(loadEnabled) {
					mapItems = null;
					mapItems = loadMapFromRaw("/mosbase/data/info/main.png");
				}
			} else if(action == 6) {
				TransitionHandler.phase = TransitionHandler.modeGrow;
				try {
					// Back goes to the main map: main image, size, tiles and the scroll saved when
					// the sub-map opened.
					slotImages[zoomLevel] = mainImage;
					currentMap = slotImages[zoomLevel];
					mapPicture = null;
					tileGrid = new BitmapImage[50][50];
					mapWidth = 900;
					mapHeight = 800;
					baseX[zoomLevel] = -(mapWidth - AppContext.display.getWidth()) / 2;
					baseY[zoomLevel] = -(mapHeight - AppContext.display.getHeight()) / 2;
					AppContext.mainScreen.scrollX[AppContext.mainScreen.zoomLevel] = savedX;
					AppContext.mainScreen.scrollY[AppContext.mainScreen.zoomLevel] = savedY;
					AppContext.mainScreen.selectedItem = AppContext.mainScreen.hitTestItem(AppContext.mainScreen.mapItems);
					AppContext.display.show(this);
				} catch(Exception ignored) {
				}
				resetLists();
				addCommand(AppContext.menuCommand);
				addCommand(AppContext.mainMapCommand);
				addMapCommands();
				// shown again, so the options menu takes the main map's commands
				AppContext.display.show(this);
				// The view mode decides which main place list comes back.
				if(viewMode.equals("view")) {
					mapItems = loadMapFromRaw("/mosbase/data/info/main.png");
				} else {
					mapItems = loadMapFromRaw("/mosbase/data/info/main2.png");
				}
			} else if(action == 7) {
				TransitionHandler.phase = TransitionHandler.modeGrow;
				FeedArchiveForm archive = new FeedArchiveForm();
				// The list and album views get the current places and use the title text as their
				// heading.
				AppContext.currentArchive = mapItems;
				FeedArchiveForm.resetState();
				archive.showArchive(mapItems, message);
			} else if(action == 8) {
				ArticleForm articles = new ArticleForm();
				AppContext.currentArchive = mapItems;
				articles.showArticles(mapItems, message);
			} else if(action == 11) {
				AppContext.mainForm.openChannel(0, AppContext.channelModes[0], thread);
			}
		} catch(Exception loadError) {
			// Any failure in a job shows a message that returns to the map.
			TextPageView alert = new TextPageView("Login", "::01 " + AppContext.translate("Loading data problem : "+loadError.getMessage()), null, StyleKind.STYLE_C);
			alert.setPendingScreen(this);
			AppContext.display.show(alert);
		}
		try {
			// Rebuilds the minimap from the current level's slot and shows it again.
			miniMap = HudRenderer.scaleImage(slotImages[zoomLevel], 50, 50);
			overlayReady = true;
		} catch(Exception scaleError) {
			TextPageView alert = new TextPageView("Login", "::01 " + AppContext.translate("Loading data problem : "+scaleError.getMessage()), null, StyleKind.STYLE_C);
			alert.setPendingScreen(this);
			AppContext.display.show(alert);
		}
		// back to the map only from its own wait: a load started since (a list's Refresh) owns it
		if(AppContext.loadingScreen == AppContext.display.getCurrent() && LoadingScreen.returnScreen == this)
			AppContext.display.show(this);
		// Clears the job state so fire can start a new job and the map draws in normal mode.
		LoadingScreen.stopPending = false;
		mode = 0;
		action = 0;
	}
}
