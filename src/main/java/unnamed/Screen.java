/*
 * Base for drawable screens. Subclasses override the empty key, pointer and draw hooks, and fill
 * topItems and bottomItems with MenuEntry commands. TransitionHandler.show registers those
 * commands together with listener.
 */
package unnamed;

import java.util.Vector;

public abstract class Screen {
protected Vector topItems = new Vector();
protected Vector bottomItems = new Vector();
	
	public Screen() {
		
	}
    public void onKeyRepeat(int keyCode, int gameAction) {};
    public void draw(Graphics g) {};
    public void onPointerUp(int x, int y) {};
    public void onPointerMove(int x, int y) {};
    public void onPointerDown(int x, int y) {};
    
    protected CommandListener listener;

    public void reset() {}
    public void onKey(int keyCode, int gameAction) {};

}
