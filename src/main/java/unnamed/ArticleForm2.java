/*
 * Shows one article as a paged reading view and carries out what the reader asks of it: forwarding
 * by email, clipping, unclipping, commenting, replying and opening the source. showArticlePage
 * turns an Article's content into lines with extractImages, splitLongText and paginate, then fills
 * a new ArticleTextView with text, picture placeholders, a comment field and commands.
 * handleAction maps a pressed label to an action code and starts a worker thread whose run
 * performs it behind the loading screen. Article, mode, page and pagination stay in fields, so
 * page turns and picture toggles rebuild from them, and showPictures then swaps placeholders for
 * images loaded through a small cache.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import mosbase.GameBase;

/**
 * Listens to its own view and to both input forms, and runs as a Runnable so that network requests
 * and page rebuilds happen on a worker thread started by handleAction.
 */
public class ArticleForm2 extends Screen implements CommandListener, Runnable {
    /**
     * Shown on back from every mode except preview and reply. Static, so all instances share it.
     */
    public static Screen returnScreen;
    static boolean showPictures;
    /**
     * The thread last started by handleAction; every action starts a new one and this reference is
     * overwritten.
     */
    Thread worker;
    /**
     * The view being built or shown; showArticlePage replaces it on every call, and showPictures
     * compares against it to notice that a newer page has taken over.
     */
    ArticleTextView contentView;
    /**
     * Sent with the clip request in run; the no-argument constructor leaves it empty.
     */
    String clipKey;
    /**
     * Result of the most recent paginate call: one array of display lines per page, indexed by
     * page number minus one.
     */
    String[][] pages;
    /**
     * Mode codes are instance fields set in the constructors, counting up by one from 0 for
     * MODE_NONE to 7 for MODE_EXTERNAL, so MODE_REPLY is 4; mode picks the back target, the
     * commands offered and whether pictures load through dataSource.
     */
    public int MODE_NONE;
    public int MODE_BROWSE;
    public int MODE_LIST;
    public int MODE_FORWARD;
    public int MODE_REPLY;
    public int MODE_EDIT;
    public int MODE_PREVIEW;
    public int MODE_EXTERNAL;
    /**
     * run picks its branch by comparing action with these codes; handleAction writes action just
     * before starting the worker thread that reads it.
     */
    public int ACTION_NEXT_PAGE;
    public int ACTION_PREV_PAGE;
    public int ACTION_REFRESH;
    public int ACTION_SHOW_PICS;
    public int ACTION_HIDE_PICS;
    public int ACTION_SEND_MAIL;
    public int ACTION_VIEW_SOURCE;
    public int ACTION_CLIP;
    public int ACTION_UNCLIP;
    public int ACTION_BACK;
    public int ACTION_REPLY;
    public int ACTION_COMMENT_SUBMIT;
    int mode;
    int action;
    /**
     * Used twice: as the length at which splitLongText cuts a text line, and as the character
     * budget after which paginate closes a page.
     */
    int maxLineLength;
    /**
     * Tag names and values split out of the [name] and [value] sections; they are matched by
     * position, so tagValues needs at least as many entries as tagNames.
     */
    String[] tagNames;
    String[] tagValues;
    /**
     * Text between the first two [name] markers and between the first two [value] markers, or null
     * when the content holds fewer than two markers of that kind.
     */
    String currentName;
    String currentValue;
    /**
     * Upper bound on cached images; loadImage evicts one entry once this many are held.
     */
    int imageCacheSize;
    /**
     * Maps a picture name or URL to its loaded image; created by initMenus.
     */
    Hashtable imageCache;
    String articleKey;
    String articleId;
    /**
     * 1-based page being shown; pageCount is recomputed by each paginate call.
     */
    int currentPage;
    int pageCount;
    int thumbSize;
    /**
     * The article last rendered, kept so that page turns, picture toggles, comments and the source
     * URL work without a new fetch.
     */
    Article article;
    /**
     * True when the content carries a [name] section, which switches showArticlePage to the tag
     * layout.
     */
    boolean hasName;
    /**
     * Icons are static, loaded once by the first initMenus call and then shared by all instances.
     */
    static BitmapImage iconSubject;
    static BitmapImage iconAddress;
    static BitmapImage iconMessage;
    static BitmapImage iconExtra;
    /**
     * Forward-by-email form; its four fields are read by the ACTION_SEND_MAIL branch of run.
     */
    Command forwardMenu;
    TwoLineItem fromField;
    TwoLineItem toField;
    TwoLineItem messageField;
    TwoLineItem subjectField;
    /**
     * Reply form, opened from reply mode; its subject and content are URL-encoded and posted by
     * the ACTION_REPLY branch of run.
     */
    Command replyMenu;
    TwoLineItem replySubjectField;
    TwoLineItem replyContentField;
    /**
     * Comment box added below the article outside reply mode; run clears its text when a comment
     * is sent.
     */
    TwoLineItem commentField;

    /**
     * Starts in browse mode on page 1 with the next-page action preset, then builds the forward
     * and reply forms.
     */
    public ArticleForm2() {
        super();
        this.clipKey = "";
        this.MODE_NONE = 0;
        this.MODE_BROWSE = (this.MODE_NONE + 1);
        this.MODE_LIST = (this.MODE_BROWSE + 1);
        this.MODE_FORWARD = (this.MODE_LIST + 1);
        this.MODE_REPLY = (this.MODE_FORWARD + 1);
        this.MODE_EDIT = (this.MODE_REPLY + 1);
        this.MODE_PREVIEW = (this.MODE_EDIT + 1);
        this.MODE_EXTERNAL = (this.MODE_PREVIEW + 1);
        // Action codes run from 2 to 13, and the initial action is ACTION_NEXT_PAGE.
        this.ACTION_NEXT_PAGE = 2;
        this.ACTION_PREV_PAGE = 3;
        this.ACTION_REFRESH = 4;
        this.ACTION_SHOW_PICS = 5;
        this.ACTION_HIDE_PICS = 6;
        this.ACTION_SEND_MAIL = 7;
        this.ACTION_VIEW_SOURCE = 8;
        this.ACTION_CLIP = 9;
        this.ACTION_UNCLIP = 10;
        this.ACTION_BACK = 11;
        this.ACTION_REPLY = 12;
        this.ACTION_COMMENT_SUBMIT = 13;
        // Browse mode and page 1 hold only until a show method sets mode and page.
        this.mode = this.MODE_BROWSE;
        this.action = this.ACTION_NEXT_PAGE;
        this.maxLineLength = 500;
        this.tagNames = null;
        this.tagValues = null;
        this.currentName = "";
        this.currentValue = "";
        this.imageCacheSize = 5;
        this.imageCache = null;
        this.articleKey = "";
        this.articleId = "";
        this.currentPage = 1;
        this.pageCount = 1;
        // Fetched pictures are scaled to four fifths of the display width, for
        // example 192 pixels on a 240-pixel screen.
        this.thumbSize = (AppContext.display.getWidth() * 4 / 5);
        this.article = new Article();
        this.hasName = false;
        this.forwardMenu = new Command("Forward Article");
        this.fromField = new TwoLineItem("From email", "", 50, 0);
        this.toField = new TwoLineItem("To email", "", 50, 0);
        this.messageField = new TwoLineItem("Leave message", "", 50, 0);
        this.subjectField = new TwoLineItem("Subject", "", 50, 0);
        this.replyMenu = new Command(AppContext.translate("Reply post"));
        this.replySubjectField = new TwoLineItem(AppContext.translate("Subject"), "", 50, 0);
        this.replyContentField = new TwoLineItem(AppContext.translate("Content"), "", 50, 0);
        this.commentField = new TwoLineItem(AppContext.translate("Comment"), "", 200, 0);
        try {
            this.initMenus();
        } catch (Exception ex) {
        }
    }

