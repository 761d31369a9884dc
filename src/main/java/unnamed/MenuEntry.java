/*
 * Holds a menu command's title, optional hint, group and id. Once a native Android menu item has
 * been created for the entry, it also holds that MenuItem so callers can reach it later.
 */
package unnamed;

import android.view.MenuItem;

public class MenuEntry
{

    public MenuEntry(String title, int group, int id)
    {
        // The hint is left null.
        this(title, null, group, id);
    }

    public MenuEntry(String title, String hint, int group, int id)
    {
        this.title = title;
        this.hint = hint;
        this.group = group;
        this.id = id;
    }

    public int getGroup()
    {
        return group;
    }

    /**
     * MenuItemAdder calls this after adding the entry to an Android menu.
     */
    public void setItem(MenuItem menuitem)
    {
        item = menuitem;
    }

    public String getTitle()
    {
        return title;
    }

    public int getId()
    {
        return id;
    }

    public MenuItem getItem()
    {
        return item;
    }

    private String title;
    private String hint;
    private int group;
    private int id;
    private MenuItem item;
}
