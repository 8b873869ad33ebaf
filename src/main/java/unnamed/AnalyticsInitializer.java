package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import org.yy.cast.MApplication;

/**
 * Start-up work run once MApplication holds its managers: Umeng sessions for every activity
 * (only once the user has agreed and AnalyticsTracker is on) and the ad-block rule update.
 */
public class AnalyticsInitializer implements Application.ActivityLifecycleCallbacks {

    public static void init(Context context) {
        ((Application) context.getApplicationContext())
                .registerActivityLifecycleCallbacks(new AnalyticsInitializer());
        MApplication.blockRules.updateRules();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (AnalyticsTracker.getInstance() != null) {
            MobclickAgent.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (AnalyticsTracker.getInstance() != null) {
            MobclickAgent.onPause(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