    /**
     * Same setup as the no-argument constructor, except that clipKey takes the given value, which
     * the clip request later sends.
     */
    public ArticleForm2(final String clipKey) {
        super();
        this.clipKey = "";
        this.MODE_NONE = 0;
        this.MODE_BROWSE = (this.MODE_NONE + 1);
        this.MODE_LIST = (this.MODE_BROWSE + 1);
        this.MODE_FORWARD = (this.MODE_LIST + 1);
        this.MODE_REPLY = (this.MODE_FORWARD + 1);
        this.MODE_EDIT = (this.MODE_REPLY + 1);
        this.MODE_PREVIEW = (this.MODE_EDIT + 1);
        this.MODE_EXTERNAL = (this.MODE_PREVIEW + 1);
        this.ACTION_NEXT_PAGE = 2;
        this.ACTION_PREV_PAGE = 3;
        this.ACTION_REFRESH = 4;
        this.ACTION_SHOW_PICS = 5;
        this.ACTION_HIDE_PICS = 6;
        this.ACTION_SEND_MAIL = 7;
        this.ACTION_VIEW_SOURCE = 8;
        this.ACTION_CLIP = 9;
        this.ACTION_UNCLIP = 10;
        this.ACTION_BACK = 11;
        this.ACTION_REPLY = 12;
        this.ACTION_COMMENT_SUBMIT = 13;
        this.mode = this.MODE_BROWSE;
        this.action = this.ACTION_NEXT_PAGE;
        this.maxLineLength = 500;
        this.tagNames = null;
        this.tagValues = null;
        this.currentName = "";
        this.currentValue = "";
        this.imageCacheSize = 5;
        this.imageCache = null;
        this.articleKey = "";
        this.articleId = "";
        this.currentPage = 1;
        this.pageCount = 1;
        this.thumbSize = (AppContext.display.getWidth() * 4 / 5);
        this.article = new Article();
        this.hasName = false;
        this.forwardMenu = new Command("Forward Article");
        this.fromField = new TwoLineItem("From email", "", 50, 0);
        this.toField = new TwoLineItem("To email", "", 50, 0);
        this.messageField = new TwoLineItem("Leave message", "", 50, 0);
        this.subjectField = new TwoLineItem("Subject", "", 50, 0);
        this.replyMenu = new Command(AppContext.translate("Reply post"));
        this.replySubjectField = new TwoLineItem(AppContext.translate("Subject"), "", 50, 0);
        this.replyContentField = new TwoLineItem(AppContext.translate("Content"), "", 50, 0);
        this.commentField = new TwoLineItem(AppContext.translate("Comment"), "", 200, 0);
        try {
            this.clipKey = clipKey;
            this.initMenus();
        } catch (Exception ex) {
        }
    }

