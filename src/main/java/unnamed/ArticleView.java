/*
 * Lays out one or more posts as an ArticleTextView canvas and carries out the commands chosen on
 * it. showArticle builds the canvas. It breaks each post body into text and image-URL entries with
 * splitImages, cuts long text with splitLongItems, and groups the entries into weighted pages with
 * paginate. It then adds the items of the requested page and, when showPictures is set, swaps
 * image placeholders for pictures fetched through loadImage and its cache. handleAction matches
 * the chosen command's title and does simple screen switches itself. For other commands it sets
 * action and starts a new worker thread, whose run shows the loading screen and performs that
 * action, often by calling showArticle again. The fields mode, currentPage, pageCount, posts,
 * bodies, bodyOffset, article and contentCanvas are shared by these paths, so showArticle must run
 * before paging, picture toggling, clipping or forwarding read them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import mosbase.GameBase;

/**
 * Commands reach this class through handleAction, and run executes the chosen action on a worker
 * thread; each command that needs work starts its own thread.
 */
public class ArticleView extends Screen implements CommandListener, Runnable {

	/**
	 * Static and shared by every instance; the back action shows it in settings mode and in every
	 * mode other than chapter and reply.
	 */
	public static Screen backScreen;

	/**
	 * Static, so the choice holds for every article view. When true, image entries get a loading
	 * placeholder and are then replaced with fetched pictures; the show and hide actions flip it
	 * and redraw.
	 */
	static boolean showPictures = true;

	/**
	 * The icons are static and loaded once, by the first instance whose initialize finds
	 * iconSubject still null.
	 */
	static BitmapImage iconSubject = null;

	static BitmapImage iconEmail = null;

	static BitmapImage iconComment = null;

	static BitmapImage iconExtra = null;

	/**
	 * Reference to the latest worker started by handleAction; a new command replaces it without
	 * waiting for the previous thread.
	 */
	Thread worker;

	/**
	 * Replaced by every showArticle call; showPictures compares its own copy against this field to
	 * tell when a newer canvas has taken over.
	 */
	ArticleTextView contentCanvas;

	/**
	 * Pages from paginate: each row is one page, each entry a text piece or an image URL. During
	 * the picture pass it is set to each recorded post's pages in turn.
	 */
	String[][] contentPages;

	/**
	 * Values for mode; the shown branches test reply, compose, chapter and settings, and a new
	 * view starts in view mode.
	 */
	public int STATE_IDLE = 0;

	public int STATE_VIEW = 1;

	public int STATE_LIST = 2;

	public int STATE_COMPOSE = 3;

	public int STATE_REPLY = 4;

	public int STATE_BACK = 5;

	public int STATE_CHAPTER = 6;

	public int STATE_SETTINGS = 7;

	/**
	 * Values for action, set by handleAction just before a worker starts and read by run to pick
	 * its branch.
	 */
	public int ACTION_NEXT_PAGE = 2;

	public int ACTION_PREV_PAGE = 3;

	public int ACTION_RESERVED = 4;

	public int ACTION_SHOW_PICS = 5;

	public int ACTION_HIDE_PICS = 6;

	public int ACTION_SEND_EMAIL = 7;

	public int ACTION_VIEW_SOURCE = 8;

	public int ACTION_CLIP = 9;

	public int ACTION_UNCLIP = 10;

	public int ACTION_BACK = 11;

	public int ACTION_SEND_REPLY = 12;

	public int ACTION_SUBMIT_COMMENT = 13;

	/**
	 * Set by each showArticle call to the mode it is given, so paging and redraws keep the current
	 * mode.
	 */
	int mode = this.STATE_VIEW;

	int action = this.ACTION_NEXT_PAGE;

	/**
	 * Used twice: splitLongItems cuts text into pieces of at most this many characters, and
	 * paginate closes a page once its weight goes above it.
	 */
	int pageCharLimit = 500;

	String[] labels = new String[100];

	int[] tempIds = new int[100];

	/**
	 * Parallel to fieldValues: both come from splitting the header sections on "[mj]", and entry i
	 * of one pairs with entry i of the other.
	 */
	String[] fieldNames = null;

	String[] fieldValues = null;

	/**
	 * Text of the first "[name]" section of a post, or null when the post has none; contentValue
	 * holds the first "[value]" section in the same way.
	 */
	String contentName = "";

	String contentValue = "";

	/**
	 * Maximum number of pictures kept in imageCache; when it is full, loadImage removes one entry
	 * before adding a new one.
	 */
	int cacheSize = 5;

	/**
	 * Maps an image URL to its loaded picture; it is created in initialize and shared by every
	 * page this view shows.
	 */
	Hashtable imageCache = null;

	/**
	 * Key passed to the last showArticle call; paging and picture toggling pass it again so the
	 * redrawn canvas uses the same key.
	 */
	String articleKey = "";

	String clipTarget = "";

	/**
	 * Id of the last post laid out by showArticle; forwarding, clipping and unclipping send this
	 * id.
	 */
	String articleId = "";

	/**
	 * One-based page shown now; showArticle raises values below 1 to 1, and nextPage keeps it at
	 * or under pageCount.
	 */
	int currentPage = 1;

	/**
	 * Number of pages of the longest post laid out so far; paginate resets it for each body and
	 * showArticle keeps the maximum.
	 */
	int pageCount = 1;

	/**
	 * Forum address and topic stored by showReplyArticle; the reply action posts to them and
	 * refetches replies from them.
	 */
	String replyAddress = "";

	String replyTopic = "";

	/**
	 * Pictures are requested at four fifths of the display width; on a 240-pixel screen that is
	 * 960 / 5 = 192.
	 */
	int thumbSize = AppContext.display.getWidth() * 4 / 5;

	/**
	 * The last post laid out. splitImages reads its images, and the picture toggles, the comment
	 * refresh and the yes action all work on this post alone.
	 */
	Article article = new Article();

	/** The posts shown; paging shows the next page of each. */
	Vector posts = new Vector();

	/** Per post shown: where its body starts on the canvas, and its pages. */
	Vector bodies = new Vector();

	/** Where the body whose pictures showPictures loads starts on the canvas. */
	int bodyOffset = 3;

