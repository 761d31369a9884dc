package unnamed;

import android.hardware.SensorListener;
import android.view.Menu;
import android.view.View;

import java.util.Vector;

public abstract class EventQueue{
	int nextMenuItemId;
	protected CommandListener listener;
	private Navigator owner;
	private final SensorListener sensorListener = new MotionListener(this);
	private Vector<MenuEntry> commands=new Vector<MenuEntry>();
	private void removeMenuItem(MenuEntry command,Navigator host){
	    Menu menu = host.getHost().getMenu();
	    if (menu == null)
	      return;
	    // Posted like the add (screens change from worker threads; the menu belongs to the UI
	    // thread), so it runs after the add of the same command. A command whose MenuItemAdder
	    // never ran has no item in the menu.
	    host.getHost().getHandler().post(new Runnable() {
	      public void run() {
	        if (command.getItem() != null)
	          menu.removeItem(command.getItem().getItemId());
	      }
	    });
	  }
	private void addMenuItem(MenuEntry command,Navigator host){
	    Menu menu = host.getHost().getMenu();
	    if (menu == null)
	      return;
	    // The menu change is posted to the host's handler rather than made here. Without a menu
	    // nothing is added.
	    host.getHost().getHandler()
	        .post(new MenuItemAdder(this, menu, command));	
	  }
	public void setCommandListener(CommandListener listener){
	  this.listener=listener;
	}
	abstract public void bind(BaseActivity sc);
	
	public void setOwner(Navigator owner){	  
	  this.owner=owner;
	}
	/**
	 * Keeps commands sorted by ascending priority, and a command goes after any of equal priority.
	 * For example, priorities 1,3,3 plus 2 give 1,2,3,3.
	 */
	public void addCommand(MenuEntry command){
	  int i = 0;
	   boolean inserted=false;
	    while (i < this.commands.size()){
	      if (this.commands.elementAt(i).getId() > command
	          .getId()) {
	        this.commands.insertElementAt(command, i);
	        inserted=true;
	        break;
	      }
	      i++;
	    }
	    if(!inserted)this.commands.addElement(command);
	    // Commands added before an owner is set reach a menu only through addMenuItems.
	    if(owner!=null)addMenuItem(command,owner);
	}
	public void addMenuItems(Navigator host){
	  for(MenuEntry cmd:commands){
        addMenuItem(cmd, host);
      }

	}
	public void removeCommand(MenuEntry command){
    if(command!=null){
      commands.removeElement(command);
      if(owner!=null)removeMenuItem(command,owner);
    }    
  }
	public abstract View getView();
	public abstract void release();
  /**
   * Returns the live vector, not a copy.
   */
  public Vector getCommands() {
    return commands;
  }
  public CommandListener getListener()
  {
    return listener;
  }
  /**
   * Falls back to the display size when no view is bound, as before bind or after release.
   */
  public int getWidth()
  {
    View view = getView();
    if (view == null)
      return BaseActivity.instance.getDisplay().getWidth();
    // a view not laid out yet will fill the display
    if (view.getWidth() == 0)
      return BaseActivity.instance.getDisplay().getWidth();
    return view.getWidth();
  }

  public int getHeight()
  {
    View view = getView();
    if (view == null)
      return BaseActivity.instance.getDisplay().getHeight();
    if (view.getHeight() == 0)
      return BaseActivity.instance.getDisplay().getHeight();
    return view.getHeight();
  }
  
}
