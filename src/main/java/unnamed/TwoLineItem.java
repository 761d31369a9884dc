/*
 * Pairs a title label with an editable subtitle field inside a TwoLineListItem. attach builds both
 * views from the stored title, subtitle and input type, and createView returns the built item.
 * detach copies the field's current text back into subtitle before dropping the views. getSubtitle
 * and setSubtitle use the live field while attached and the stored string otherwise.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TwoLineListItem;

public class TwoLineItem extends ScreenItem implements Runnable {
	
	private TwoLineListItem item;
	private TextView titleView;
	private TextView subtitleView;
	private BaseActivity context;
	private String title;
	private String subtitle;
	private int maxLength;
	private int inputType;
	
	public TwoLineItem( String title, String subtitle, int maxLength, int inputType ){
		this.title = title;
		this.subtitle = subtitle;
		this.maxLength = maxLength;
		this.inputType = inputType;
	}
	
    /**
     * Returns an EditText with arrow-key cursor movement that is single-line, or masked when bit
     * 0x40 of inputType is set; 0x41 gives a masked field and 0x01 a plain one.
     */
    public static TextView createEditText(int inputType, Context context){		
		ArrowKeyMovementMethod movement = new ArrowKeyMovementMethod();
		TransformationMethod transMethod;
		
		// bit 0x40 selects a masked (password) field
		if((inputType & 0x40) > 0)
			transMethod = new PasswordTransformationMethod();
		else
			transMethod = new SingleLineTransformationMethod();
		
		EditText view = new EditText(context);
		view.setMovementMethod(movement);
		view.setTransformationMethod(transMethod);
		return view;
	}
    
    @Override
    public String getName(){
		return title;
    }

	@Override
	public void attach( BaseActivity context, final ViewGroup parent ) {
		this.context = context;
		Activity activity = context.getActivity();
		TwoLineListItem item = new TwoLineListItem( activity );
		
		TextView titleView = new TextView( activity );
		TextView subtitleView = createEditText( inputType, activity );
		
		titleView.setText( title );
		subtitleView.setText( subtitle );
		
		item.addView( titleView );
		item.addView( subtitleView );
		
		this.item = item;
		this.titleView = titleView;
		this.subtitleView = subtitleView;
	}

	public void setSubtitle( String subtitle ) {
		this.subtitle = subtitle;
		if( this.subtitleView != null )
			subtitleView.setText( subtitle );
	}

	@Override
	public void detach() {
		// Must follow attach; saving the typed text lets a later attach or getSubtitle keep it.
		subtitle = subtitleView.getText().toString();
		item = null;
		subtitleView = null;
		titleView = null;
	}

	@Override
	public View createView() {
		return item;
	}

	public String getSubtitle() {
		return (subtitleView != null) ? subtitleView.getText().toString() : subtitle;
	}
	
	public int getMaxLength(){
		return maxLength;
	}
	
	public int getInputType(){
		return inputType;
	}
	
	@Override
	public void run() {
		titleView.setText(title);
	}

}
