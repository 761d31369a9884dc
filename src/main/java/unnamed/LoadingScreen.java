package unnamed;

import mosbase.GameBase;

public class LoadingScreen extends Screen implements CommandListener, Runnable {

    /**
     * Only stages 0, 2 and 5 start work in run(), stages 0 and 2 draw in drawState(), and stage 4
     * is only checked in handleAction.
     */
    public static int stage = 0; // init form
    public static long startTime = 0;
    public Thread worker;
    boolean started = false;
    public static int progress = 0;
    public static long lastNetworkTime = 0;
    public static boolean stopping = false;
    public static boolean stopPending = false;
    /**
     * Set by Stop and kept until the wait screen has gone back: the stopped worker may clear
     * stopping (and stopPending) before the next frame, and the Stop must not be lost then.
     */
    boolean stopRequested = false;
    /**
     * These are sized once, when the class loads, so screenManager must already be set by then,
     * and they keep that size after the screen changes.
     */
    public static BitmapImage backBuffer = BitmapImage.create(AppConfig2.display.getWidth(), AppConfig2.display.getHeight());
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
    HudRenderer menuScreen = null;
    public static Screen returnScreen;
    String licenseKey = "";
    int frameIndex = 0;

    public LoadingScreen() {
        AppConfig2.log("start application");
        stage = 0;
        startTime = System.currentTimeMillis();

        AppConfig2.screenWidth = AppConfig2.display.getWidth();
        AppConfig2.screenHeight = AppConfig2.display.getHeight();

        // The current time plus free heap, as a decimal string.
        AppConfig2.buildStamp = Long.toString(System.currentTimeMillis() + Runtime.getRuntime().freeMemory());
        // If one load throws, the images after it stay null. drawState then throws on them, and
        // draw() discards that.
        try {
            loadingImage = BitmapImage.load("/mosbase/res/loading.png");
            logoImage = BitmapImage.load("/mosbase/res/logo.png");
            AppConfig2.topBarImage = BitmapImage.load("/mosbase/res/bar01.png");
            AppConfig2.bottomBarImage = BitmapImage.load("/mosbase/res/bar02.png");
            lastNetworkTime = System.currentTimeMillis();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Screen getCurrentDisplay() {
        return currentDisplay;
    }

    public void showWarning() {
        if (AppConfig2.needWarning) {
            AppConfig2.log("show warning" + AppConfig2.debugInfo);
            TextPageView alert = new TextPageView("Login", "::02 " + AppConfig2.translate("All information of this product is for REFERENCE ONLY, it is user's own responsibility for any loss or damage arising from any inaccuracy or omission, if accept the terms choose YES to continue."), null, StyleKind.INFO);
            alert.setPendingScreen(GameBase.context.mainScreen);
            alert.addItem(AppConfig2.cmdYes);
            alert.addItem(AppConfig2.cmdNo);
            alert.setListener(this);
            AppConfig2.display.setListener(alert);
        }
    }

    @Override
    public void draw(Graphics g) {
        // Any exception while drawing is dropped, so a frame that fails ends early without
        // stopping later frames.
        try {
            if (AppConfig2.debugLevel == 1) {
                g.fillRect(0, 0, AppConfig2.display.getWidth(), AppConfig2.display.getHeight());
            }
            drawState(g);
            if (AppConfig2.debugLevel == 1) {
                HudRenderer.drawDebugInfo(g);
            }
        } catch (Exception e) {
        }
    }

    public void setListener(CommandListener listener) {
        this.listener = listener;
    }

    public void dispatchAction(MenuEntry p) {
        if (p != null) {
            if (1 == p.getGroup()) {
                bottomItems.addItem(p);
            } else {
                topItems.addItem(p);
            }
        }
    }

    @Override
    public void handleAction(MenuEntry command, EventQueue screen) {
        AppConfig2.log("commandAction" + command.getTitle());
        // Commands are ignored until run() sets progress to 100.
        if (progress < 100) {
            return;
        }
        // Titles are compared with menuLabels, which run() stage 0 has translated in place, so
        // command titles must use the translated text.
        if (AppConfig2.commandLabels[AppConfig2.labelDownload].equals(command.getTitle())) {
            if (4 == stage) {
                try {
                    AppConfig2.log("go to download");
                    TextPageView alert = new TextPageView("Login", "::02 " + AppConfig2.translate("This application will be close, and download will be start shortly, if there is problem please try the link ") + AppConfig2.downloadLink, null, StyleKind.INFO);
                    alert.setPendingScreen(this);
                    alert.addItem(AppConfig2.downloadCommand);
                    alert.setListener(this);
                    AppConfig2.display.setListener(alert);
                } catch (Exception ex) {
                }
            } else {
                if (AppConfig2.needWarning) {
                    AppConfig2.display.setListener( GameBase.context.mainScreen);
                } else {
                    stage = 5;
                    worker = new Thread(this);
                    worker.start();
                }
            }
        } else if (AppConfig2.commandLabels[AppConfig2.labelBack].equals(command.getTitle())) {
            if (AppConfig2.needWarning) {
                AppConfig2.keyHandler.deleteRecord(AppConfig2.recordName);
                GameBase.exitApp();
            } else {
                AppConfig2.display.setListener(AppConfig2.mainForm.mainPage);
            }
        } else if (AppConfig2.commandLabels[AppConfig2.labelSetup].equals(command.getTitle())) {
            try {
                GameBase.exitApp();
            } catch (Exception ex) {
                TextPageView alert = new TextPageView("Login", "::01 " + AppConfig2.translate("Sorry, the handset do not support this function"), null, StyleKind.INFO);
                alert.setPendingScreen(AppConfig2.mainForm.mainPage);
                AppConfig2.display.setListener(alert);
            }
        } else if (AppConfig2.commandLabels[AppConfig2.labelStop].equals(command.getTitle())) {
            AppConfig2.log("stop progress now 1...");
            AppConfig2.log("stop progress now 2...");
            // The guard makes a repeated Stop do nothing until stopping is cleared. startTime
            // restarts the timer that drawState checks.
            if (!stopping) {
                AppConfig2.log("stop progress now 3...");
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
    public void onPress(int x, int y) {
        // The bottom 30 px act as soft keys: the left 70 px give softKey1 and the right 70 px give
        // softKey2. On a screen narrower than 140 px, one touch can fire both.
        if (y > AppConfig2.display.getHeight() - 30 && x < 70) {
            onKey(AppConfig2.leftSoftKey, AppConfig2.leftSoftKey);
        }
        if (y > AppConfig2.display.getHeight() - 30 && x > AppConfig2.display.getWidth() - 70) {
            onKey(AppConfig2.rightSoftKey, AppConfig2.rightSoftKey);
        }
    }

    public void drawState(Graphics g) {
        switch (stage) {
            case 0:
                // Each frame adds 1, up to 99. Only run() sets progress to 100, which unlocks
                // input.
                synchronized (LoadingScreen.class) {
                    if (progress < 99) {
                        ++progress;
                    }
                }
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, AppConfig2.display.getWidth(), AppConfig2.display.getHeight());
                g.drawImage(logoImage, (AppConfig2.display.getWidth() - logoImage.getWidth()) / 2, (AppConfig2.display.getHeight() - logoImage.getHeight()) / 2, 20);
                break;
            case 2:
                // The loading image is a horizontal strip of 8 equal frames. For example, a 240 px
                // wide strip gives 30 px frames.
                int width = loadingImage.getWidth() / 8;
                int height = loadingImage.getHeight();
                // The frame advances once per draw() call and wraps from 7 back to 0.
                frameIndex++;
                if (frameIndex > 7) {
                    frameIndex = 0;
                }

                // The clip shows one frame width at the centre. The strip is shifted left by
                // width*frameIndex, so frame 3 of 30 px frames shows strip pixels 90 to 119.
                g.setClip((AppConfig2.display.getWidth() - width) / 2, (AppConfig2.display.getHeight() - height) / 2, width, height);
                g.drawImage(loadingImage,
                        (AppConfig2.display.getWidth() - width) / 2 - (width * frameIndex),
                        (AppConfig2.display.getHeight() - height) / 2,
                        20);
                g.setClip(0, 0, AppConfig2.display.getWidth(), AppConfig2.display.getHeight());

                // Bottom footer bar
                for (int i = 0; i <= (AppConfig2.display.getWidth() / AppConfig2.bottomBarImage.getWidth()); i++) {
                    g.drawImage(AppConfig2.bottomBarImage, AppConfig2.bottomBarImage.getWidth() * i, AppConfig2.display.getHeight() - AppConfig2.bottomBarImage.getHeight(), 20);
                }

                g.setFont(AppConfig2.font);
                g.setColor(AppConfig.ColorWhiteC);

                if (!stopping && !stopRequested) {
                    g.drawString(AppConfig2.statusText, 2, AppConfig2.display.getHeight() - AppConfig2.bottomBarImage.getHeight(), 20);
                    g.drawString(AppConfig2.translate("Stop"), AppConfig2.display.getWidth() - AppConfig2.font.measureText(AppConfig2.translate("Stop")), AppConfig2.display.getHeight() - AppConfig2.bottomBarImage.getHeight(), 20);
                } else {
                    g.drawString(AppConfig2.statusText, 2, AppConfig2.display.getHeight() - AppConfig2.bottomBarImage.getHeight(), 20);
                    g.drawString(AppConfig2.translate("Stopping"), AppConfig2.display.getWidth() - AppConfig2.font.measureText(AppConfig2.translate("Stopping")), AppConfig2.display.getHeight() - AppConfig2.bottomBarImage.getHeight(), 20);

                    // Within 5000 ms of the stop, the flags are cleared and returnScreen is shown
                    // on the next frame. After that, this only happens when stopPending is set.
                    if (System.currentTimeMillis() - startTime > 5000) {
                        if (stopPending) {
                            stopping = false;
                            stopPending = false;
                            stopRequested = false;
                            if (returnScreen != null) {
                                AppConfig2.display.setListener(returnScreen);
                            }
                        }
                    } else {
                        stopping = false;
                        stopPending = false;
                        stopRequested = false;
                        if (returnScreen != null) {
                            AppConfig2.display.setListener(returnScreen);
                        }
                    }
                }
                // Any status other than 1 resets lastNetworkTime, so the 30000 ms timeout counts
                // only time spent continuously at status 1.
                if (1 == NetworkConnection.status) {

                    if (System.currentTimeMillis() - lastNetworkTime > 30000) {
                        stopping = false;
                        stopPending = false;
                        lastNetworkTime = System.currentTimeMillis();
                        if (AppConfig2.pendingMessage.length() > 0) {
                            TextPageView alert = new TextPageView("Login", "::01 " + AppConfig2.translate("Network Time Out"), null, StyleKind.INFO);
                            alert.setPendingScreen(returnScreen);
                            AppConfig2.display.setListener(alert);
                        } else {
                            TextPageView alert = new TextPageView("Login", "::01 " + AppConfig2.translate("Network Time Out"), null, StyleKind.INFO);
                            alert.setPendingScreen(returnScreen);
                            AppConfig2.display.setListener(alert);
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
    public void onRelease(int x, int y) {
        // Release and drag both go through onPress, so one touch can fire the same soft key
        // several times.
        onPress(x, y);
    }

    @Override
    public void onDrag(int x, int y) {
        onPress(x, y);
    }

    @Override
    public void reset() {
    }

    @Override
    public void onKey(int keyCode, int gameAction) {
        // Before loading ends, keys are not commands. At debugLevel 1 the first key pressed
        // becomes softKey1 and the next one becomes softKey2.
        if (progress < 100) {
            AppConfig2.log("start application pressing");
            if (AppConfig2.debugLevel == 1) {
                if (AppConfig2.softKey1Set && !AppConfig2.softKey2Set) {
                    AppConfig2.rightSoftKey = keyCode;
                    AppConfig2.softKey2Set = true;
                }
                if (!AppConfig2.softKey1Set) {
                    AppConfig2.leftSoftKey = keyCode;
                    AppConfig2.softKey1Set = true;
                }
            }
            // Each press of key code 7 raises debugLevel. draw() uses level 1 for the debug
            // overlay.
            if (keyCode == 7) {
                AppConfig2.debugLevel++;
            }
            AppConfig2.log("debugNum " + AppConfig2.debugLevel + " softkey1 " + AppConfig2.leftSoftKey + " softkey2 " + AppConfig2.softKey2Set);
        } else {
            switch (stage) {
                case 0:
                    worker = new Thread(this);
                    worker.start();
                    break;
                case 2:
                    AppConfig2.log("stop progress now 1...");
                    if (AppConfig2.isBackKey(keyCode)) {
                        AppConfig2.log("stop progress now 2...");
                        if (!stopping) {
                            AppConfig2.log("stop progress now 3...");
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

    @Override
    public void run() {
        boolean initialized;
        AppConfig2.log("start application running");
        switch (stage) {
            case 0: // init form - load main and download resource
                try {
                    // Labels are replaced in place, so each pass through stage 0 translates the
                    // already translated text again.
                    for (int i = 0; i < AppConfig2.commandLabels.length; i++) {
                        AppConfig2.commandLabels[i] = AppConfig2.translate(AppConfig2.commandLabels[i]);
                    }

                    AppConfig2.initResources();

                    setReturnScreen(AppConfig2.startScreen);
                    setListener(this);
                    GameBase.context.mainScreen = new MapDisplay();

                    if (!AppConfig2.skipIntro) {
                        AppConfig2.display.setListener(GameBase.context.mainScreen);
                    } else {
                        AppConfig2.display.setListener(GameBase.context.mainScreen);
                    }

                    GameBase.context.mainScreen.loadMainInfo();
                    AppConfig2.statusText = "Initializing";
                    GameBase.context.loadConfig();
                    
                    // Raises progress to at least 70 without lowering a higher value.
                    progress = (progress < 70) ? 70 : progress;//push it up
                    AppConfig2.statusText = "Opening";
                    AppConfig2.log("start application running2");
                    // A splash image wider than the screen is dropped.
                    if (AppConfig2.splashImage != null) {
                        AppConfig2.splashImage = AppConfig2.splashImage.getWidth() > AppConfig2.display.getWidth()
                                ? null : AppConfig2.splashImage;
                    }
                    AppConfig2.log("start application running3");
                    synchronized (LoadingScreen.class) {
                        progress = 100;
                    }

                    AppConfig2.log("ResourceBase.systemMemory :" + AppConfig2.systemMemory);

                    menuScreen = new HudRenderer();
                    showWarning();
                    AppConfig2.mainForm = new MainForm();
                    if (AppConfig2.needWarning) {
                        // The cast keeps only the low 32 bits of the time, so the value can be
                        // negative. The same string is sent as both username and pass.
                        String u = Long.toString((int) (System.currentTimeMillis()));
                        String url = AppConfig2.apiClient.baseUrl
                                + "?action=user.setlog&username=" + u
                                + "&pass=" + u
                                + "&versioncode=" + AppConfig2.versionCode
                                + "&handset=" + AppConfig2.handset
                                + "&midp=" + AppConfig2.midp
                                + "&locale=" + AppConfig2.locale;
                        AppConfig2.apiClient.sendRequest(url);
                    }
                } catch (Exception e) {
                    TextPageView alert = new TextPageView("Exception", "::01 " + AppConfig2.translate("Network error, please try again"), null, StyleKind.ERROR);
                    alert.setPendingScreen(this);
                    AppConfig2.display.setListener(alert);
                }
                break;
            case 2:
                // The 45000 ms limit bounds the wait. The loop checks stopPending every 200 ms and
                // also ends if sleep throws. Either way, the flags are cleared and returnScreen is
                // shown.
                stopping = true;
                try {
                    long tmpTime = System.currentTimeMillis();
                    while (stopPending && (System.currentTimeMillis() - tmpTime) < 45000) {
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                }
                stopping = false;
                stopPending = false;
                if (returnScreen != null) {
                    AppConfig2.display.setListener(returnScreen);
                }
                break;
            case 5:
                TextPageView alert = new TextPageView("Login", "::03 " + AppConfig2.translate("Please wait..."), null, StyleKind.INFO);
                AppConfig2.display.setListener(alert);
                //we activate the license, we save the license if success
                licenseKey = AppConfig2.mainForm.licenseCode; // the code offered or entered last
                initialized = AppConfig2.apiClient.activateLicense(licenseKey, AppConfig2.cipherKey).equals("LICENSE_ACTIVATE_SUCCESS") ? true : false;
                if (initialized) {
                    // The license is stored before the in-memory flags are set.
                    AppConfig2.storeLicense(AppConfig2.recordName, licenseKey, AppConfig2.KEY_LICENSE, AppConfig2.recordStore);

                    AppConfig2.licenseActivated = true;
                    AppConfig2.licenseKey = licenseKey;
                    alert = new TextPageView("Login", "::00 " + AppConfig2.translate("The license activated successfully !"), null, StyleKind.INFO);
                    alert.setPendingScreen(returnScreen);
                    AppConfig2.display.setListener(alert);
                } else {
                    alert = new TextPageView("Login", "::01 " + AppConfig2.translate("Sorry , the license is fail to activate ."), null, StyleKind.INFO);
                    alert.setPendingScreen(returnScreen);
                    AppConfig2.display.setListener(alert);
                }
                break;
        }
    }
}
