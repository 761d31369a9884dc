package unnamed;

import android.view.MenuItem;

/** Dispatches a menu item click back to the owning screen and listener. */
class MenuItemClickHandler implements MenuItem.OnMenuItemClickListener {

    final EventQueue screen;
    private MenuEntry command;

    public MenuItemClickHandler(EventQueue screen, MenuEntry command) {
        this.screen = screen;
        this.command = command;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The listener is read at click time. Returning false when it is null leaves the click to
        // Android's default handling.
        if (this.screen.listener != null) {
            this.screen.listener.handleAction(command, this.screen);
            return true;
        }
        return false;
    }
}
