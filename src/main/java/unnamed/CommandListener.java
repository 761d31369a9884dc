package unnamed;

public interface CommandListener
{  
  /**
   * Called with the fired command and the EventQueue it was raised from.
   */
  public void handleAction(MenuEntry command,EventQueue source); 
}
