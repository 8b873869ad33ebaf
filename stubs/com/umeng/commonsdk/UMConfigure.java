/*
 * Stand-in for com.umeng.commonsdk.UMConfigure (Umeng common SDK, not served): only the members
 * the app calls. init hands on to MobclickAgent.startWithConfigure of the served
 * com.umeng.analytics:analytics:6.1.4; preInit only records the key and channel.
 */
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMConfigure {
    public static String appKey;
    public static String channel;

    /** Before the user agrees: nothing is collected, the key and channel are kept for init. */
    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }

    /** deviceType and pushSecret have no counterpart in analytics 6.1.4. */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey != null ? appKey : UMConfigure.appKey;
        UMConfigure.channel = channel != null ? channel : UMConfigure.channel;
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context.getApplicationContext(),
                UMConfigure.appKey, UMConfigure.channel, MobclickAgent.EScenarioType.E_UM_NORMAL));
    }
}
