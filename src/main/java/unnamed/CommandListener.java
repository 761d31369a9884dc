package unnamed;

public interface CommandListener
{  
  /**
   * Called with the fired command and the ActionEvent it was raised from.
   */
  public void handleAction(Command command,ActionEvent source); 
}
