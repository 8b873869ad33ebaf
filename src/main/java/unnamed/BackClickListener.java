/*
 * Click handler that turns a tap on the action bar's back control into a back press on the hosting
 * Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.halfwinter.cast.view.ActionBar;

public class BackClickListener implements View.OnClickListener {

    public final ActionBar actionBar;

    public BackClickListener(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

       @Override
       public void onClick(View v) {
           Context context = actionBar.getContext();
           Log.i("dev_tag", "onclick context = " + context);
           // The bar's context may be some other Context type; in that case the click only logs
           // and does nothing else.
           if (context instanceof Activity) {
               Log.i("dev_tag", "onBackPressed");
               ((Activity) context).onBackPressed();
           }
       }
}
