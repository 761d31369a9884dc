/*
 * Drives a staged start-up and wait screen: the static stage picks what drawState paints, how
 * onKey reacts and what run does on a worker thread. At stage 0 each frame paints the logo and
 * nudges progress toward 99, while run translates the command labels, builds the main screens,
 * loads configuration and sets progress to 100, which is what lets handleAction and onKey act on
 * input. At stage 2 it paints an animated spinner with a Stop label; Stop or the back key sets
 * stopping and disconnects, and drawState then goes back to returnScreen or raises a Network Time
 * Out alert. Stage 5 runs license activation on a worker. Most state is static and is read and
 * written by both the UI thread and worker threads, with the class lock held only around some
 * progress updates.
 */
package unnamed;

import android.view.KeyEvent;
import mosbase.GameBase;

public class LoadingScreen extends Screen implements CommandListener, Runnable {

    /**
     * Selects the branch in drawState, onKey, handleAction and run: 0 is start-up, 2 is a wait
     * with Stop, 4 makes Yes offer a download, and 5 activates a license; drawState paints nothing
     * for stages other than 0 and 2.
     */
    public static int stage = 0; // init form
    /**
     * Set at construction and again on each Stop; drawState measures its 5000 ms stop window from
     * it.
     */
    public static long startTime = 0;
    /**
     * The thread most recently started on run(); each new start replaces the reference without
     * waiting for the old thread.
     */
    public Thread worker;
    boolean started = false;
    /**
     * Runs from 0 to 100: drawState raises it by one per stage-0 frame up to 99, and only run sets
     * it to 100, which unlocks commands and keys.
     */
    public static int progress = 0;
    /**
     * Refreshed on every stage-2 frame where NetworkConnection.status is not 1, so the 30000 ms
     * timeout counts only time spent in status 1.
     */
    public static long lastNetworkTime = 0;
    /**
     * True while a stop is under way; set by Stop, the back key and run stage 2, and cleared by
     * drawState, the network timeout and run stage 2.
     */
    public static boolean stopping = false;
    /**
     * Read by drawState's stop branch once 5000 ms have passed, and polled by run stage 2, which
     * waits while it stays true.
     */
    public static boolean stopPending = false;
    /**
     * Set by Stop and kept until the wait screen has gone back: the stopped worker may clear
     * stopping (and stopPending) before the next frame, and the Stop must not be lost then.
     */
    boolean stopRequested = false;
    /**
     * These are sized once, when the class loads, so AppContext.display must already be set by then,
     * and they keep that size after the screen changes.
     */
    public static BitmapImage backBuffer = BitmapImage.create(AppContext.display.getWidth(), AppContext.display.getHeight());
    public static Graphics backBufferGraphics = backBuffer.toGraphics();
    static final TextMeasurer defaultStyle = TextMeasurer.create(32, 0, 0);
    BitmapImage logoImage = null;
    BitmapImage spareImage1 = null;
    BitmapImage spareImage2 = null;
    BitmapImage spareImage3 = null;
    BitmapImage loadingImage = null;
    BitmapImage spareImage4 = null;
    BitmapImage spareImage5 = null;
    BitmapImage spareImage6 = null;
    int spareCounter = 0;
    public static Screen currentDisplay;
    HudRenderer hudRenderer = null;
    /**
     * Screen shown when a wait ends by Stop, by timeout or by run stage 2, and the pending screen
     * of the timeout and license alerts; being static, every instance shares it.
     */
    public static Screen returnScreen;
    /**
     * Copied from mainForm.licenseCode at stage 5 and kept in AppContext once activation succeeds.
     */
    String licenseKey = "";
    /**
     * Spinner frame from 0 to 7, advanced once per stage-2 frame.
     */
    int frameIndex = 0;

