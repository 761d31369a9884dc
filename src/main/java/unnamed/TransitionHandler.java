/*
 * Drives the current Screen inside the frame loop. It forwards key and pointer events to the
 * screen and draws it into the loading screen's shared back buffer, then copies that buffer to the
 * frame. While the static phase names a slide or grow transition, the copy is animated. show swaps
 * in a screen and, when native commands are on, replaces the display's registered commands with
 * the screen's own and installs its listener. phase, animWidth and animHeight are static and
 * shared by all instances. A transition starts when phase is set and ends when animWidth reaches
 * targetWidth.
 */
package unnamed;

import java.util.Vector;

public class TransitionHandler extends FrameLoop
{

    public TransitionHandler()
    {
        left = new Vector();
        right = new Vector();
        // Twenty slots hold the commands registered on the display, so a screen's top and bottom
        // items together must not exceed 20.
        commands = (new MenuEntry[] {
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null
        });
        startTime = 0L;
        // The target size is read once here; later size changes don't update it.
        targetWidth = getWidth();
        targetHeight = getHeight();
    }

    @Override
    public void onKeyDown(int kcode)
    {
        int gameAction = super.getGameAction(kcode);
        AppContext.lastKeyCode = kcode;
        // The in-flags drop an event that arrives while the same handler is still running. Key
        // down and key repeat share inKey.
        if(!inKey)
        {
            inKey = true;
            if(current != null)
                current.onKey(kcode, gameAction);
        }
        inKey = false;
    }

    @Override
    public void onPressed(int x, int y)
    {
        if(!inPointerDown)
        {
            inPointerDown = true;
            if(current != null)
                current.onPointerDown(x, y);
        }
        inPointerDown = false;
    }

    /**
     * current is dereferenced without a null check when native commands are on, so a null screen
     * must not be passed then.
     */
    public void show(Screen screen)
    {
        current = screen;
        if(AppContext.nativeCommands)
        {
            // Replace the previously registered commands with the screen's own
            for(int i = 0; i < commands.length; i++)
                if(commands[i] != null)
                    AppContext.display.removeCommand(commands[i]);

            for(int j = 0; j < commands.length; j++)
                commands[j] = null;

            AppContext.log((new StringBuilder()).append("Left Command ").append(current.topItems.size()).append("Right Command").append(current.bottomItems.size()).toString());
            int i = 0;
            int k = 0;
            int topCount = current.topItems.size();
            if(topCount > 0)
            {
                // Top items fill slots from 0, and bottom items continue from k after them.
                while(i < topCount) {
                	 MenuEntry menuEntry = (MenuEntry)current.topItems.elementAt(i);
                    AppContext.log(menuEntry.getTitle());
                    AppContext.display.addCommand(menuEntry);
                    commands[k] = menuEntry;
                    i++;k++;
                }
            }

            // i is reused here to hold the bottom item count.
            if((i = current.bottomItems.size()) > 0)
            {
                for(int l = 0;  l< i; l++) {
	                MenuEntry menuEntry = (MenuEntry)current.bottomItems.elementAt(l);
	                AppContext.log(menuEntry.getTitle());
	                AppContext.display.addCommand(menuEntry);
	                commands[k] = menuEntry;
	                k+=1;
                }
            }
            AppContext.display.setCommandListener(current.listener);
        }
    }

    @Override
    public void onPointerMove(int x, int y)
    {
        if(!inPointerMove)
        {
            inPointerMove = true;
            if(current != null)
                current.onPointerMove(x, y);
        }
        inPointerMove = false;
    }

