/*
 * Shows a title, an editable text field and an OK button stacked vertically. The constructor only
 * stores strings; bind creates the views for the given activity and getView returns the layout.
 * release copies the edited text back into message and drops the views. While the item is bound,
 * setMessage posts this object to the host's handler, so run writes the new text into the field.
 * The OK button reports a MenuEntry through the listener field.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageItem extends BaseForm
    implements Runnable
{

    /**
     * Views are created in bind. Until then only the strings and input type are held.
     */
    public MessageItem(String title, String message, int maxLength, int inputType)
    {
        host = null;
        context = null;
        messageView = null;
        layout = null;
        this.title = title;
        this.message = message;
        this.maxLength = maxLength;
        this.inputType = inputType;
    }

    /**
     * Once bound, the text comes from the view, so edits made there are returned.
     * Release keeps them as the message.
     */
    public String getText()
    {
        TextView view = messageView;
        if(view != null)
            return view.getText().toString();
        else
            return message;
    }

    public void setInputType(int inputType)
    {
        this.inputType = inputType;
    }

    @Override
    public void bind(BaseActivity baseactivity)
    {
        host = baseactivity;
        context = baseactivity.getActivity();
        // The input type is read here, so setInputType only affects views built by a later bind.
        messageView = TwoLineItem.createEditText(inputType, context);
        messageView.setText(message);
        messageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView textview = new TextView(context);
        textview.setText(title);
        textview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button button = new Button(context);
        button.setText("OK");
        // The button has a fixed width of 100 pixels and wraps its height.
        button.setLayoutParams(new LinearLayout.LayoutParams(100, LayoutParams.WRAP_CONTENT));
        button.setOnClickListener(new OkClickListener(this));
        LinearLayout linearlayout = new LinearLayout(context);
        linearlayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Title, message, then button.
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearlayout.addView(textview);
        linearlayout.addView(messageView);
        linearlayout.addView(button);
        layout = linearlayout;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setMessage(String message)
    {
        this.message = message;
        // While unbound, the stored text is simply picked up by the next bind.
        if(messageView == null)
            return;
        else
        {
            // The view is not touched here; run makes the change when the host's handler runs it.
            host.getHandler().post(this);
            return;
        }
    }

    @Override
    public View getView()
    {
        return layout;
    }

    @Override
    public void release()
    {
        // The view must be read before messageView is nulled, because getText falls back to
        // message once messageView is null.
        message = getText();
        messageView = null;
        host = null;
        layout = null;
    }

    @Override
    public void run()
    {
        // The view may have been released between posting and running, so the null case is
        // skipped.
        if(messageView != null)
            messageView.setText(message);
    }

    static final String COUNTRIES[] = {
        "Afghanistan", "Albania", "Algeria", "American Samoa", "Andorra"
    };
    private BaseActivity host;
    private Context context;
    private TextView messageView;
    private LinearLayout layout;
    private String title;
    private String message;
    private int maxLength;
    private int inputType;

}
