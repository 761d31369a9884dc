/*
 * A background thread that polls every half second until the activity's game view has a non-zero
 * width, printing the view's sizes each time. It then creates the BaseActivity, stores it on the
 * activity and runs its initialisation.
 */
package unnamed;

import j2ab.android.bjcity.BJCityActivity;

public class ViewSizeWaiter extends Thread
{
    final BJCityActivity activity;
    
    public ViewSizeWaiter(BJCityActivity bjcityActivity)
    {
        super();
        activity = bjcityActivity;
    }

    @Override
    public void run()
    {
        // Wait until the game view has been laid out
        while(BJCityActivity.getGameView(activity).getWidth() == 0)
        {
            try
            {
                Thread.sleep(500);
                System.out.println("W:"+BJCityActivity.getGameView(activity).getWidth() + ",H:" + BJCityActivity.getGameView(activity).getHeight() +",MW:"+BJCityActivity.getGameView(activity).getMeasuredWidth() + ",MH:" + BJCityActivity.getGameView(activity).getMeasuredHeight());
            } catch(Exception e) {
            	e.printStackTrace();
            }
        }
        BaseActivity baseActivity = BJCityActivity.createBaseActivity(activity);
        BJCityActivity.setBaseActivity(activity, baseActivity);
        // A null result is still stored on the activity, but runInit is skipped.
        if(baseActivity != null) {
        	try {
        		baseActivity.runInit();
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        }
    }
}