    /**
     * Attaches the input fields and commands to the forward and reply forms with this form as
     * listener, then creates the image cache. Any failure is printed and the remaining steps are
     * skipped, so imageCache stays null if an earlier step throws.
     */
    private void initMenus() {
        try {
            // iconSubject alone guards the loads, since all three icons are set together.
            if (ArticleForm2.iconSubject == null) {
                ArticleForm2.iconSubject = BitmapImage.load("/mosbase/res/i01.png");
                ArticleForm2.iconAddress = BitmapImage.load("/mosbase/res/i03.png");
                ArticleForm2.iconMessage = BitmapImage.load("/mosbase/res/i04.png");
            }
            this.forwardMenu.addInputItem(this.fromField, ArticleForm2.iconAddress);
            this.forwardMenu.addInputItem(this.toField, ArticleForm2.iconAddress);
            this.forwardMenu.addInputItem(this.subjectField, ArticleForm2.iconSubject);
            this.forwardMenu.addInputItem(this.messageField, ArticleForm2.iconMessage);
            this.forwardMenu.addCommand(AppContext.sendCommand);
            this.forwardMenu.addCommand(AppContext.backCommand);
            // Commands from both forms come back to handleAction, which tells them apart only by
            // label.
            this.forwardMenu.setListener(this);
            this.replyMenu.addInputItem(this.replySubjectField, ArticleForm2.iconSubject);
            this.replyMenu.addInputItem(this.replyContentField, ArticleForm2.iconMessage);
            this.replyMenu.addCommand(AppContext.okCommand);
            this.replyMenu.addCommand(AppContext.backCommand);
            this.replyMenu.setListener(this);
            this.imageCache = new Hashtable(this.imageCacheSize);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A picture URL, or in MODE_REPLY any name, is fetched through dataSource and scaled to
     * thumbSize; other names are bundled resources. A null result is replaced by
     * pic_fail.png, which is not cached, so the next call tries again. If loading throws, null is
     * returned. This relies on imageCache having been created by initMenus.
     */
    public BitmapImage loadImage(String fileName) {
        AppContext.log(fileName);
        // A hit returns the cached image without touching the network or the bundled resources.
        BitmapImage image = (BitmapImage) this.imageCache.get(fileName);
        AppContext.log(fileName);
        if (image == null) {
            AppContext.log("get image");
            try {
                if (this.mode == this.MODE_REPLY || this.isUrl(fileName)) {
                    image = AppContext.dataSource.loadImage(this.thumbSize, fileName);
                } else {
                    image = BitmapImage.load("/mosbase/res/" + fileName);
                }
                if (image == null) {
                    image = BitmapImage.load("/mosbase/res/pic_fail.png");
                } else if (this.imageCache.size() < this.imageCacheSize) {
                    this.imageCache.put(fileName, image);
                } else {
                    // Cache is full: drop the last enumerated entry to make room
                    Enumeration imageKeys = this.imageCache.keys();
                    // Hashtable enumeration follows hash buckets rather than insertion order, so
                    // the evicted entry is not necessarily the oldest; the cache stays at
                    // imageCacheSize entries.
                    String lastKey = "";
                    while (imageKeys.hasMoreElements()) {
                        lastKey = (String) imageKeys.nextElement();
                    }
                    this.imageCache.remove(lastKey);
                    this.imageCache.put(fileName, image);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return image;
    }

    /**
     * Moves one page on and redraws from the stored article. On the last page it stays put, marks
     * the transition done and still redraws.
     */
    public void nextPage() {
        // The increment comes before the check, so from page 3 of 3 it goes to 4 and is pulled
        // back to 3.
        ++this.currentPage;
        if (this.currentPage > this.pageCount) {
            this.currentPage = this.pageCount;
            TransitionHandler.phase = TransitionHandler.modeDone;
        }
        // A one-element list holding the stored article lets showArticlePage split the same
        // content again and pick out the new page.
        Vector itemList = new Vector();
        itemList.add(this.article);
        this.showArticlePage(itemList, this.articleKey, this.mode, this.currentPage);
    }

    /**
     * Renders page 1 in the current mode; run calls it after a comment to show the refetched
     * article.
     */
    public void showArticle(final Vector articleList, final String articleKey) {
        this.showArticlePage(articleList, articleKey, this.mode, 1);
    }

    /**
     * Sets the mode before rendering, so the commands and the back target follow it.
     */
    public void showArticleInMode(final Vector articleList, final String articleKey, final int mode) {
        this.mode = mode;
        this.showArticlePage(articleList, articleKey, mode, 1);
    }

    /**
     * Builds a new ArticleTextView for the given page of each article in itemList and shows it.
     * Content with at least two [name] markers is laid out as tag rows; other content gets author
     * and time rows, a separator and the paginated lines, with image URLs as placeholders that
     * showPictures fills in later. Outside reply mode a comment field, a submit link on the last
     * page and page numbers follow. article, articleId, pages and pageCount end up describing the
     * last item rendered.
     */
    public void showArticlePage(final Vector itemList, final String articleKey, final int mode, int pageNum) {
        this.mode = mode;
        // A new view on every call drops the items of the previous page, and the changed reference
        // tells a running showPictures to stop.
        this.contentView = new ArticleTextView(articleKey);
        this.articleKey = articleKey;
        Article itemToAdd = new Article();
        // Numbers below 1 become 1; a number beyond the pages built below makes the page lookup
        // throw, which the catch around the item prints.
        if (pageNum < 1) {
            pageNum = 1;
        }
        this.currentPage = pageNum;
        if (itemList != null) {
            final int itemSize = itemList.size();
            for (int i = 0; i < itemSize; ++i) {
                try {
                    itemToAdd = (Article) itemList.elementAt(i);
                    this.article = itemToAdd;
                    this.articleId = itemToAdd.id;
                    // split returns the text between the first two markers as element 0, so
                    // "x[name]a[mj]b[mj][name]" yields "a[mj]b[mj]".
                    final String[] namePieces = this.split(itemToAdd.content, "[name]");
                    this.currentName = ((namePieces == null) ? null : namePieces[0]);
                    this.hasName = false;
                    if (this.currentName != null) {
                        this.hasName = true;
                    }
                    if (this.hasName) {
                        final String[] valuePieces = this.split(itemToAdd.content, "[value]");
                        this.currentValue = ((valuePieces == null) ? null : valuePieces[0]);
                        // Only text lying between two [mj] markers survives split, so "a[mj]b[mj]"
                        // gives the single name "b"; text before the first marker is dropped.
                        this.tagNames = this.split(this.currentName, "[mj]");
                        this.tagValues = this.split(this.currentValue, "[mj]");
                        // A missing author or time shows placeholder dashes instead, so both
                        // header rows are always present.
                        this.contentView.addTextItem((itemToAdd.author != null) ? (AppContext.translate("Name : ") + itemToAdd.author) : (AppContext.translate("By : ") + "-----"), AppContext.font, ArticleTextView.STYLE_LINK);
                        this.contentView.addTextItem((itemToAdd.time != null) ? (AppContext.translate("Time : ") + itemToAdd.time) : (AppContext.translate("Time : ") + "--/--/--"), AppContext.font, ArticleTextView.STYLE_LINK);
                        // Each tag is matched to the value at the same index: a value of
                        // "itemtitle" prints the tag name as a heading, a tag named "image" gets a
                        // picture placeholder, and buyinfo and bidinfo tags are left out.
                        for (int j = 0; j < this.tagNames.length; ++j) {
                            if (this.tagValues[j].equals("itemtitle")) {
                                this.contentView.addTextItem("  ", AppContext.font, ArticleTextView.STYLE_PLAIN);
                                this.contentView.addTextItem(this.tagNames[j], AppContext.font, ArticleTextView.STYLE_PLAIN);
                            } else if (this.tagNames[j].equals("image")) {
                                if (ArticleForm2.showPictures) {
                                    final BitmapImage tmpImage = BitmapImage.load("/mosbase/res/pic_load.png");
                                    final ImageItem tmpImageItem = new ImageItem("", tmpImage, 0, "/mosbase/res/pic_load.png");
                                    this.contentView.addLinkItem(tmpImageItem);
                                } else {
                                    final BitmapImage tmpImage = BitmapImage.load("/mosbase/res/pic.png");
                                    final ImageItem tmpImageItem = new ImageItem("", tmpImage, 0, "/mosbase/res/pic.png");
                                    this.contentView.addLinkItem(tmpImageItem);
                                }
                            } else if (!this.tagNames[j].equals("buyinfo") && !this.tagNames[j].equals("bidinfo")) {
                                // A value holding [image] markers is paginated like ordinary
                                // content, which replaces pages and pageCount, so the last such
                                // tag decides the page count.
                                if (this.tagValues[j].indexOf("[image]") >= 0) {
                                    this.pages = this.paginate(this.splitLongText(this.extractImages(this.tagValues[j])));
                                    for (int v = 0; v < this.pages[pageNum - 1].length; ++v) {
                                        try {
                                            if (this.pages[pageNum - 1][v] != null) {
                                                if (this.isUrl(this.pages[pageNum - 1][v])) {
                                                    if (AppContext.isImageUrl(this.pages[pageNum - 1][v])) {
                                                        if (ArticleForm2.showPictures) {
                                                            final BitmapImage tmpImage = BitmapImage.load("/mosbase/res/pic_load.png");
                                                            final ImageItem tmpImageItem = new ImageItem("", tmpImage, 0, this.pages[pageNum - 1][v]);
                                                            this.contentView.addLinkItem(tmpImageItem);
                                                        } else {
                                                            final BitmapImage tmpImage = BitmapImage.load("/mosbase/res/pic_load.png");
                                                            final ImageItem tmpImageItem = new ImageItem("", tmpImage, 0, this.pages[pageNum - 1][v]);
                                                            this.contentView.addLinkItem(tmpImageItem);
                                                        }
                                                    } else {
                                                        // Links that are not images get the i06 icon and
                                                        // keep the URL as their link target.
                                                        final BitmapImage tmpImage = BitmapImage.load("/mosbase/res/i06.png");
                                                        final ImageItem tmpImageItem = new ImageItem("", tmpImage, 0, this.pages[pageNum - 1][v]);
                                                        this.contentView.addLinkItem(tmpImageItem);
                                                    }
                                                } else {
                                                    this.contentView.addTextItem(this.pages[pageNum - 1][v], AppContext.font, ArticleTextView.STYLE_PLAIN);
                                                }
                                            }
                                        } catch (Exception ex) {
                                        }
                                    }
                                } else {
                                    // A tag without pictures shows its name over
                                    // MapDisplay.textBackground, followed by its value.
                                    final BitmapImage labelImage = MapDisplay.textBackground;
                                    this.contentView.addTextItemWithImage(this.tagNames[j], AppContext.font, ArticleTextView.STYLE_LINK, labelImage);
                                    this.contentView.addTextItem(this.tagValues[j], AppContext.font, ArticleTextView.STYLE_LINK);
                                }
                            }
                        }
                    } else {
                        // Plain content: two header rows, then either a "no content" title or the
                        // requested page of lines.
                        AppContext.log("ArticleForm " + this.articleId);
                        this.contentView.addTextItem((itemToAdd.author != null) ? (AppContext.translate("Name : ") + itemToAdd.author) : (AppContext.translate("By : ") + "-----"), AppContext.font, ArticleTextView.STYLE_LINK);
                        this.contentView.addTextItem((itemToAdd.time != null) ? (AppContext.translate("Time : ") + itemToAdd.time) : (AppContext.translate("Time : ") + "--/--/--"), AppContext.font, ArticleTextView.STYLE_LINK);
                        // A null body reports zero words; otherwise the body goes through
                        // extractImages, splitLongText and paginate in that order before page
                        // pageNum - 1 is read.
                        if (itemToAdd.content == null) {
                            this.contentView.addTextItem(AppContext.translate("Words : ") + "0" + AppContext.translate(" words"), AppContext.font, ArticleTextView.STYLE_LINK);
                            this.contentView.addSeparator(0, AppContext.display.getWidth(), 3);
                            this.contentView.addTitleItem(AppContext.translate("no content"));
                        } else {
                            this.contentView.addSeparator(0, AppContext.display.getWidth(), 3);
                            // Example: 1200 characters with no [image] marker and no article
                            // images become chunks of 500, 500 and 200; the second chunk pushes
                            // the sum past 500, so page 1 holds the first two and page 2 the last.
                            this.pages = this.paginate(this.splitLongText(this.extractImages(itemToAdd.content)));
                            for (int k = 0; k < this.pages[pageNum - 1].length; ++k) {
                                // Each line has its own try, so a line that fails to render is
                                // skipped and the rest of the page still appears.
                                try {
                                    if (this.pages[pageNum - 1][k] == null) {
                                        continue;
                                    }
                                    if (this.isUrl(this.pages[pageNum - 1][k])) {
                                        if (AppContext.isImageUrl(this.pages[pageNum - 1][k])) {
                                            // With pictures on, image URLs start as the loading
                                            // image, and with them off as the picture icon; either
                                            // way the item keeps the URL so it can be loaded
                                            // later.
                                            if (ArticleForm2.showPictures) {
                                                final BitmapImage tmpImage = BitmapImage.load("/mosbase/res/pic_load.png");
                                                final ImageItem tmpImageItem = new ImageItem("", tmpImage, 0, this.pages[pageNum - 1][k]);
                                                this.contentView.addLinkItem(tmpImageItem);
                                            } else {
                                                final BitmapImage tmpImage = BitmapImage.load("/mosbase/res/pic.png");
                                                final ImageItem tmpImageItem = new ImageItem("", tmpImage, 0, this.pages[pageNum - 1][k]);
                                                this.contentView.addLinkItem(tmpImageItem);
                                            }
                                        } else {
                                            final BitmapImage tmpImage = BitmapImage.load("/mosbase/res/i06.png");
                                            final ImageItem tmpImageItem = new ImageItem("", tmpImage, 0, this.pages[pageNum - 1][k]);
                                            this.contentView.addLinkItem(tmpImageItem);
                                        }
                                    } else {
                                        this.contentView.addTextItem(this.pages[pageNum - 1][k], AppContext.font, ArticleTextView.STYLE_PLAIN);
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Errors in the body, such as a missing [value] section in the tag layout, are
                    // printed and the footer below is still added.
                    ex.printStackTrace();
                }
                try {
                    // The footer is added after every item of the list, so a list of several
                    // articles gets one comment field per article.
                    if (this.mode != this.MODE_REPLY) {
                        this.contentView.addTextItem("  ", AppContext.font, ArticleTextView.STYLE_PLAIN);
                        this.contentView.addTextFieldItem(this.commentField, ArticleForm2.iconSubject);
                        // The submit button appears only on the last page, while the comment field
                        // is added to every page outside reply mode.
                        if (this.currentPage == this.pageCount) {
                            final BitmapImage tmpImage = BitmapImage.load("/mosbase/res/source.png");
                            final ImageItem tmpImageItem = new ImageItem("", tmpImage, 1, "comment");
                            this.contentView.addLinkItem(tmpImageItem);
                        }
                        // Page numbers are set only outside reply mode.
                        this.contentView.setPageNumbers(this.currentPage, this.pageCount);
                    }
                } catch (Exception ex) {
                }
            }
        } else {
            // A null list renders only the "no content" title and the commands.
            this.contentView.addTitleItem(AppContext.translate("no content"));
        }
        // Back is added in every mode; the remaining commands depend on the mode.
        this.contentView.addCommand(AppContext.backCommand);
        // Reply mode gets the Source command; every other mode gets the general menu.
        if (this.mode == this.MODE_REPLY) {
            if (AppContext.extendedMenus) {
            }
            this.contentView.addCommand(AppContext.sourceMenuCommand);
        } else {
            this.contentView.addCommand(AppContext.menuCommand);
            // the reader's commands in the menu beside Menu, as the map offers its own
            this.contentView.addCommand(AppContext.forwardCommand);
            this.contentView.addCommand(new MenuEntry(AppContext.commandLabels[AppContext.LABEL_CLIP], 3, 1));
            // The label follows the current setting, the hide label while pictures are on and the
            // show label while they are off, and handleAction acts only on that one.
            this.contentView.addCommand(new MenuEntry(AppContext.commandLabels[ArticleForm2.showPictures ? AppContext.LABEL_HIDE_PIC : AppContext.LABEL_SHOW_PIC], 3, 1));
            this.contentView.addCommand(AppContext.sourceMenuCommand);
            if (itemToAdd.status.equals("")) {
            }
        }
        this.contentView.setListener(this);
        // contentView is shown first because showPictures stops as soon as it is not the current
        // screen; the image loads then run on the calling thread, which for page turns and picture
        // toggles is the worker running run.
        if (ArticleForm2.showPictures) {
            AppContext.display.show(this.contentView);
            this.showPictures(this.pages, this.currentPage);
        } else {
            AppContext.display.show(this.contentView);
        }
    }

    /**
     * Compares the pressed entry's title with the shared labels in a chain of independent ifs.
     * Network or rebuild work stores an action code and starts a new worker thread, while plain
     * screen switches, such as opening the forward or reply form, the main screen or contentView,
     * happen directly here.
     */
    @Override
    public void handleAction(final MenuEntry command, final EventQueue actionEvent) {
        AppContext.log("label " + command.getTitle());
        // Posting a comment needs a logged-in user; without one it returns before any thread
        // starts.
        if ("comment".equals(command.getTitle())) {
            if (!AppContext.mainForm.requireLogin()) {
                return;
            }
            System.out.println("comment");
            this.action = this.ACTION_COMMENT_SUBMIT;
            (this.worker = new Thread(this)).start();
        }
        // Leaving for the main screen also sets MapDisplay.active to false.
        if (AppContext.commandLabels[AppContext.LABEL_MENU].equals(command.getTitle())) {
            AppContext.display.show(AppContext.mainScreen);
            MapDisplay.active = false;
        }
        if (AppContext.commandLabels[AppContext.LABEL_MENU].equals(command.getTitle())) {
            AppContext.display.show(AppContext.mainScreen);
            MapDisplay.active = false;
        }
        if (AppContext.commandLabels[AppContext.LABEL_BACK].equals(command.getTitle())) {
            // The slide direction is set here, so the back transition slides in from the right.
            TransitionHandler.phase = TransitionHandler.modeSlideFromRight;
            this.action = this.ACTION_BACK;
            (this.worker = new Thread(this)).start();
        }
        if (AppContext.commandLabels[AppContext.LABEL_SEND].equals(command.getTitle())) {
            // One Send label serves both forms, so the mode decides whether it posts a reply or
            // forwards the article by email.
            if (this.mode == this.MODE_REPLY) {
                this.action = this.ACTION_REPLY;
                (this.worker = new Thread(this)).start();
            } else {
                this.action = this.ACTION_SEND_MAIL;
                (this.worker = new Thread(this)).start();
            }
        }
        // The email label only opens the forward form; sending happens when that form's Send
        // command comes back here.
        if (AppContext.commandLabels[AppContext.LABEL_EMAIL].equals(command.getTitle())) {
            AppContext.display.show(this.forwardMenu);
        }
        // The reply form opens only in reply mode and only after a login check.
        if (this.mode == this.MODE_REPLY && AppContext.commandLabels[AppContext.LABEL_REPLY].equals(command.getTitle())) {
            if (!AppContext.mainForm.requireLogin()) {
                return;
            }
            this.mode = this.MODE_REPLY;
            AppContext.display.show(this.replyMenu);
        }
        // Clipping is offered outside forward and reply modes; unclipping is offered only in
        // forward mode.
        if (this.mode != this.MODE_FORWARD && this.mode != this.MODE_REPLY && AppContext.commandLabels[AppContext.LABEL_CLIP].equals(command.getTitle())) {
            // asked here, so that the question returns to the article (run has the loading screen up)
            if (!AppContext.mainForm.requireLogin()) {
                return;
            }
            this.action = this.ACTION_CLIP;
            (this.worker = new Thread(this)).start();
        }
        if (this.mode == this.MODE_FORWARD && AppContext.commandLabels[AppContext.LABEL_UNCLIP].equals(command.getTitle())) {
            this.action = this.ACTION_UNCLIP;
            (this.worker = new Thread(this)).start();
        }
        // LABEL_SHOW_PIC sets ACTION_SHOW_PICS, which switches showPictures on in run().
        // LABEL_HIDE_PIC sets ACTION_HIDE_PICS, which switches it off. Each is honoured only when it would
        // change the current setting.
        if (!ArticleForm2.showPictures && AppContext.commandLabels[AppContext.LABEL_SHOW_PIC].equals(command.getTitle())) {
            this.action = this.ACTION_SHOW_PICS;
            (this.worker = new Thread(this)).start();
        }
        if (ArticleForm2.showPictures && AppContext.commandLabels[AppContext.LABEL_HIDE_PIC].equals(command.getTitle())) {
            this.action = this.ACTION_HIDE_PICS;
            (this.worker = new Thread(this)).start();
        }
        // The previous-page label sets ACTION_PREV_PAGE and the next-page label sets
        // ACTION_NEXT_PAGE; run() turns these into previousPage() and nextPage() respectively.
        if (AppContext.commandLabels[AppContext.LABEL_PREV].equals(command.getTitle())) {
            this.action = this.ACTION_PREV_PAGE;
            (this.worker = new Thread(this)).start();
        }
        if (AppContext.commandLabels[AppContext.LABEL_NEXT].equals(command.getTitle())) {
            this.action = this.ACTION_NEXT_PAGE;
            // The slide from the left is started here, and run starts it again before turning the
            // page.
            Command.startSlideFromLeft();
            (this.worker = new Thread(this)).start();
        }
        // The source label sets ACTION_VIEW_SOURCE, which in run() asks whether to exit and view
        // the source.
        if (AppContext.commandLabels[AppContext.LABEL_SOURCE].equals(command.getTitle())) {
            this.action = this.ACTION_VIEW_SOURCE;
            (this.worker = new Thread(this)).start();
        }
        // Yes and No answer the exit question built by the ACTION_VIEW_SOURCE branch of run: Yes
        // opens the article URL and exits the application, No returns to the article.
        if (AppContext.commandLabels[AppContext.LABEL_YES].equals(command.getTitle())) {
            try {
                // The exit follows only if openUrl returns normally; an exception from either call
                // is ignored.
                AppContext.gameBase.openUrl(this.article.url);
                GameBase.exit();
            } catch (Exception ex) {
            }
        }
        if (AppContext.commandLabels[AppContext.LABEL_NO].equals(command.getTitle())) {
            AppContext.display.show(this.contentView);
        }
    }

    /**
     * Swaps the image placeholders on the given page for loaded pictures, one at a time, and skips
     * non-image lines. It stops as soon as LoadingScreen.stopping is set or contentView is no
     * longer shown. A later page, on a contentView of its own, stops it too.
     * The check is repeated after each load because a load can take long. A pageNum below 1 is
     * treated as 1.
     */
    public void showPictures(final String[][] listPages, final int pageNum) {
        try {
            final ArticleTextView loadView = this.contentView;
            int tmpPage = pageNum;
            if (tmpPage < 1) {
                tmpPage = 1;
            }
            for (int i = 0; i < listPages[tmpPage - 1].length; ++i) {
                AppContext.traceMarker = "showPic 1";
                if (loadView != this.contentView) {
                    break;
                }
                if (LoadingScreen.stopping) {
                    break;
                }
                if (AppContext.display.getCurrent() != this.contentView) {
                    break;
                }
                // Text lines and links that are not images keep the items showArticlePage added
                // for them.
                if (!AppContext.isImageUrl(listPages[tmpPage - 1][i])) {
                    continue;
                }
                try {
                    AppContext.log("image url : " + listPages[tmpPage - 1][i]);
                    final BitmapImage tmpImage = this.loadImage(listPages[tmpPage - 1][i]);
                    // Items are titled image0, image1 and so on by their line position on the
                    // page.
                    final ImageItem tmpImageItem = new ImageItem("image" + i, tmpImage, 0, listPages[tmpPage - 1][i]);
                    AppContext.traceMarker = "showPic 2";
                    if (loadView != this.contentView) {
                        break;
                    }
                    if (LoadingScreen.stopping) {
                        break;
                    }
                    // Example: on a page of text, image URL, text, the URL at i = 1 replaces item
                    // 4, the placeholder showArticlePage added for it.
                    if (AppContext.display.getCurrent() != this.contentView) {
                        break;
                    }
                    // Replace the placeholder item with the loaded picture
                    this.contentView.removeItem(3 + i);
                    // Line i of the page sits at item index 3 + i in contentView, after the name,
                    // time and separator rows that showArticlePage adds before the page lines.
                    this.contentView.insertLinkItem(3 + i, tmpImageItem);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns each piece of text lying between two consecutive separators, dropping text before
     * the first and after the last, or null when original is null or holds fewer than two
     * separators. Example: "a[name]b[name]c[name]" split on "[name]" gives {"b", "c"}; adjacent
     * separators give an empty piece.
     */
    public String[] split(final String original, final String separator) {
        final int sepLen = separator.length();
        final Vector indexList = new Vector();
        if (original == null) {
            return null;
        }
        int end = original.indexOf(separator);
        while (end >= 0) {
            final int offset = end + sepLen;
            end = original.indexOf(separator, offset);
            // end > 0 here means another separator was found after offset, closing the current
            // piece.
            if (end > 0) {
                indexList.add(original.substring(offset, end));
            }
        }
        if (indexList.size() > 0) {
            final String[] result = new String[indexList.size()];
            indexList.copyInto(result);
            return result;
        }
        // Null rather than an empty array, which showArticlePage tests for when deciding hasName.
        return null;
    }

    // Images count as 80 characters when the content is split into pages
    public String[][] paginate(final Vector lineList) {
        // Three passes keep the same running sum: the first counts pages, the second sizes each
        // page's array, the third fills it. A page closes after the line that pushes the sum past
        // maxLineLength, so one page can hold more than 500 characters.
        final int lineNum = lineList.size();
        this.pageCount = 1;
        // Starting value, returned as is if the first pass throws.
        String[][] pageLines = { { "" } };
        try {
            int lengthSum = 0;
            for (int i = 0; i < lineNum; ++i) {
                final String line = (String) lineList.elementAt(i);
                if (AppContext.isImageUrl(line)) {
                    lengthSum += 80;
                } else {
                    lengthSum += line.length();
                }
                // A break after the final line is not counted, so content whose last line
                // overflows does not end with an empty page.
                if (lengthSum > this.maxLineLength) {
                    if (i + 1 < lineNum) {
                        ++this.pageCount;
                    }
                    lengthSum = 0;
                }
            }
            // Worked example: line lengths 300, 300, 100 count two pages; pass two sizes them 2
            // and 1, and pass three fills [300, 300] and [100]. With no lines, the single page
            // holds one null slot, which the renderers skip.
            pageLines = new String[this.pageCount][1];
            int sizeIndex = 0;
            int chunkNum = 0;
            lengthSum = 0;
            for (int j = 0; j < lineNum; ++j) {
                final String line = (String) lineList.elementAt(j);
                if (AppContext.isImageUrl(line)) {
                    lengthSum += 80;
                } else {
                    lengthSum += line.length();
                }
                ++chunkNum;
                // The current page's array is reallocated for each line it gains, so the last
                // allocation has exactly chunkNum slots.
                pageLines[sizeIndex] = new String[chunkNum];
                if (lengthSum > this.maxLineLength) {
                    ++sizeIndex;
                    chunkNum = 0;
                    lengthSum = 0;
                }
            }
            int pageIndex = 0;
            int lineIndex = 0;
            lengthSum = 0;
            for (int k = 0; k < lineNum; ++k) {
                final String line = (String) lineList.elementAt(k);
                if (AppContext.isImageUrl(line)) {
                    lengthSum += 80;
                } else {
                    lengthSum += line.length();
                }
                pageLines[pageIndex][lineIndex] = line;
                ++lineIndex;
                if (lengthSum > this.maxLineLength) {
                    ++pageIndex;
                    lineIndex = 0;
                    lengthSum = 0;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pageLines;
    }

    /**
     * Cuts each text line into pieces of at most maxLineLength characters, keeping image URLs
     * whole and in order. Example: a 1200-character line gives 500, 500 and 200; a 1000-character
     * line gives exactly two pieces; an empty line gives none and disappears.
     */
    public Vector splitLongText(final Vector origList) {
        final Vector dest = new Vector();
        final int lineNum = origList.size();
        for (int i = 0; i < lineNum; ++i) {
            final String currentLine = (String) origList.elementAt(i);
            if (AppContext.isImageUrl(currentLine)) {
                final String newLine = new String(currentLine);
                dest.add(newLine);
            } else {
                final int lineLen = currentLine.length();
                final int numOfLine = lineLen / this.maxLineLength;
                int newNumOfLine;
                // Rounds up: any remainder beyond the whole chunks adds one more, shorter chunk.
                if (lineLen > this.maxLineLength * numOfLine) {
                    newNumOfLine = numOfLine + 1;
                } else {
                    newNumOfLine = numOfLine;
                }
                final String[] chunks = new String[newNumOfLine];
                for (int j = 0; j < newNumOfLine; ++j) {
                    if ((j + 1) * this.maxLineLength > lineLen) {
                        chunks[j] = currentLine.substring(this.maxLineLength * j, lineLen);
                        dest.add(new String(chunks[j]));
                    } else {
                        chunks[j] = currentLine.substring(this.maxLineLength * j, (j + 1) * this.maxLineLength);
                        dest.add(new String(chunks[j]));
                    }
                }
            }
        }
        return dest;
    }

    // Splits the text at each [image] marker and inserts the article's image URLs in order
    public Vector extractImages(final String origLine) {
        // After every text segment, including the last, the next unused URL from article.images is
        // inserted while any remain. Example: "A[image]B" with two images gives A, url1, B, url2,
        // while "A[image]" gives only A, url1, because the loop ends at the end of the string.
        int imageCount = 0;
        final int origLineLen = origLine.length();
        final Vector lineList = new Vector();
        int startPos = 0;
        try {
            // startPos becomes -1 after the final segment, and equals the length after a trailing
            // marker; both end the loop.
            while (startPos >= 0 && startPos < origLineLen) {
                int tmpEnd = origLine.indexOf("[image]", startPos);
                String appended;
                if (tmpEnd < 0) {
                    appended = origLine.substring(startPos, origLine.length());
                } else {
                    appended = origLine.substring(startPos, tmpEnd);
                    tmpEnd += "[image]".length();
                }
                if (appended.length() > 0) {
                    lineList.add(new String(appended));
                }
                // Reads the images of the stored article field, so showArticlePage assigns article
                // before calling; an empty segment, as between adjacent markers, still gets its
                // image.
                if (imageCount < this.article.images.length) {
                    lineList.add(new String(this.article.images[imageCount]));
                }
                ++imageCount;
                startPos = tmpEnd;
            }
        } catch (Exception ex) {
            // A failure, such as article.images being null, is printed and the lines gathered so
            // far are returned.
            ex.printStackTrace();
        }
        return lineList;
    }

    /**
     * Steps back one page, stopping at 1, and redraws from the stored article; unlike nextPage it
     * leaves the transition phase alone.
     */
    public void previousPage() {
        --this.currentPage;
        if (this.currentPage < 1) {
            this.currentPage = 1;
        }
        final Vector itemList = new Vector();
        itemList.add(this.article);
        this.showArticlePage(itemList, this.articleKey, this.mode, this.currentPage);
    }

    public boolean isUrl(final String url) {
        return url.startsWith("http://");
    }

    /**
     * Runs the action chosen in handleAction on the worker thread. The loading screen is shown
     * first, with contentView as its next screen, and each branch then shows its own result.
     * A failure shows the network error alert; stopPending is cleared once the branches finish or
     * fail.
     */
    @Override
    public void run() {
        // contentView is captured here as the loading screen's return screen, before any branch
        // replaces it with a rebuilt view.
        AppContext.loadingScreen.setReturnScreen(this.contentView);
        // stopPending and stage are static fields of LoadingScreen, shared with it while the
        // request runs.
        LoadingScreen.stopPending = true;
        LoadingScreen.stage = 2;
        AppContext.display.show(AppContext.loadingScreen);
        try {
            if (this.action == this.ACTION_SEND_MAIL) {
                final ApiClient api = new ApiClient();
                // The field texts are sent as typed, without the URL encoding that the comment and
                // reply branches apply.
                final String result = api.forward(this.fromField.getSubtitle(), this.toField.getSubtitle(), this.subjectField.getSubtitle(), this.messageField.getSubtitle(), this.articleId);
                // Only an exact match with forwardSuccess counts as sent; any other reply shows the
                // failure alert.
                if (result.equals(ApiClient.forwardSuccess)) {
                    final TextPageView tmpAlert = new TextPageView("Email", "::00 " + AppContext.translate("Email send."), null, StyleKind.STYLE_C);
                    tmpAlert.setPendingScreen(this.contentView);
                    AppContext.display.show(tmpAlert);
                } else {
                    final TextPageView tmpAlert = new TextPageView("Email", "::01 " + AppContext.translate("Eamil fail to send."), null, StyleKind.STYLE_C);
                    tmpAlert.setPendingScreen(this.contentView);
                    AppContext.display.show(tmpAlert);
                }
            }
            // Both toggles flip the static setting and rebuild the current page; turning pictures
            // on then loads them on this thread through showPictures.
            if (this.action == this.ACTION_SHOW_PICS) {
                ArticleForm2.showPictures = true;
                final Vector itemList = new Vector();
                itemList.add(this.article);
                this.showArticlePage(itemList, this.articleKey, this.mode, this.currentPage);
            }
            if (this.action == this.ACTION_HIDE_PICS) {
                ArticleForm2.showPictures = false;
                final Vector itemList = new Vector();
                itemList.add(this.article);
                this.showArticlePage(itemList, this.articleKey, this.mode, this.currentPage);
            }
            if (this.action == this.ACTION_BACK) {
                // enterIdlePhase runs before the target screen is chosen. Preview returns to
                // contentView, reply mode rebuilds the thread page, and every other mode goes to
                // returnScreen.
                Command.startSlideFromRight();
                if (this.mode == this.MODE_PREVIEW) {
                    AppContext.display.show(this.contentView);
                } else if (this.mode == this.MODE_EXTERNAL) {
                    AppContext.display.show(ArticleForm2.returnScreen);
                } else if (this.mode == this.MODE_REPLY) {
                    // Reply mode rebuilds the thread list from AppContext.currentThreads instead
                    // of returning to a stored screen.
                    new ThreadPage().showThread(AppContext.currentThreads, ThreadPage.threadTitle);
                } else {
                    AppContext.display.show(ArticleForm2.returnScreen);
                }
            }
            if (this.action == this.ACTION_NEXT_PAGE) {
                Command.startSlideFromLeft();
                // The slide starts before the page is built, so the new page enters with it.
                this.nextPage();
            }
            if (this.action == this.ACTION_PREV_PAGE) {
                Command.startSlideFromRight();
                this.previousPage();
            }
            if (this.action == this.ACTION_VIEW_SOURCE) {
                try {
                    // A throw from checkSupport is what selects the unsupported-handset
                    // alert below.
                    AppContext.gameBase.checkSupport();
                    // The question's Yes and No come back to handleAction because this form is set
                    // as its listener.
                    final TextPageView loginAlert = new TextPageView("Login", "::02 " + AppContext.translate("You need to exit the application to view the source, do you want to exit now ?"), null, StyleKind.STYLE_B);
                    loginAlert.setPendingScreen(this);
                    loginAlert.addItem(AppContext.cmdYes);
                    loginAlert.addItem(AppContext.cmdNo);
                    loginAlert.setListener(this);
                    AppContext.display.show(loginAlert);
                } catch (Exception ex) {
                    final TextPageView loginAlert = new TextPageView("Login", "::01 " + AppContext.translate("Sorry, the handset do not support this function"), null, StyleKind.STYLE_B);
                    loginAlert.setPendingScreen(this);
                    AppContext.display.show(loginAlert);
                }
            }
            if (this.action == this.ACTION_COMMENT_SUBMIT) {
                System.out.println("userid " + AppContext.userId);
                System.out.println("userid " + this.article.id);
                // An empty comment skips posting, but the article is still refetched and redrawn.
                if (this.commentField.getSubtitle().length() > 0) {
                    final String comment = UrlEncoder.encode(this.commentField.getSubtitle(), "UTF-8");
                    // The field is cleared before the request, so the typed text is gone even if
                    // posting fails.
                    this.commentField.setSubtitle("");
                    AppContext.apiClient.addComment(AppContext.userId, comment, this.article.id);
                }
                // The first returned record replaces the article; an empty result makes elementAt
                // throw, which leads to the network error alert.
                final Vector articleRecords = AppContext.dataSource.fetchArticle(AppContext.userId, this.article.id);
                final ArticleRecord entry = (ArticleRecord) articleRecords.elementAt(0);
                final Vector nextList = new Vector();
                final Article article = new Article();
                System.out.println("structmap id " + entry.id);
                article.id = entry.id;
                article.author = entry.author;
                article.title = entry.title;
                article.content = entry.content;
                article.poster = entry.author;
                article.time = entry.time;
                article.url = entry.url;
                article.images = entry.images;
                nextList.add(article);
                // The title becomes the view key, and the page resets to 1 in the current mode.
                this.showArticle(nextList, article.title);
            }
            if (this.action == this.ACTION_CLIP) {
                final ApiClient api = new ApiClient();
                // Checked again on the worker thread; returning on refusal also skips the reset of
                // stopPending at the end of run.
                if (!AppContext.mainForm.requireLogin()) {
                    return;
                }
                // Success needs an exact match with clipSuccess, the same rule as for forward and
                // unclip.
                final String result = api.clip(this.clipKey, this.articleId, AppContext.userId);
                if (result.equals(ApiClient.clipSuccess)) {
                    final TextPageView tmpAlert = new TextPageView("Clipping", "::00 " + AppContext.translate("Clip article success."), null, StyleKind.STYLE_C);
                    tmpAlert.setPendingScreen(this.contentView);
                    AppContext.display.show(tmpAlert);
                } else {
                    final TextPageView tmpAlert = new TextPageView("Clipping", "::01 " + AppContext.translate("Clip article fail."), null, StyleKind.STYLE_C);
                    tmpAlert.setPendingScreen(this.contentView);
                    AppContext.display.show(tmpAlert);
                }
            }
            if (this.action == this.ACTION_UNCLIP) {
                final ApiClient api = new ApiClient();
                final String result = api.unclip(this.articleId, AppContext.userId);
                if (result.equals(ApiClient.unclipSuccess)) {
                    final TextPageView tmpAlert = new TextPageView("Unclip", "::00 " + AppContext.translate("Unclip article success."), null, StyleKind.STYLE_C);
                    tmpAlert.setPendingScreen(this.contentView);
                    AppContext.display.show(tmpAlert);
                } else {
                    final TextPageView tmpAlert = new TextPageView("Unclip", "::01 " + AppContext.translate("Unclip article fail."), null, StyleKind.STYLE_C);
                    tmpAlert.setPendingScreen(this.contentView);
                    AppContext.display.show(tmpAlert);
                }
            }
            if (this.action == this.ACTION_REPLY) {
                final ApiClient api = new ApiClient();
                final String strSubject = this.replySubjectField.getSubtitle();
                final String strContent = this.replyContentField.getSubtitle();
                final String encodeSubject = UrlEncoder.encode(strSubject, "UTF-8");
                final String encodeContent = UrlEncoder.encode(strContent, "UTF-8");
                // Board and topic ids come from the first entry of currentThreads, so the thread
                // page must have filled it before a reply is sent.
                final ReplyInfo firstPost = (ReplyInfo) AppContext.currentThreads.elementAt(0);
                // The user name and password go with every reply, together with the encoded
                // subject and content.
                final String result = api.postReply(AppContext.userName, AppContext.password, encodeSubject, encodeContent, firstPost.boardId, firstPost.threadId);
                // Unlike the other calls, a reply counts as successful when bbsReplySuccess appears
                // anywhere in the response.
                if (result.indexOf(ApiClient.bbsReplySuccess) >= 0) {
                    final TextPageView tmpAlert = new TextPageView("Email", "::00 " + AppContext.translate("Reply ok."), null, StyleKind.STYLE_C);
                    tmpAlert.setPendingScreen(this.contentView);
                    AppContext.display.show(tmpAlert);
                } else {
                    final TextPageView tmpAlert = new TextPageView("Email", "::01 " + AppContext.translate("Reply fail."), null, StyleKind.STYLE_C);
                    tmpAlert.setPendingScreen(this.contentView);
                    AppContext.display.show(tmpAlert);
                }
            }
        } catch (Exception ex) {
            // a failed request says so, unless the wait was already left (Stop)
            if (AppContext.display.getCurrent() == AppContext.loadingScreen) {
                final TextPageView tmpAlert = new TextPageView("Exception", "::01 " + AppContext.translate("Network error, please try again"), null, StyleKind.STYLE_C);
                tmpAlert.setPendingScreen(this.contentView);
                AppContext.display.show(tmpAlert);
            }
        }
        // Reached after every branch and after the catch, but not after the early return in the
        // clip branch.
        LoadingScreen.stopPending = false;
    }

    static {
        // This class never assigns returnScreen, so back from browse or external mode shows
        // whatever other code has stored there; the icons are filled by the first initMenus call.
        ArticleForm2.returnScreen = null;
        // Images are fetched by default. Because showPictures is static, Show Pic and Hide Pic
        // switch it for every instance.
        ArticleForm2.showPictures = true;
        ArticleForm2.iconSubject = null;
        ArticleForm2.iconAddress = null;
        ArticleForm2.iconMessage = null;
        ArticleForm2.iconExtra = null;
    }
}