    @Override
    public void drawFrame(Graphics g)
    {
        if(current != null)
        {
            // The overlay is cleared at the start of every drawn frame.
            AppContext.overlay = null;
            // Recreate the back buffer when the display size has changed
            if(AppContext.loadingScreen.backBuffer.getWidth() != AppContext.display.getWidth())
            {
                AppContext.loadingScreen.backBuffer = BitmapImage.create(AppContext.display.getWidth(), AppContext.display.getHeight());
                AppContext.loadingScreen.backBufferGraphics = AppContext.loadingScreen.backBuffer.toGraphics();
            }
            // While the loading screen is the one displayed, the buffer is copied straight across
            // with no transition.
            if(AppContext.display.getCurrent() == AppContext.loadingScreen)
            {
                current.draw(AppContext.loadingScreen.backBufferGraphics);
                g.drawImage(AppContext.loadingScreen.backBuffer, 0, 0, 20);
            } else
            if(phase == modeSlideFromRight)
            {
                FrameLoop.frameDelay = 20;
                current.draw(AppContext.loadingScreen.backBufferGraphics);
                // Each frame adds a fifth of the target width. With width 240, animWidth goes 48,
                // 96, 144, 192, 240, and that fifth frame sets phase to modeDone.
                animWidth = Math.min(animWidth + targetWidth / 5, targetWidth);
                phase = animWidth >= targetWidth ? modeDone : modeSlideFromRight;
                // The clip leaves out the top and bottom bar heights, so the slide stays between
                // the bars.
                g.setClip(0, AppContext.topBarImage.getHeight(), HudRenderer.screenWidth, (HudRenderer.screenHeight - AppContext.topBarImage.getHeight()) - AppContext.bottomBarImage.getHeight());
                // x runs from targetWidth - animWidth down to 0, so the image enters from the
                // right.
                g.drawImage(AppContext.loadingScreen.backBuffer, targetWidth - animWidth, 0, 20);
                g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
            } else
            if(phase == modeSlideFromLeft)
            {
                FrameLoop.frameDelay = 20;
                current.draw(AppContext.loadingScreen.backBufferGraphics);
                animWidth = Math.min(animWidth + targetWidth / 5, targetWidth);
                phase = animWidth >= targetWidth ? modeDone : modeSlideFromLeft;
                g.setClip(0, AppContext.topBarImage.getHeight(), HudRenderer.screenWidth, (HudRenderer.screenHeight - AppContext.topBarImage.getHeight()) - AppContext.bottomBarImage.getHeight());
                // x runs from animWidth - targetWidth up to 0, so the image enters from the left.
                g.drawImage(AppContext.loadingScreen.backBuffer, animWidth - targetWidth, 0, 20);
                g.setClip(0, 0, AppContext.loadingScreen.backBuffer.getWidth(), AppContext.loadingScreen.backBuffer.getHeight());
            } else
            if(phase == modeGrow)
            {
                FrameLoop.frameDelay = 20;
                current.draw(AppContext.loadingScreen.backBufferGraphics);
                animWidth = Math.min(animWidth + targetWidth / 5, targetWidth);
                animHeight = Math.min(animHeight + targetHeight / 5, targetHeight);
                // The end of the grow is decided by width alone; height is capped separately.
                phase = animWidth >= targetWidth ? modeDone : modeGrow;
                // The clip is centred: at animWidth 96 on a 240-wide screen, the visible band
                // starts at x 72.
                g.setClip((HudRenderer.screenWidth - animWidth) / 2, (HudRenderer.screenHeight - animHeight) / 2, animWidth, animHeight);
                g.drawImage(AppContext.loadingScreen.backBuffer, 0, 0, 20);
                g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
            } else
            {
                // When idle, the frame delay goes back to 100 and the animation sizes return to 0,
                // so the next transition grows from nothing.
                FrameLoop.frameDelay = 100;
                animHeight = animWidth = 0;
                current.draw(AppContext.loadingScreen.backBufferGraphics);
                g.drawImage(AppContext.loadingScreen.backBuffer, 0, 0, 20);
            }
        }
    }

    @Override
    public void update()
    {
        // Every update calls reset on the current screen.
        if(current != null)
            current.reset();
    }

    @Override
    public void onKeyUp(int kcode)
    {
        // Key releases are not forwarded to the screen.
        super.getGameAction(kcode);
        if(!inKeyUp)
            inKeyUp = true;
        inKeyUp = false;
    }

    @Override
    public void onPointerUp(int x, int y)
    {
        if(!inPointerUp)
        {
            inPointerUp = true;
            if(current != null)
                current.onPointerUp(x, y);
        }
        inPointerUp = false;
    }

    @Override
    public void onKeyRepeat(int kcode)
    {
        int gameAction = super.getGameAction(kcode);
        // Repeats share inKey with key down, so a repeat arriving during onKeyDown's dispatch is
        // dropped.
        if(!inKey)
        {
            inKey = true;
            if(current != null)
                current.onKeyRepeat(kcode, gameAction);
        }
        inKey = false;
    }

    public Screen getCurrent()
    {
        return current;
    }

    /**
     * The mode codes are mutable statics that drawFrame compares with phase by value.
     */
    public static int modeSlideFromRight = 0;
    public static int modeSlideFromLeft = 1;
    public static int modeDone = 2;
    public static int modeGrow = 3;
    public static int animWidth = 0;
    public static int animHeight = 0;
    public static int phase = modeDone;
    Screen current;
    private boolean inKeyUp;
    private boolean inKey;
    private boolean inPointerDown;
    private boolean inPointerMove;
    private boolean inPointerUp;
    Vector left;
    Vector right;
    MenuEntry commands[];
    long startTime;
    int targetWidth;
    int targetHeight;

}
