/*
 * Base for a form item that builds its Android views in attach, hands them out through createView
 * and drops them in detach.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public abstract class ScreenItem {

	protected ScreenItem(){}	

	private String name;

	public String getName(){ return name; }	

	public abstract void attach( BaseActivity activity, ViewGroup parent );
	public abstract void detach();
	public abstract View createView();
}
