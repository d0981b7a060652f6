// Stand-in for the JAnalytics SDK's JAnalyticsInterface (not served by any registry):
// page statistics are not recorded anywhere, the calls do nothing.
package cn.jiguang.analytics.android.api;

import android.content.Context;

public class JAnalyticsInterface {

    public static void init(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
