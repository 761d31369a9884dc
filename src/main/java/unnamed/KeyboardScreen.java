/*
 * Connects an EventQueue screen to a GameView and its key events. bind creates the view and
 * registers this object as its key listener. onKey turns key-down, repeat and key-up events into
 * the overridable hooks, and invalidate and invalidateRegion ask the view to redraw. Before bind
 * and after release there is no view, so the redraw calls then do nothing.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public abstract class KeyboardScreen extends EventQueue  
	implements View.OnKeyListener {

    protected int repeatDelay  = 500;
    protected int repeatRate   = 10;
	
	private GameView view;
	
	protected KeyboardScreen(){}
	
	 protected void onKeyDown(final int keyCode) {
		 System.out.println(keyCode);
	     invalidate();
	 }
	 
	 protected void onPressed(final int x, final int y){
		 invalidate();
	 }
	 
	 public void invalidateRegion(final int x, final int y, final int width, final int height){
		 if(view != null){
			 // postInvalidate takes left, top, right and bottom edges, so the size is turned into
			 // edges; (10, 20, 30, 40) becomes 10, 20, 40, 60.
			 view.postInvalidate(x, y, x + width, y + height);
		 }
	 }
	 
	 protected abstract void draw(final Graphics gc);
		
	 @Override
	 public void  bind( BaseActivity host){
		 view = new GameView(this, host.getActivity());
		 view.setOnKeyListener(this);
	 }
	 
	 public void setActive(final boolean active){
		 
	 }
	 
	 public int getGameAction(int keyCode){
		 return keyCode;
	 }
	 
	 protected void onKeyUp(final int keyCode){
		 
	 }
	 
	 protected void onPointerMove(final int x, final int y){
		 invalidate();
	 }
	 
	 protected void onPointerUp(final int x, final int y){
		 
	 }
	 
	 public void invalidate(){
		 if(view != null){
			 view.postInvalidate();
		 }
	 }
	
	 protected void onKeyRepeat(final int keyCode){
		 
	 }
	
	@Override
	public View getView(){
		return view;
	}
		
	@Override
	public void release(){
		// Must follow bind: with no view this line throws NullPointerException.
		view.setOnKeyListener(null);
		view = null;
	}

	@Override
	public boolean onKey(final View v, final int keyCode, final KeyEvent e) {				
		if(v == this.view){
			if(e.getAction() == KeyEvent.ACTION_DOWN){
				if(e.getRepeatCount() == 0){
					this.onKeyDown(keyCode);
				}else{
					this.onKeyRepeat(keyCode);
				}
			}else if(e.getAction() == KeyEvent.ACTION_UP){
				this.onKeyUp(keyCode);
			}
		}
		
		// Returning false leaves every key event unconsumed, so the view's default key handling
		// still runs.
		return false;
	}	
	
}