    /**
     * The images load in order, so an exception leaves that image and every later one unset by
     * this call; it is only printed.
     */
    public LoadingScreen() {
        AppContext.log("start application");
        stage = 0;
        startTime = System.currentTimeMillis();

        AppContext.screenWidth = AppContext.display.getWidth();
        AppContext.screenHeight = AppContext.display.getHeight();

        // Mixes the clock with free memory, so the value varies from run to run.
        AppContext.buildStamp = Long.toString(System.currentTimeMillis() + Runtime.getRuntime().freeMemory());
        try {
            loadingImage = BitmapImage.load("/mosbase/res/loading.png");
            logoImage = BitmapImage.load("/mosbase/res/logo.png");
            AppContext.topBarImage = BitmapImage.load("/mosbase/res/bar01.png");
            AppContext.bottomBarImage = BitmapImage.load("/mosbase/res/bar02.png");
            // Reached only if every image above loaded.
            lastNetworkTime = System.currentTimeMillis();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Screen getCurrentDisplay() {
        return currentDisplay;
    }

    /**
     * Only when needWarning is set, shows the reference-only notice with Yes and No; the answer
     * comes back to handleAction, and the pending screen is the main screen that run has already
     * built.
     */
    public void showWarning() {
        if (AppContext.needWarning) {
            AppContext.log("show warning" + AppContext.debugInfo);
            TextPageView alert = new TextPageView("Login", "::02 " + AppContext.translate("All information of this product is for REFERENCE ONLY, it is user's own responsibility for any loss or damage arising from any inaccuracy or omission, if accept the terms choose YES to continue."), null, StyleKind.INFO);
            alert.setPendingScreen(GameBase.context.mainScreen);
            alert.addItem(AppContext.cmdYes);
            alert.addItem(AppContext.cmdNo);
            alert.setListener(this);
            AppContext.display.show(alert);
        }
    }

    /**
     * At debugLevel 1 fills the whole screen in the current colour first and overlays debug info
     * last; any exception while drawing is dropped, so a frame can be left partly painted.
     */
    @Override
    public void draw(Graphics g) {
        try {
            if (AppContext.debugLevel == 1) {
                g.fillRect(0, 0, AppContext.display.getWidth(), AppContext.display.getHeight());
            }
            drawState(g);
            if (AppContext.debugLevel == 1) {
                HudRenderer.drawDebugInfo(g);
            }
        } catch (Exception e) {
        }
    }

    public void setListener(CommandListener listener) {
        this.listener = listener;
    }

    /**
     * Sorts an entry by group: group 1 goes to bottomItems and every other group to topItems; null
     * is ignored.
     */
    public void dispatchAction(MenuEntry p) {
        if (p != null) {
            if (1 == p.getGroup()) {
                bottomItems.addElement(p);
            } else {
                topItems.addElement(p);
            }
        }
    }

    /**
     * Every command is ignored until progress reaches 100; a title that matches none of the four
     * labels below does nothing.
     */
    @Override
    public void handleAction(MenuEntry command, EventQueue screen) {
        AppContext.log("commandAction" + command.getTitle());
        if (progress < 100) {
            return;
        }
        // Titles are compared with commandLabels, which run() stage 0 has translated in place, so
        // command titles must use the translated text.
        if (AppContext.commandLabels[AppContext.LABEL_YES].equals(command.getTitle())) {
            // At stage 4, Yes shows a notice carrying downloadCommand and the download link, which
            // comes back to this screen.
            if (4 == stage) {
                try {
                    AppContext.log("go to download");
                    TextPageView alert = new TextPageView("Login", "::02 " + AppContext.translate("This application will be close, and download will be start shortly, if there is problem please try the link ") + AppContext.downloadLink, null, StyleKind.INFO);
                    alert.setPendingScreen(this);
                    alert.addItem(AppContext.downloadCommand);
                    alert.setListener(this);
                    AppContext.display.show(alert);
                } catch (Exception ex) {
                }
            } else {
                // Otherwise Yes accepts the warning by showing the main screen, or, with no
                // warning, starts license activation as stage 5 on a new worker.
                if (AppContext.needWarning) {
                    AppContext.display.show( GameBase.context.mainScreen);
                } else {
                    stage = 5;
                    worker = new Thread(this);
                    worker.start();
                }
            }
        } else if (AppContext.commandLabels[AppContext.LABEL_NO].equals(command.getTitle())) {
            // No with the warning active deletes the record store and exits; without it, No goes
            // back to the main page.
            if (AppContext.needWarning) {
                AppContext.recordAccess.deleteRecordStore(AppContext.recordName);
                GameBase.exit();
            } else {
                AppContext.display.show(AppContext.mainForm.mainPage);
            }
        } else if (AppContext.commandLabels[AppContext.LABEL_NEW_VERSION].equals(command.getTitle())) {
            // The apology alert appears only if exit throws.
            try {
                GameBase.exit();
            } catch (Exception ex) {
                TextPageView alert = new TextPageView("Login", "::01 " + AppContext.translate("Sorry, the handset do not support this function"), null, StyleKind.INFO);
                alert.setPendingScreen(AppContext.mainForm.mainPage);
                AppContext.display.show(alert);
            }
        } else if (AppContext.commandLabels[AppContext.LABEL_STOP].equals(command.getTitle())) {
            AppContext.log("stop progress now 1...");
            AppContext.log("stop progress now 2...");
            // A repeated Stop does nothing until the current stop clears; resetting startTime
            // restarts the 5000 ms window drawState uses.
            if (!stopping) {
                AppContext.log("stop progress now 3...");
                stopping = true;
                stopRequested = true;
                NetworkConnection.disconnect();
                startTime = System.currentTimeMillis();
            }
        }
    }

    public void setReturnScreen(Screen s) {
        returnScreen = s;
        // Each wait starts here, with no Stop of an earlier one.
        stopRequested = false;
    }

    @Override
    public void onPointerUp(int x, int y) {
        // The bottom 30 px act as soft keys: the left 70 px give leftSoftKey and the right 70 px give
        // rightSoftKey. On a screen narrower than 140 px, one touch can fire both.
        if (y > AppContext.display.getHeight() - 30 && x < 70) {
            onKey(AppContext.leftSoftKey, AppContext.leftSoftKey);
        }
        if (y > AppContext.display.getHeight() - 30 && x > AppContext.display.getWidth() - 70) {
            onKey(AppContext.rightSoftKey, AppContext.rightSoftKey);
        }
    }

    /**
     * Runs every frame, so at stage 2 it also ends stops and network waits, not only paints.
     */
    public void drawState(Graphics g) {
        switch (stage) {
            case 0:
                // Locked against run's final write of 100; capping at 99 leaves 100 for run alone
                // to set.
                synchronized (LoadingScreen.class) {
                    if (progress < 99) {
                        ++progress;
                    }
                }
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, AppContext.display.getWidth(), AppContext.display.getHeight());
                // Centred by halving the spare space: a 100 px wide logo on a 240 px screen is
                // drawn at x 70.
                g.drawImage(logoImage, (AppContext.display.getWidth() - logoImage.getWidth()) / 2, (AppContext.display.getHeight() - logoImage.getHeight()) / 2, 20);
                break;
            case 2:
                // loadingImage is a strip of eight equal frames side by side; a 320 px wide strip
                // gives 40 px frames.
                int width = loadingImage.getWidth() / 8;
                int height = loadingImage.getHeight();
                frameIndex++;
                if (frameIndex > 7) {
                    frameIndex = 0;
                }

                // The clip is one frame-sized box in the centre and the strip is shifted left by
                // width * frameIndex, so only one frame shows: width 40 and frameIndex 3 on a 240
                // px screen clip x 100 to 140 and draw the strip from x 100 - 120 = -20.
                g.setClip((AppContext.display.getWidth() - width) / 2, (AppContext.display.getHeight() - height) / 2, width, height);
                g.drawImage(loadingImage,
                        (AppContext.display.getWidth() - width) / 2 - (width * frameIndex),
                        (AppContext.display.getHeight() - height) / 2,
                        20);
                // Restores the full clip so the footer and labels below are not cut off.
                g.setClip(0, 0, AppContext.display.getWidth(), AppContext.display.getHeight());

                // Bottom footer bar
                for (int i = 0; i <= (AppContext.display.getWidth() / AppContext.bottomBarImage.getWidth()); i++) {
                    g.drawImage(AppContext.bottomBarImage, AppContext.bottomBarImage.getWidth() * i, AppContext.display.getHeight() - AppContext.bottomBarImage.getHeight(), 20);
                }

                g.setFont(AppContext.font);
                g.setColor(AppConfig.ColorWhiteC);

                // The Stop label gives way to Stopping while either flag is set.
                if (!stopping && !stopRequested) {
                    g.drawString(AppContext.statusText, 2, AppContext.display.getHeight() - AppContext.bottomBarImage.getHeight(), 20);
                    g.drawString(AppContext.translate("Stop"), AppContext.display.getWidth() - AppContext.font.measureText(AppContext.translate("Stop")), AppContext.display.getHeight() - AppContext.bottomBarImage.getHeight(), 20);
                } else {
                    g.drawString(AppContext.statusText, 2, AppContext.display.getHeight() - AppContext.bottomBarImage.getHeight(), 20);
                    g.drawString(AppContext.translate("Stopping"), AppContext.display.getWidth() - AppContext.font.measureText(AppContext.translate("Stopping")), AppContext.display.getHeight() - AppContext.bottomBarImage.getHeight(), 20);

                    // Within 5000 ms of the Stop the screen goes back at once; after that it goes
                    // back only on a frame where stopPending is set, and otherwise keeps showing
                    // Stopping.
                    if (System.currentTimeMillis() - startTime > 5000) {
                        if (stopPending) {
                            stopping = false;
                            stopPending = false;
                            stopRequested = false;
                            if (returnScreen != null) {
                                AppContext.display.show(returnScreen);
                            }
                        }
                    } else {
                        stopping = false;
                        stopPending = false;
                        stopRequested = false;
                        if (returnScreen != null) {
                            AppContext.display.show(returnScreen);
                        }
                    }
                }
                // After 30000 ms in status 1 the stop flags are cleared and a Network Time Out
                // alert leads back to returnScreen; the clock then restarts, so the alert can come
                // again 30000 ms later.
                if (1 == NetworkConnection.status) {

                    if (System.currentTimeMillis() - lastNetworkTime > 30000) {
                        stopping = false;
                        stopPending = false;
                        lastNetworkTime = System.currentTimeMillis();
                        if (AppContext.pendingMessage.length() > 0) {
                            TextPageView alert = new TextPageView("Login", "::01 " + AppContext.translate("Network Time Out"), null, StyleKind.INFO);
                            alert.setPendingScreen(returnScreen);
                            AppContext.display.show(alert);
                        } else {
                            TextPageView alert = new TextPageView("Login", "::01 " + AppContext.translate("Network Time Out"), null, StyleKind.INFO);
                            alert.setPendingScreen(returnScreen);
                            AppContext.display.show(alert);
                        }
                        // Only now that the alert is current: the worker this wakes must find the
                        // wait screen gone, or it shows its failed result over the alert.
                        NetworkConnection.disconnect();
                    }
                } else {
                    lastNetworkTime = System.currentTimeMillis();
                }
                break;
        }
    }

    @Override
    public void onPointerMove(int x, int y) {
        // Pointer down and move go through onPointerUp too, so one touch can fire the same soft key
        // several times.
        onPointerUp(x, y);
    }

    @Override
    public void onPointerDown(int x, int y) {
        onPointerUp(x, y);
    }

    @Override
    public void reset() {
    }

    @Override
    public void onKey(int keyCode, int gameAction) {
        // Before loading ends, keys are not commands. At debugLevel 1 the first key pressed
        // becomes leftSoftKey and the next one becomes rightSoftKey.
        if (progress < 100) {
            AppContext.log("start application pressing");
            if (AppContext.debugLevel == 1) {
                // The right-key check runs before the left one, so the press that sets leftSoftKey
                // cannot also set rightSoftKey.
                if (AppContext.softKey1Set && !AppContext.softKey2Set) {
                    AppContext.rightSoftKey = keyCode;
                    AppContext.softKey2Set = true;
                }
                if (!AppContext.softKey1Set) {
                    AppContext.leftSoftKey = keyCode;
                    AppContext.softKey1Set = true;
                }
            }
            // Each press of 0 raises debugLevel, and capture above runs only at exactly 1; the
            // press that brings it to 1 is not itself captured, as the check comes first, and a
            // further press ends capture.
            if (keyCode == KeyEvent.KEYCODE_0) {
                AppContext.debugLevel++;
            }
            AppContext.log("debugNum " + AppContext.debugLevel + " softkey1 " + AppContext.leftSoftKey + " softkey2 " + AppContext.softKey2Set);
        } else {
            switch (stage) {
                case 0:
                    // Any key at stage 0 after loading starts another run of stage 0 on a new
                    // thread.
                    worker = new Thread(this);
                    worker.start();
                    break;
                case 2:
                    AppContext.log("stop progress now 1...");
                    // Only the back key stops a wait here; it does what Stop does in handleAction.
                    if (AppContext.isBackKey(keyCode)) {
                        AppContext.log("stop progress now 2...");
                        if (!stopping) {
                            AppContext.log("stop progress now 3...");
                            stopping = true;
                            stopRequested = true;
                            NetworkConnection.disconnect();
                            startTime = System.currentTimeMillis();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads stage once on entry, so a change made during the run does not switch branches.
     */
    @Override
    public void run() {
        boolean initialized;
        AppContext.log("start application running");
        switch (stage) {
            case 0: // init form - load main and download resource
                try {
                    for (int i = 0; i < AppContext.commandLabels.length; i++) {
                        AppContext.commandLabels[i] = AppContext.translate(AppContext.commandLabels[i]);
                    }

                    AppContext.initResources();

                    setReturnScreen(AppContext.startScreen);
                    setListener(this);
                    // Built before showWarning, which sets it as the warning alert's pending
                    // screen.
                    GameBase.context.mainScreen = new MapDisplay();

                    if (!AppContext.skipIntro) {
                        AppContext.display.show(GameBase.context.mainScreen);
                    } else {
                        AppContext.display.show(GameBase.context.mainScreen);
                    }

                    GameBase.context.mainScreen.loadMainInfo();
                    AppContext.statusText = "Initializing";
                    GameBase.context.loadConfig();
                    
                    // Raises progress to at least 70 once configuration has loaded; a higher value
                    // is kept.
                    progress = (progress < 70) ? 70 : progress;//push it up
                    AppContext.statusText = "Opening";
                    AppContext.log("start application running2");
                    // A splash image wider than the display is dropped.
                    if (AppContext.splashImage != null) {
                        AppContext.splashImage = AppContext.splashImage.getWidth() > AppContext.display.getWidth()
                                ? null : AppContext.splashImage;
                    }
                    AppContext.log("start application running3");
                    synchronized (LoadingScreen.class) {
                        progress = 100;
                    }

                    AppContext.log("ResourceBase.systemMemory :" + AppContext.systemMemory);

                    hudRenderer = new HudRenderer();
                    showWarning();
                    AppContext.mainForm = new MainForm();
                    if (AppContext.needWarning) {
                        // The cast keeps the low 32 bits of the clock in ms, so u can be negative;
                        // it is sent as both username and pass.
                        String u = Long.toString((int) (System.currentTimeMillis()));
                        String url = AppContext.apiClient.baseUrl
                                + "?action=user.setlog&username=" + u
                                + "&pass=" + u
                                + "&versioncode=" + AppContext.versionCode
                                + "&handset=" + AppContext.handset
                                + "&midp=" + AppContext.midp
                                + "&locale=" + AppContext.locale;
                        AppContext.apiClient.sendRequest(url);
                    }
                } catch (Exception e) {
                    // Any exception during stage-0 setup shows a network error alert that returns
                    // to this screen, whatever progress has reached by then.
                    TextPageView alert = new TextPageView("Exception", "::01 " + AppContext.translate("Network error, please try again"), null, StyleKind.ERROR);
                    alert.setPendingScreen(this);
                    AppContext.display.show(alert);
                }
                break;
            case 2:
                // Marks stopping, waits in 200 ms steps while stopPending stays true for at most
                // 45000 ms, then clears both flags and goes back; an exception from sleep ends the
                // wait early.
                stopping = true;
                try {
                    long waitStart = System.currentTimeMillis();
                    while (stopPending && (System.currentTimeMillis() - waitStart) < 45000) {
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                }
                stopping = false;
                stopPending = false;
                if (returnScreen != null) {
                    AppContext.display.show(returnScreen);
                }
                break;
            case 5:
                TextPageView alert = new TextPageView("Login", "::03 " + AppContext.translate("Please wait..."), null, StyleKind.INFO);
                AppContext.display.show(alert);
                //we activate the license, we save the license if success
                licenseKey = AppContext.mainForm.licenseCode; // the code offered or entered last
                // Only the exact result LICENSE_ACTIVATE_SUCCESS counts as success; any other
                // string falls to the failure alert.
                initialized = AppContext.apiClient.activateLicense(licenseKey, AppContext.cipherKey).equals("LICENSE_ACTIVATE_SUCCESS") ? true : false;
                if (initialized) {
                    // Stored under recordName before the in-memory flags are set; either outcome
                    // leads back to returnScreen.
                    AppContext.storeLicense(AppContext.recordName, licenseKey, AppContext.KEY_LICENSE, AppContext.recordEncoding);

                    AppContext.licenseActivated = true;
                    AppContext.licenseKey = licenseKey;
                    alert = new TextPageView("Login", "::00 " + AppContext.translate("The license activated successfully !"), null, StyleKind.INFO);
                    alert.setPendingScreen(returnScreen);
                    AppContext.display.show(alert);
                } else {
                    alert = new TextPageView("Login", "::01 " + AppContext.translate("Sorry , the license is fail to activate ."), null, StyleKind.INFO);
                    alert.setPendingScreen(returnScreen);
                    AppContext.display.show(alert);
                }
                break;
        }
    }
}