	/**
	 * True when the current post's content has at least one complete "[name]" section, which
	 * selects the field layout instead of the plain body layout.
	 */
	boolean hasHeader = false;

	/**
	 * Forward form with from, to, subject and message fields. The email label shows it, and the
	 * send label in any mode other than reply forwards its values.
	 */
	Command forwardMenu = new Command("Forward Article");

	TwoLineItem fromField = new TwoLineItem("From email", "", 50,
			0);

	TwoLineItem toField = new TwoLineItem("To email", "", 50,
			0);

	TwoLineItem messageField = new TwoLineItem("Leave message", "", 50,
			0);

	TwoLineItem subjectField = new TwoLineItem("Subject", "", 50,
			0);

	Command replyMenu = new Command(AppContext.translate("Reply post"));

	TwoLineItem subjectInput = new TwoLineItem(AppContext.translate("Subject"), "", 50,
			0);

	TwoLineItem contentInput = new TwoLineItem(AppContext.translate("Content"), "", 50,
			0);

	/**
	 * A single field shared by the reply menu and by the comment box added under each post, so all
	 * of them show and edit the same text.
	 */
	TwoLineItem commentInput = new TwoLineItem(AppContext.translate("Comment"), "", 200,
			0);

	/**
	 * initialize catches and prints its own exceptions, so a failing icon load or menu setup still
	 * leaves a constructed view.
	 */
	public ArticleView() {
		try {
			this.initialize();
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the shared icons, fills the forward and reply forms with their fields and commands,
	 * and creates the picture cache. Both forms report back to this view.
	 */
	private void initialize() {
		try {

			if (iconSubject == null) {

				iconSubject = BitmapImage.load("/mosbase/res/i01.png");
				iconEmail = BitmapImage.load("/mosbase/res/i03.png");
				iconComment = BitmapImage.load("/mosbase/res/i04.png");
			}

			this.forwardMenu.addInputItem(this.fromField, iconEmail);
			this.forwardMenu.addInputItem(this.toField, iconEmail);
			this.forwardMenu.addInputItem(this.subjectField, iconSubject);
			this.forwardMenu.addInputItem(this.messageField, iconComment);

			this.forwardMenu.addCommand(AppContext.okCommand);
			this.forwardMenu.addCommand(AppContext.backCommand);

			this.forwardMenu.setListener(this);

			// The reply menu carries only commentInput, which is where the reply action reads its
			// text.
			this.replyMenu.addInputItem(this.commentInput, iconComment);

			this.replyMenu.addCommand(AppContext.sendCommand);
			this.replyMenu.addCommand(AppContext.backCommand);

			this.replyMenu.setListener(this);

			// The cache is created last, so an exception thrown before this line leaves imageCache
			// unset.
			this.imageCache = new Hashtable(this.cacheSize);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the cached picture for the URL, or fetches it at thumbSize through the data source.
	 * A failed fetch gives the pic_fail image, which is not cached, so the next request for the
	 * same URL fetches again.
	 */
	public BitmapImage loadImage(String loadImageUrl) {

		AppContext.log(loadImageUrl);
		BitmapImage itemImage = (BitmapImage) this.imageCache.get(loadImageUrl);
		AppContext.log(loadImageUrl);
		String lastKey;
		if (itemImage == null) {
			AppContext.log("get image");
			// Reply views and other views fetch alike, at thumbSize.
			if (this.mode == this.STATE_REPLY) {
				itemImage = AppContext.dataSource.loadImage(this.thumbSize, loadImageUrl);
			}
			else {
				itemImage = AppContext.dataSource.loadImage(this.thumbSize, loadImageUrl);
			}

			try {
				if (itemImage == null) {
					itemImage = BitmapImage.load("/mosbase/res/pic_fail.png");
				}
				else {

					AppContext.log("get image");

					// While the cache is under cacheSize, the picture is simply added.
					if (this.imageCache.size() < this.cacheSize) {
						this.imageCache.put(loadImageUrl, itemImage);
					}
					else {

						// Evict one cached image to make room
						lastKey = "";
						// Hashtable enumeration order follows its hashing, so the entry removed is
						// whichever key the enumeration returns last, not necessarily the oldest.
						Enumeration imageKeys = this.imageCache.keys();

						while (imageKeys.hasMoreElements()) {
							lastKey = (String) imageKeys.nextElement();
						}
						this.imageCache.remove(lastKey);
						this.imageCache.put(loadImageUrl, itemImage);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return itemImage;
	}

	/**
	 * Shows the next page of every post currently shown. showArticle stores the list it receives
	 * in posts, so the copy made here becomes the new posts. With pageCount 3 and currentPage 3,
	 * the page goes to 4, is set back to 3, and page 3 is redrawn.
	 */
	public void nextPage() {

		// Stepping past the last page stays on the last page and marks the transition done.
		this.currentPage++;
		if (this.currentPage > this.pageCount) {
			this.currentPage = this.pageCount;
			TransitionHandler.phase = TransitionHandler.modeDone;
		}

		Vector nextList = new Vector();
		nextList.addAll(this.posts);

		this.showArticle(nextList, this.articleKey, this.mode,
							this.currentPage);
	}

	/**
	 * Shows the first page in the current mode.
	 */
	public void showArticle(Vector replyList, String replyKey) {
		this.showArticle(replyList, replyKey, this.mode, 1);
	}

	/**
	 * Builds a new canvas for the given posts at page reqPage and shows it. Each post gets its
	 * name and time lines, then either its header fields or the items of its body page. A spacer,
	 * the comment box and a comment link follow each post. When showPictures is set, image
	 * placeholders are replaced afterwards on the calling thread, so a worker that calls this
	 * stays busy until the pictures have loaded or loading stops.
	 */
	public void showArticle(Vector replyList, String replyKey, int reqMode,
			int reqPage) {

		this.mode = reqMode;
		this.contentCanvas = new ArticleTextView(replyKey);

		this.articleKey = replyKey;

		// Only the lower bound is enforced here; a page above a post's page count makes the row
		// lookup below throw for that post.
		if (reqPage < 1) {
			reqPage = 1;
		}
		this.currentPage = reqPage;

		Article listItem = new Article();
		// The page count is that of the longest post.
		int pages = 1;
		this.bodies = new Vector();

		if (replyList != null) {

			int articleCount = replyList.size();
			this.posts = replyList;

			for (int loopIndex = 0; loopIndex < articleCount; loopIndex++) {

				try {

					// Setting article before splitImages runs makes "[image]" markers take their
					// URLs from this post's own images.
					listItem = (Article) replyList.get(loopIndex);

					this.article = listItem;

					this.articleId = listItem.id;

					// splitText keeps only text between two markers: "[name]A[name]" gives ["A"],
					// and a single marker gives null, which makes this a plain post.
					String[] nameArray = this
							.splitText(listItem.content, "[name]");

					this.contentName = null;
					this.hasHeader = false;

					if (nameArray != null) {
						this.contentName = nameArray[0];
					}

					if (this.contentName != null) {
						// Found heading.
						this.hasHeader = true;
					}

					if (this.hasHeader) {

						String[] valueArray = this
								.splitText(listItem.content, "[value]");

						this.contentValue = null;

						if (valueArray != null) {
							this.contentValue = valueArray[0];
						}

						// Names and values must each be wrapped in "[mj]" markers.
						// "[mj]title[mj]image[mj]" gives ["title", "image"], while "a[mj]b" gives
						// null.
						this.fieldNames = this
								.splitText(this.contentName, "[mj]");
						this.fieldValues = this.splitText(this.contentValue,
								"[mj]");

						// Without an author the line reads "By : -----" instead of "Name : " and
						// the author.
						this.contentCanvas
								.addTextItem(listItem.author != null ? AppContext
										.translate("Name : ") + listItem.author : AppContext
										.translate("By : ")
										+ "-----", AppContext.font,
										ArticleTextView.STYLE_LINK);

						this.contentCanvas
								.addTextItem(
										listItem.time != null ? AppContext
												.translate("Time : ")
												+ listItem.time : AppContext
												.translate("Time : ")
												+ "--/--/--",
										AppContext.font, ArticleTextView.STYLE_LINK);

						// Each field is tested against these cases in order. An "itemtitle" value
						// adds a spacer and the name as plain text. An "image" name adds one
						// placeholder. "buyinfo" and "bidinfo" add nothing. A value without
						// "[image]" adds the name and value as link text. A value with images is
						// paginated like a body and its current page is added.
						for (int headerIndex = 0; headerIndex < this.fieldNames.length; headerIndex++) {

							if (this.fieldValues[headerIndex]
									.equals("itemtitle")) {
								this.contentCanvas.addTextItem("  ",
										AppContext.font,
										ArticleTextView.STYLE_PLAIN);
								this.contentCanvas
										.addTextItem(
												this.fieldNames[headerIndex],
												AppContext.font,
												ArticleTextView.STYLE_PLAIN);
							} else if (this.fieldNames[headerIndex]
									.equals("image")) {

								// Header placeholders are not recorded in bodies, so the picture
								// pass after display leaves them as loaded here.
								if (showPictures) {

									BitmapImage tempImage = BitmapImage
											.load("/mosbase/res/pic_load.png");
									ImageItem pictureItem = new ImageItem("",
											tempImage, 0,
											"/mosbase/res/pic_load.png");
									this.contentCanvas.addLinkItem(pictureItem);
								} else {

									BitmapImage tempImage = BitmapImage
											.load("/mosbase/res/pic.png");
									ImageItem pictureItem = new ImageItem("",
											tempImage, 0,
											"/mosbase/res/pic.png");
									this.contentCanvas.addLinkItem(pictureItem);
								}
							} else if (this.fieldNames[headerIndex]
									.equals("buyinfo")) {

							} else if (this.fieldNames[headerIndex]
									.equals("bidinfo")) {

							} else if (this.fieldValues[headerIndex]
									.indexOf("[image]") < 0) {
								BitmapImage tempImage = MapDisplay.textBackground;
								this.contentCanvas.addTextItemWithImage(
										this.fieldNames[headerIndex],
										AppContext.font,
										ArticleTextView.STYLE_LINK, tempImage);
								this.contentCanvas.addTextItem(
										this.fieldValues[headerIndex],
										AppContext.font,
										ArticleTextView.STYLE_LINK);

							} else {

								BitmapImage labelImage = MapDisplay.textBackground;
								this.contentCanvas.addTextItemWithImage(
										this.fieldNames[headerIndex],
										AppContext.font,
										ArticleTextView.STYLE_LINK, labelImage);

								this.contentPages = this
										.paginate(this
												.splitLongItems(this
														.splitImages(this.fieldValues[headerIndex])));
								// pages and pageCount keep the larger of the running maximum and
								// this value's page count.
								pages = this.pageCount = Math.max(pages, this.pageCount);

								// One canvas item is added per non-null page entry, in page order.
								for (int valueIndex = 0; valueIndex < this.contentPages[reqPage - 1].length; valueIndex++) {

									AppContext.log("arr2Content  "
											+ this.contentPages[reqPage - 1][valueIndex]);

									try {
										if (this.contentPages[reqPage - 1][valueIndex] != null) {
											if (this
													.isUrl(this.contentPages[reqPage - 1][valueIndex])) {
												if (AppContext
														.isImageUrl(this.contentPages[reqPage - 1][valueIndex])) {
													if (showPictures) {

														BitmapImage tempImage = BitmapImage.load("/mosbase/res/pic_load.png");
														ImageItem pictureItem = new ImageItem(
																"",
																tempImage,
																0,
																this.contentPages[reqPage - 1][valueIndex]);
														this.contentCanvas
																.addLinkItem(pictureItem);
													} else {

														BitmapImage tempImage = BitmapImage.load("/mosbase/res/pic_load.png");
														ImageItem pictureItem = new ImageItem(
																"",
																tempImage,
																0,
																this.contentPages[reqPage - 1][valueIndex]);
														this.contentCanvas
																.addLinkItem(pictureItem);
													}
												}

												else {

													BitmapImage tempImage = BitmapImage
															.load("/mosbase/res/i06.png");
													ImageItem pictureItem = new ImageItem(
															"",
															tempImage,
															0,
															this.contentPages[reqPage - 1][valueIndex]);
													this.contentCanvas
															.addLinkItem(pictureItem);
												}
											}

											else {
												this.contentCanvas
														.addTextItem(
																this.contentPages[reqPage - 1][valueIndex],
																AppContext.font,
																ArticleTextView.STYLE_PLAIN);
											}
										}
									} catch (Exception ex) {
									}
								}
							}
						}
					} else {

						// A post without header fields: name and time lines, then a separator and
						// the body page, or a "no content" notice when the body is null.
						AppContext.log("ArticleForm " + this.articleId);

						this.contentCanvas
								.addTextItem(listItem.author != null ? AppContext
										.translate("Name : ") + listItem.author : AppContext
										.translate("By : ")
										+ "-----", AppContext.font,
										ArticleTextView.STYLE_LINK);

						this.contentCanvas
								.addTextItem(
										listItem.time != null ? AppContext
												.translate("Time : ")
												+ listItem.time : AppContext
												.translate("Time : ")
												+ "--/--/--",
										AppContext.font, ArticleTextView.STYLE_LINK);

						if (listItem.content != null) {

							// The body's first item comes right after this separator, which is why
							// the item count read below marks where its page begins.
							this.contentCanvas.addSeparator(0, AppContext.display.getWidth(), 3);

							this.contentPages = this.paginate(this
									.splitLongItems(this.splitImages(listItem.content)));
							pages = this.pageCount = Math.max(pages, this.pageCount);
							// Records the canvas index where this body starts, together with its
							// pages, for the picture pass. For the first post that index is 3,
							// after the name, time and separator items. If that post's page adds
							// four items, plus the spacer, comment box and link, the second post's
							// body starts at 13.
							this.bodies.add(new Object[] {Integer.valueOf(this.contentCanvas.itemList.size()), this.contentPages});

							// For a post with fewer pages than reqPage the row lookup throws, the
							// outer catch prints it, and this post shows only its name, time and
							// separator on this page.
							for (int bodyIndex = 0; bodyIndex < this.contentPages[reqPage - 1].length; bodyIndex++) {

								try {
									// An empty body paginates to one page holding a single null
									// entry, so nothing is added for it.
									if (this.contentPages[reqPage - 1][bodyIndex] != null) {
										if (this
												.isUrl(this.contentPages[reqPage - 1][bodyIndex])) {
											if (AppContext
													.isImageUrl(this.contentPages[reqPage - 1][bodyIndex])) {
												if (showPictures) {
													BitmapImage tempImage = BitmapImage
															.load("/mosbase/res/pic_load.png");
													ImageItem pictureItem = new ImageItem(
															"",
															tempImage,
															0,
															this.contentPages[reqPage - 1][bodyIndex]);
													this.contentCanvas
															.addLinkItem(pictureItem);
												} else {
													BitmapImage tempImage = BitmapImage
															.load("/mosbase/res/pic.png");
													ImageItem pictureItem = new ImageItem(
															"",
															tempImage,
															0,
															this.contentPages[reqPage - 1][bodyIndex]);
													this.contentCanvas
															.addLinkItem(pictureItem);
												}
											}

											else {
												BitmapImage tempImage = BitmapImage
														.load("/mosbase/res/i06.png");
												ImageItem pictureItem = new ImageItem(
														"",
														tempImage,
														0,
														this.contentPages[reqPage - 1][bodyIndex]);
												this.contentCanvas
														.addLinkItem(pictureItem);
											}
										} else {
											this.contentCanvas
													.addTextItem(
															this.contentPages[reqPage - 1][bodyIndex],
															AppContext.font,
															ArticleTextView.STYLE_PLAIN);
										}
									}
								} catch (Exception ex) {
								}
							}

						} else {
							// A null body shows a zero word count, a separator and a "no content"
							// title, and adds nothing to bodies, so the picture pass skips this
							// post.
							this.contentCanvas.addTextItem(AppContext
									.translate("Words : ") + "0"
									+ AppContext.translate(" words"), AppContext.font,
									ArticleTextView.STYLE_LINK);
							this.contentCanvas.addSeparator(0,
									AppContext.display.getWidth(),
									3);
							this.contentCanvas.addTitleItem(AppContext
									.translate("no content"));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					// Every post ends with a spacer, the shared comment box and a link item whose
					// target is "comment".
					this.contentCanvas.addTextItem("  ", AppContext.font,
							ArticleTextView.STYLE_PLAIN);

					this.contentCanvas.addTextFieldItem(this.commentInput, iconSubject);

					BitmapImage tempImage = BitmapImage.load("/mosbase/res/source.png");
					ImageItem pictureItem = new ImageItem("", tempImage, 1,
							"comment");
					this.contentCanvas.addLinkItem(pictureItem);

					// Called once per post; the last call sets the numbers shown, using the
					// largest page count found so far.
					this.contentCanvas.setPageNumbers(this.currentPage,
							this.pageCount);

				} catch (Exception ex) {
				}
			}

		} else {

			// A null list shows only a "no content" title; listItem is then the new Article
			// created above.
			this.contentCanvas.addTitleItem(AppContext.translate("no content"));
		}

		this.contentCanvas.addCommand(AppContext.backCommand);

		
		// Reply views offer a reply command, and every other mode offers forwarding.
		if (this.mode == this.STATE_REPLY) {
			this.contentCanvas.addCommand(AppContext.replyCommand);

		} else {

			this.contentCanvas.addCommand(AppContext.forwardCommand);

			if (listItem.status.equals("")) {

			}
		}

		this.contentCanvas.setListener(this);

		// Both branches show the canvas; only the picture branch goes on to load pictures.
		if (showPictures) {
			AppContext.display.show(this.contentCanvas);
			AppContext.log("isShowPic  " + this.currentPage);
			// Each post's pictures replace the placeholders in its own body.
			// A later page (a newer canvas) ends them: its own worker loads its pictures.
			ArticleTextView shown = this.contentCanvas;
			for (int post = 0; post < this.bodies.size() && shown == this.contentCanvas; post++) {
				Object[] body = (Object[]) this.bodies.get(post);
				// showPictures reads the body start and pages from fields, so both are set before
				// each call; afterwards contentPages holds the pages of the last recorded post.
				this.bodyOffset = ((Integer) body[0]).intValue();
				this.contentPages = (String[][]) body[1];
				this.showPictures(this.contentPages, this.currentPage);
			}
		} else {
			AppContext.display.show(this.contentCanvas);
		}
	}

	/**
	 * Stores the forum address and topic that the reply action posts to and refreshes from, then
	 * shows the posts as usual.
	 */
	public void showReplyArticle(Vector replyList, String replyKey,
			int replyMode, int replyPage, String forumAddress, String topic) {
		this.replyAddress = forumAddress;
		this.replyTopic = topic;
		this.showArticle(replyList, replyKey, replyMode, replyPage);
	}

	/**
	 * Every check below is a separate if on the command's title. Screen switches happen directly
	 * on this thread, while sending, clipping, paging, picture toggling and comment submission set
	 * action and start a worker. Comment, reply and clip first require a login on this thread and
	 * stop when it is refused.
	 */
	@Override
	public void handleAction(MenuEntry command, EventQueue actionEvent) {

		AppContext.log("label " + command.getTitle());
		if ("comment".equals(command.getTitle())) {
			// Without a login the command is ignored and no worker starts.
			if (!AppContext.mainForm.requireLogin()) {
				return;
			}
			System.out.println("comment");
			action = ACTION_SUBMIT_COMMENT;
			worker = new Thread(this);
			worker.start();

		}

		// The menu label returns to the main screen and clears MapDisplay.active.
		if (AppContext.commandLabels[AppContext.LABEL_MENU].equals(command.getTitle())) {
			AppContext.display.show(AppContext.mainScreen);
			MapDisplay.active = false;
		}

		if (AppContext.commandLabels[AppContext.LABEL_MENU].equals(command.getTitle())) {
			AppContext.display.show(AppContext.mainScreen);
			MapDisplay.active = false;
		}

		// The Back label goes back to the previous screen through ACTION_BACK.
		if (AppContext.commandLabels[AppContext.LABEL_BACK].equals(command.getTitle())) {
			// The slide phase is set here, before the worker starts, and run also starts the slide
			// from the right.
			TransitionHandler.phase = TransitionHandler.modeSlideFromRight;

			this.action = this.ACTION_BACK;
			this.worker = new Thread(this);
			this.worker.start();
		}

		// The same send label serves both forms: in reply mode it posts the reply, in any other
		// mode it forwards the article by email.
		if (AppContext.commandLabels[AppContext.LABEL_SEND].equals(command.getTitle())) {
			AppContext.log("label CHOICE_SEND");
			if (this.mode == this.STATE_REPLY) {

				AppContext.log("label USER_ACTION_REPLY");
				this.action = this.ACTION_SEND_REPLY;
				this.worker = new Thread(this);
				this.worker.start();
			} else {
				this.action = this.ACTION_SEND_EMAIL;
				this.worker = new Thread(this);
				this.worker.start();
			}
		}

		// Only shows the forward form; nothing is sent until its send command arrives.
		if (AppContext.commandLabels[AppContext.LABEL_EMAIL].equals(command.getTitle())) {
			AppContext.display.show(this.forwardMenu);

		}

		// Reply is honoured only in reply mode, and only after a successful login check.
		if (this.mode == this.STATE_REPLY
				&& AppContext.commandLabels[AppContext.LABEL_REPLY].equals(command.getTitle())) {
			if (!AppContext.mainForm.requireLogin()) {
				return;
			}
			this.mode = this.STATE_REPLY;
			AppContext.display.show(this.replyMenu);
		}

		if (this.mode != this.STATE_COMPOSE && this.mode != this.STATE_REPLY) {
			if (AppContext.commandLabels[AppContext.LABEL_CLIP].equals(command.getTitle())) {
				// asked here, so that the question returns to the article (run has the loading screen up)
				if (!AppContext.mainForm.requireLogin()) {
					return;
				}
				this.action = this.ACTION_CLIP;
				this.worker = new Thread(this);
				this.worker.start();
			}
		}

		// Unclipping is offered only in compose mode, while clipping above is offered only outside
		// compose and reply modes.
		if (this.mode == this.STATE_COMPOSE) {
			if (AppContext.commandLabels[AppContext.LABEL_UNCLIP].equals(command.getTitle())) {
				this.action = this.ACTION_UNCLIP;
				this.worker = new Thread(this);
				this.worker.start();
			}
		}

		// Show is acted on only while pictures are hidden and hide only while they are shown, so a
		// command that no longer matches the state does nothing.
		if (!showPictures) {
			if (AppContext.commandLabels[AppContext.LABEL_SHOW_PIC].equals(command.getTitle())) {

				this.action = this.ACTION_SHOW_PICS;
				this.worker = new Thread(this);
				this.worker.start();
			}
		}

		if (showPictures) {

			if (AppContext.commandLabels[AppContext.LABEL_HIDE_PIC].equals(command.getTitle())) {

				this.action = this.ACTION_HIDE_PICS;
				this.worker = new Thread(this);
				this.worker.start();
			}
		}

		// when the prev page ( AppContext.LABEL_PREV ) menu is clicked,
		// run the runnable event handler to process.
		if (AppContext.commandLabels[AppContext.LABEL_PREV].equals(command.getTitle())) {

			this.action = this.ACTION_PREV_PAGE;
			this.worker = new Thread(this);
			this.worker.start();
		}

		if (AppContext.commandLabels[AppContext.LABEL_NEXT].equals(command.getTitle())) {

			// The slide from the left is started here and again in run before nextPage redraws.
			this.action = this.ACTION_NEXT_PAGE;
			Command.startSlideFromLeft();
			this.worker = new Thread(this);
			this.worker.start();
		}

		// The worker checks handset support and asks for confirmation; the yes and no labels below
		// handle the answer.
		if (AppContext.commandLabels[AppContext.LABEL_SOURCE].equals(command.getTitle())) {

			this.action = this.ACTION_VIEW_SOURCE;
			this.worker = new Thread(this);
			this.worker.start();
		}

		// Answer to the view-source confirmation: opens the article's URL and exits. If either
		// call throws, nothing else happens.
		if (AppContext.commandLabels[AppContext.LABEL_YES].equals(command.getTitle())) {
			try {
				AppContext.gameBase.openUrl(this.article.url);
				GameBase.exit();
			} catch (Exception ex) {

			}
		}

		// Declining returns to the article canvas.
		if (AppContext.commandLabels[AppContext.LABEL_NO].equals(command.getTitle())) {

			AppContext.display.show(this.contentCanvas);
		}

	}

	/*
	 * Set image to screen
	 */

	public void showPictures(String[][] contentArray, int reqPage) {

		// Any exception in the outer body, such as a page index beyond the rows of contentArray,
		// is swallowed and ends the pass.
		try {

			// The placeholder for page entry loadIndex sits at canvas index bodyOffset + loadIndex,
			// after the name line, time line and spacer that showArticle adds ahead of the body when
			// there is no header. If showArticle adds different items before the body, this offset
			// has to change with it.
			int itemCount = this.bodyOffset;
			ArticleTextView localCanvas = this.contentCanvas;

			// Page numbers below 1 are treated as page 1, as in showArticle.
			if (reqPage < 1) {
				reqPage = 1;
			}

			// Walks every entry of the page, text included, so loadIndex stays aligned with the
			// one canvas item showArticle added per entry.
			for (int loadIndex = 0; loadIndex < contentArray[reqPage - 1].length; loadIndex++) {

				AppContext.traceMarker = "showPic 1";

				// Stops once loading is cancelled or the user has left this canvas. The check runs
				// again after each load because a fetch can take long.
				// A later page has a canvas of its own: this one's loads then stop too.
				if (localCanvas != this.contentCanvas 
						|| LoadingScreen.stopping
						|| AppContext.display.getCurrent() != this.contentCanvas) {
					return;
				}

				// Only image URLs are replaced. On a page of a text entry followed by an image
				// URL, with bodyOffset 3, the item at index 4 is swapped and the text at 3 is
				// kept.
				if (AppContext.isImageUrl(contentArray[reqPage - 1][loadIndex])) {

					try {

						AppContext.log("image url : "
								+ contentArray[reqPage - 1][loadIndex]);
						// May block on a network fetch, which is why the canvas and stop checks
						// are repeated before the swap.
						BitmapImage picture = this
								.loadImage(contentArray[reqPage - 1][loadIndex]);

						// The new item is titled "image" plus its page index and links to the same
						// URL.
						ImageItem pictureItem = new ImageItem("image" + loadIndex,
								picture, 0,
								contentArray[reqPage - 1][loadIndex]);

						AppContext.traceMarker = "showPic 2";
						if (localCanvas != this.contentCanvas 
								|| LoadingScreen.stopping
								|| AppContext.display.getCurrent() != this.contentCanvas) {
							return;
						}

						// Replace the placeholder item with the loaded image
						this.contentCanvas.removeItem(itemCount + loadIndex);
						this.contentCanvas.insertLinkItem(itemCount + loadIndex, pictureItem);

					} catch (Exception ex) {

						// A failure on one picture is printed, and the loop goes on with the next
						// entry.
						ex.printStackTrace();
					}
				}
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Returns the pieces found between consecutive delimiters, dropping text before the first and
	 * after the last. It returns null for null data or when fewer than two delimiters occur.
	 * "[mj]a[mj][mj]" gives ["a", ""].
	 */
	public String[] splitText(String data, String delim) {

		String[] pieces = null;
		int delimLength = delim.length();

		Vector pieceList = new Vector();

		if (data == null) {
			return pieces;
		}

		int findIndex = data.indexOf(delim);

		while (findIndex >= 0) {

			int startIndex = findIndex + delimLength;
			findIndex = data.indexOf(delim, startIndex);

			// The search always starts after a delimiter, so a match is never at index 0; -1 ends
			// the loop.
			if (findIndex > 0) {
				pieceList.add(data.substring(startIndex, findIndex));

			}
		}

		if (pieceList.size() > 0) {

			pieces = new String[pieceList.size()];

			pieceList.toArray(pieces);

		}

		return pieces;

	}

	/**
	 * Paginate makes three passes over the same list: it counts the pages, sizes each page row,
	 * then fills it. Each text item weighs its length and each image reference weighs 80. A page
	 * closes right after the item that pushes its weight above pageCharLimit, so that item stays
	 * on the page it overflowed. With the limit of 500, items of length 300, 300 and 100 give
	 * pages [300, 300] and [100]. It also sets this.pageCount, which nextPage and the page clamp
	 * rely on.
	 */
	public String[][] paginate(Vector data) {

		int itemCount = data.size();
		// Reset so the first pass can count pages for this list alone.
		this.pageCount = 1;

		int pageIndex = 0;

		// Returned as it stands only if an exception is thrown before the first pass ends; an
		// empty list instead gives one page holding one null entry.
		String[][] contentPageArray = { { "" } };

		int pageWeight = 0;

		try {

			for (int loopIndex = 0; loopIndex < itemCount; loopIndex++) {

				String currentItem = (String) data.get(loopIndex);

				if (AppContext.isImageUrl(currentItem)) {
					pageWeight = pageWeight + 80;
				} else {
					pageWeight = pageWeight + currentItem.length();
				}

				// The test is strictly greater: a single 500-character piece stays on one page
				// without closing it.
				if (pageWeight > this.pageCharLimit) {

					// An overflow on the last item closes its page without opening a new one, so
					// no empty trailing page is counted.
					if (loopIndex + 1 < itemCount) {
						this.pageCount++;
					}

					pageWeight = 0;
				}
			}

			contentPageArray = new String[this.pageCount][1];

			pageWeight = 0;
			int pageItems = 0;
			pageIndex = 0;

			for (int loopIndex = 0; loopIndex < itemCount; loopIndex++) {

				String currentItem = (String) data.get(loopIndex);

				if (AppContext.isImageUrl(currentItem)) {
					pageWeight = pageWeight + 80;
				} else {
					pageWeight = pageWeight + currentItem.length();
				}

				pageItems++;

				// Each row is reallocated to the number of items seen so far on its page, so its
				// final length equals that page's item count.
				contentPageArray[pageIndex] = new String[pageItems];

				if (pageWeight > this.pageCharLimit) {

					pageIndex++;

					pageItems = 0;
					pageWeight = 0;
				}
			}

			pageIndex = 0;
			pageItems = 0;
			pageWeight = 0;

			// The third pass repeats the same weights and breaks, so each item lands in a row
			// sized for it by the second pass.
			for (int loopIndex = 0; loopIndex < itemCount; loopIndex++) {

				String currentItem = (String) data.get(loopIndex);

				if (AppContext.isImageUrl(currentItem)) {
					pageWeight = pageWeight + 80;
				} else {
					pageWeight = pageWeight + currentItem.length();
				}

				contentPageArray[pageIndex][pageItems] = currentItem;
				pageItems++;

				if (pageWeight > this.pageCharLimit) {
					pageIndex++;
					pageItems = 0;
					pageWeight = 0;
				}
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}

		return contentPageArray;
	}

	// split long text into arrays
	public Vector splitLongItems(Vector data) {

		Vector resultList = new Vector();
		int itemCount = data.size();

		for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {

			String currentItem = (String) data.get(itemIndex);

			if (AppContext.isImageUrl(currentItem)) {
				resultList.add(new String(currentItem));
			} else {

				int dataLength = currentItem.length();
				int partCount = dataLength / this.pageCharLimit;

				// Rounds the part count up when characters remain past the last full slice.
				if (dataLength > this.pageCharLimit * partCount) {
					partCount++;
				}

				String[] pieces = new String[partCount];

				for (int partIndex = 0; partIndex < partCount; partIndex++) {

					if ((partIndex + 1) * this.pageCharLimit > dataLength) {

						String piece = currentItem.substring(
								this.pageCharLimit * partIndex, dataLength);
						pieces[partIndex] = piece;
						resultList.add(new String(pieces[partIndex]));
					} else {
						String piece = currentItem
								.substring(this.pageCharLimit * partIndex,
										this.pageCharLimit * (partIndex + 1));
						pieces[partIndex] = piece;
						resultList.add(new String(pieces[partIndex]));

					}
				}
			}
		}

		return resultList;
	}

	/**
	 * Splits the text at each "[image]" marker and puts the next URL from the current article's
	 * images after each text segment. With one image, "A[image]B" gives A, the image URL, B. Empty
	 * segments, such as between two adjacent markers, are skipped, but each marker still takes an
	 * image.
	 */
	public Vector splitImages(String data) {

		int imageIndex = 0;
		int charLength = data.length();
		int startIndex = 0;
		int findIndex;

		String segment;

		Vector resultList = new Vector();

		while (startIndex >= 0 && startIndex < charLength) {

			try {

				findIndex = data.indexOf("[image]", startIndex);

				if (findIndex < 0) {
					segment = data.substring(startIndex, data.length());
				} else {
					segment = data.substring(startIndex, findIndex);
					findIndex += "[image]".length();
				}

				if (segment.length() > 0) {
					resultList.add(new String(segment));
				}

				if (imageIndex < this.article.images.length) {
					resultList.add(new String(this.article.images[imageIndex]));
				}

				imageIndex++;
				// When no marker remains, findIndex is -1 and the loop ends; a marker at the very
				// end moves startIndex to the text length, which also ends it.
				startIndex = findIndex;
			} catch (Exception ex) {
				ex.printStackTrace();
				break;
			}

		}
		return resultList;
	}

	/**
	 * Steps back one page, never below 1, and redraws every shown post through a copy of posts, as
	 * nextPage does.
	 */
	public void previousPage() {

		this.currentPage--;
		if (this.currentPage < 1) {
			this.currentPage = 1;
		}

		Vector prevList = new Vector();
		prevList.addAll(this.posts);

		this.showArticle(prevList, this.articleKey, this.mode,
							this.currentPage);
	}

	public boolean isUrl(String data) {
		return data.startsWith("http://");
	}

	@Override
	public void run() {

		AppContext.loadingScreen.setReturnScreen(this.contentCanvas);

		// stopPending stays true until the end of run(). An exception in any branch is swallowed and
		// falls through to the reset.
		LoadingScreen.stopPending = true;
		LoadingScreen.stage = 2;

		AppContext.display.show(AppContext.loadingScreen);

		try {

			// Forwards the article id with the four forward-form texts and shows a success or
			// failure alert that returns to the canvas.
			if (this.action == this.ACTION_SEND_EMAIL) {

				ApiClient api = new ApiClient();

				String articleReport = api.forward(this.fromField.getSubtitle(),
											this.toField.getSubtitle(),
											this.subjectField.getSubtitle(),
											this.messageField.getSubtitle(),
											this.articleId);
				if (articleReport.equals(ApiClient.forwardSuccess)) {
					TextPageView alert = new TextPageView("Email",
							"::00 " + AppContext.translate("Email send."), null,
							StyleKind.STYLE_C);
					alert.setPendingScreen(this.contentCanvas);
					AppContext.display.show(alert);
				} else {

					TextPageView alert = new TextPageView("Email",
							"::01 " + AppContext.translate("Eamil fail to send."),
							null, StyleKind.STYLE_C);
					alert.setPendingScreen(this.contentCanvas);
					AppContext.display.show(alert);
				}
			}

			// Only the last post laid out is redrawn, as a one-item list that also replaces posts.
			// The current page and mode are kept.
			if (this.action == this.ACTION_SHOW_PICS) {

				showPictures = true;

				Vector nextList = new Vector();
				nextList.add(this.article);
				this.showArticle(nextList, this.articleKey, this.mode,
									this.currentPage);
			}

			if (this.action == this.ACTION_HIDE_PICS) {

				showPictures = false;
				Vector nextList = new Vector();
				nextList.add(this.article);
				this.showArticle(nextList, this.articleKey, this.mode,
									this.currentPage);
			}

			if (this.action == this.ACTION_BACK) {

				Command.startSlideFromRight();

				// Chapter mode shows this canvas again; settings mode and every other unlisted
				// mode show backScreen; reply mode rebuilds the topic list from
				// AppContext.currentTopics.
				if (this.mode == this.STATE_CHAPTER) {
					AppContext.display.show(this.contentCanvas);
				} else if (this.mode == this.STATE_SETTINGS) {
					AppContext.display.show(ArticleView.backScreen);
				} else if (this.mode == this.STATE_REPLY) {
					TopicScreen topicScreen = new TopicScreen();
					topicScreen.showTopics(AppContext.currentTopics,
										TopicScreen.topicTitle);
				} else {
					AppContext.display.show(ArticleView.backScreen);
				}
			}

			if (this.action == this.ACTION_NEXT_PAGE) {
				Command.startSlideFromLeft();
				nextPage();

			}

			// when the prev page ( this.ACTION_PREV_PAGE ) submenu option is click.
			if (this.action == this.ACTION_PREV_PAGE) {
				Command.startSlideFromRight();
				this.previousPage();
			}

			// checkSupport throwing selects the "not supported" alert; otherwise a yes/no
			// confirmation is shown with this view as its listener.
			if (this.action == this.ACTION_VIEW_SOURCE) {

				try {
					AppContext.gameBase.checkSupport();

					TextPageView localAlert = new TextPageView("Login", "::02 "
										+ AppContext
												.translate("You need to exit the application to view the source, do you want to exit now ?"),
											null, StyleKind.STYLE_B);

					localAlert.setPendingScreen(this.contentCanvas);
					localAlert.addItem(AppContext.cmdYes);
					localAlert.addItem(AppContext.cmdNo);
					localAlert.setListener(this);
					AppContext.display.show(localAlert);

				} catch (Exception ex) {
					TextPageView localAlert = new TextPageView("Login", "::01 "
							+ AppContext.translate("Sorry, the handset do not support this function"), null, StyleKind.STYLE_B);

					localAlert.setPendingScreen(this.contentCanvas);
					AppContext.display.show(localAlert);
				}
			}

			if (this.action == this.ACTION_SUBMIT_COMMENT) {

				// Only non-empty text is sent, URL-encoded as UTF-8. The field is cleared before
				// the request, so its text is gone even if sending fails.
				if (this.commentInput.getSubtitle().length() > 0) {

					String sendData = UrlEncoder.encode(this.commentInput
							.getSubtitle(), "UTF-8");
					this.commentInput.setSubtitle("");
					AppContext.apiClient.addComment(AppContext.userId,
							sendData, this.article.id);

				}

				// The article is refetched whether or not a comment was sent, and the first record
				// is redrawn on page 1 with its title as the key.
				Vector articleRecords = AppContext.dataSource.fetchArticle(AppContext.userId,
						this.article.id);
				ArticleRecord articleRecord = (ArticleRecord) articleRecords
						.get(0);

				Vector nextList = new Vector();

				// A local Article built from the record; the article field is replaced only when
				// showArticle lays this one out.
				Article article = new Article();

				System.out.println("structmap id " + articleRecord.id);
				
				article.id = articleRecord.id;
				article.author = articleRecord.author;
				article.title = articleRecord.title;
				article.content = articleRecord.content;
				// poster takes the record's author, not a poster value of its own.
				article.poster = articleRecord.author;
				article.time = articleRecord.time;
				article.url = articleRecord.url;
				article.images = articleRecord.images;
				nextList.add(article);

				this.showArticle(nextList, article.title);

			}

			if (this.action == this.ACTION_CLIP) {

				ApiClient api = new ApiClient();
				// The login is checked again on the worker before the clip request is made.
				if (!AppContext.mainForm.requireLogin()) {
					return;
				}
				String articleReport = api.clip(this.clipTarget,
											this.articleId, AppContext.userId);

				if (articleReport.equals(ApiClient.clipSuccess)) {
					TextPageView alert = new TextPageView("Clipping",
							"::00 " + AppContext.translate("Clip article success."), null,
							StyleKind.STYLE_C);
					alert.setPendingScreen(this.contentCanvas);
					AppContext.display.show(alert);
				} else {

					TextPageView alert = new TextPageView("Clipping", "::01 "
							+ AppContext.translate("Clip article fail."), null, StyleKind.STYLE_C);
					alert.setPendingScreen(this.contentCanvas);
					AppContext.display.show(alert);
				}
			}

			if (this.action == this.ACTION_UNCLIP) {

				ApiClient api = new ApiClient();

				String articleReport = api.unclip(this.articleId,
						AppContext.userId);
				if (articleReport.equals(ApiClient.unclipSuccess)) {
					TextPageView alert = new TextPageView("Unclip",
							"::00 " + AppContext.translate("Unclip article success."),
							null, StyleKind.STYLE_C);
					alert.setPendingScreen(this.contentCanvas);
					AppContext.display.show(alert);
				} else {

					TextPageView alert = new TextPageView("Unclip",
							"::01 " + AppContext.translate("Unclip article fail."),
							null, StyleKind.STYLE_C);
					alert.setPendingScreen(this.contentCanvas);
					AppContext.display.show(alert);
				}
			}

			// The reply text comes from commentInput. The message is an encoded single space and
			// the content is the encoded text. Success means the response contains
			// bbsReplySuccess.
			if (this.action == this.ACTION_SEND_REPLY) {

				ApiClient api = new ApiClient();

				String subject = this.commentInput.getSubtitle();
				String message = UrlEncoder.encode(" ", "UTF-8");
				String content = UrlEncoder.encode(subject, "UTF-8");
				String articleReport = api.postReply(AppContext.userName, AppContext.password,
											message, content,
											this.replyAddress, this.replyTopic);

				if (articleReport.indexOf(ApiClient.bbsReplySuccess) >= 0) {
					TextPageView alert = new TextPageView("Email",
							"::00 " + AppContext.translate("Reply ok."), null,
							StyleKind.STYLE_C);
					alert.setPendingScreen(this.contentCanvas);
					AppContext.display.show(alert);

					// After a successful reply, the first page of replies is fetched again and
					// shown in reply mode.
					this.showReplyArticle(AppContext.dataSource.fetchReplies(
							AppContext.sectionSize, 1, this.replyAddress,
							this.replyTopic), this.articleKey,
							this.STATE_REPLY, 1, this.replyAddress,
							this.replyTopic);

				} else {

					TextPageView alert = new TextPageView("Email",
							"::01 " + AppContext.translate("Reply fail."), null, StyleKind.STYLE_C);
					alert.setPendingScreen(this.contentCanvas);
					AppContext.display.show(alert);

				}
			}

		} catch (Exception ex) {

		}

		// Reached when the try block ends or an exception is swallowed; it clears the flag set at
		// the start of run.
		LoadingScreen.stopPending = false;
	}

}
