/*
 * A button listener that reports an OK command (titled "OK", group 6, id 1) to its MessageItem's
 * listener, with null as the second argument.
 */
package unnamed;

import android.view.View;

class OkClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        owner.listener.handleAction(new MenuEntry("OK", 6, 1), null);
    }

    final MessageItem owner;

    OkClickListener(MessageItem messageitem)
    {
        super();
        owner = messageitem;
    }
}
