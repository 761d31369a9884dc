/*
 * Shows an AlertDialog in place of a content view: bind builds a cancelable dialog from whichever
 * of title, message and icon are set, getView returns null so no content view is installed, and
 * release drops the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class DialogScreen extends BaseForm {

	private String title;
	private String message;
	private BitmapImage icon;
	
	private AlertDialog dialog;
	
	public DialogScreen(){}
	
	public Dialog getDialog() {
		// Null before bind and after release.
		return this.dialog;
	}

	@Override
	public void bind(BaseActivity host) {
			AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
			if(this.title != null ){
				builder.setTitle(title);
			}
			if(this.message != null){
				builder.setMessage(message);
			}
			if(this.icon != null){
				builder.setIcon(new BitmapDrawable(this.icon.getBitmap()));
			}
			
			builder.setCancelable(true);
			this.dialog = builder.create();
	}

	@Override
	public View getView() {
		return null;
	}


	@Override
	public void release() {
		this.dialog = null;	
	}
}
