/*
 * A Runnable that adds one MenuEntry to an Android Menu, points its click handler back at the
 * owning EventQueue, and stores the created MenuItem on the entry.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuItem;

class MenuItemAdder
    implements Runnable
{

    @Override
    public void run()
    {
        // The group is always 0. Item ids come from the queue's post-incremented counter, so each
        // added item gets a fresh id. The entry's id is used as the order position.
        MenuItem menuitem = menu.add(0, owner.nextMenuItemId++, entry.getId(), entry.getTitle());
        menuitem.setOnMenuItemClickListener(new MenuItemClickHandler(owner, entry));
        entry.setItem(menuitem);
    }

    final EventQueue owner;
    final Menu menu;
    final MenuEntry entry;

    MenuItemAdder(EventQueue eventqueue, Menu targetMenu, MenuEntry menuentry)
    {
        super();
        owner = eventqueue;
        menu = targetMenu;
        entry = menuentry;
    }
}
