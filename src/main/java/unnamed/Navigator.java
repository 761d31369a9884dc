package unnamed;

import java.util.Hashtable;

public class Navigator
{

    /**
     * One Navigator per activity, created on first request and cached for later calls.
     */
    public static Navigator of(BaseActivity baseactivity)
    {
        Navigator navigator = (Navigator)gInstances.get(baseactivity);
        if(navigator == null)
        {
            navigator = new Navigator(baseactivity);
            gInstances.put(baseactivity, navigator);
        }
        return navigator;
    }

    /**
     * Forgets the navigator of an activity that is destroyed, so the table does not keep it and its
     * views; a recreated activity gets its own.
     */
    public static void release(BaseActivity baseactivity)
    {
        gInstances.remove(baseactivity);
    }

    public EventQueue getCurrent()
    {
        return current;
    }

    public void setCurrent(EventQueue eventqueue)
    {
        // A dialog does not replace the current screen: the current screen is re-set, which
        // changes nothing, and then the dialog is shown over it.
        if(eventqueue instanceof DialogScreen)
            setCurrentAndShow((DialogScreen)eventqueue, current);
        else
            if(eventqueue != current)
            {
                EventQueue previous = current;
                current = eventqueue;
                host.post(new ContentUpdater(this, previous, eventqueue));
                return;
            }
    }

    public void setCurrentAndShow(final DialogScreen dialogscreen, EventQueue eventqueue)
    {
        setCurrent(eventqueue);
        // The dialog is built by bind and shown on the UI thread.
        host.post(new Runnable() {
            @Override
            public void run() {
                dialogscreen.bind(host);
        dialogscreen.getDialog().show();
            }
        });
    }

    private Navigator(BaseActivity baseactivity)
    {
        host = baseactivity;
    }

    public BaseActivity getHost()
    {
        return host;
    }

    private static final Hashtable gInstances = new Hashtable(1);
    BaseActivity host;
    private EventQueue current;

}
