/*
 * Swaps the screen a Navigator shows: run detaches and releases the old EventQueue, then makes the
 * Navigator the new one's owner, binds it to the Navigator's host activity and sets its view as
 * the activity's content.
 */
package unnamed;

import android.view.View;

class ContentUpdater implements Runnable{
	
	final Navigator host;
	final EventQueue oldScreen;
	final EventQueue newScreen;
	
	ContentUpdater(Navigator host, EventQueue oldScreen, EventQueue newScreen){
        this.host = host;
        this.oldScreen = oldScreen;
        this.newScreen = newScreen;
    }
	
	@Override
	public void run(){
        if(oldScreen != null){
        	oldScreen.setOwner(null);
            oldScreen.release();
        }
        View view = null;
        if(newScreen != null){
        	newScreen.setOwner(host);
        	// bind has to come before getView, because views such as KeyboardScreen's are only
        	// created in bind.
        	newScreen.bind(this.host.host);
            view = newScreen.getView();
        }
        if(view != null){
            host.host.getActivity().setContentView(view);
        }
        if(view != null){
            view.requestFocus();
        }
        // The options menu is filled anew with the new screen's commands.
        host.host.getActivity().invalidateOptionsMenu();
    }
	
}
