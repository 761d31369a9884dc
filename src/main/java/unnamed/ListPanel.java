package unnamed;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ListPanel extends BaseForm {
  private String title;
  private LinearLayout layoutView;
  private BaseActivity formContext;
  private List items=new ArrayList();

  public ListPanel(String title) {

     this.title=title;
  }
  /** Adds an item at the end of the form; bind shows the items in the order they were added. */
  public void append(ScreenItem item)
  {
    this.items.add(item);
  }
  @Override
  public void bind(BaseActivity screenContext)
  {
    Display display = screenContext.getDisplay();
    LinearLayout layout = (LinearLayout)display
    							.inflate(display.getResourceId("layout.midpform"));
    this.layoutView = layout;
    this.formContext = screenContext;
    // Items are attached and added in list order, which is their order on screen.
    for (int i = 0; i < this.items.size(); i++)
      {
        ScreenItem item = (ScreenItem)this.items.get(i);
        item.attach(screenContext, layout);
        View view = item.createView();
        // Each item spans the width and takes its own height.
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.addView(view);
      }
  }
  @Override
  public View getView()
  {
    return this.layoutView;
  }

  @Override
  public void release()
  {
    // After release getView returns null until bind runs again.
    for (int i = 0; i < this.items.size(); i++)
      ((ScreenItem)this.items.get(i)).detach();
    this.formContext = null;
    this.layoutView = null;
  }
}
