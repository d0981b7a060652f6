// Stand-in for the JPush SDK's JPushInterface (not served by any registry): a plain push service.
// An alias / tag / mobile-number call records what was bound (readable through getCurrentAlias,
// getCurrentTags, getCurrentMobileNumber) and reports the result, as the service would, to the
// JPushMessageReceiver the app's manifest registers for cn.jpush.android.intent.RECEIVE_MESSAGE,
// on the main looper.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.service.JPushMessageReceiver;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class JPushInterface {
    private static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    private static final int RESULT_TAG = 1;
    private static final int RESULT_ALIAS = 2;
    private static final int RESULT_MOBILE = 3;

    private static String alias;
    private static Set<String> tags = new LinkedHashSet<String>();
    private static String mobileNumber;

    /**
     * Does nothing here, while the JPush SDK's init starts its push service.
     */
    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
        JPushMessage message = result(sequence);
        message.setAlias(alias);
        report(context, RESULT_ALIAS, message);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags = tags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(tags);
        JPushMessage message = result(sequence);
        message.setTags(getCurrentTags());
        report(context, RESULT_TAG, message);
    }

    public static void cleanTags(Context context, int sequence) {
        setTags(context, sequence, null);
    }

    public static void setMobileNumber(Context context, int sequence, String mobileNumber) {
        JPushInterface.mobileNumber = mobileNumber;
        JPushMessage message = result(sequence);
        message.setMobileNumber(mobileNumber);
        report(context, RESULT_MOBILE, message);
    }

    /** The alias bound last (for tests). */
    public static String getCurrentAlias() {
        return alias;
    }

    /** The tags set last (for tests). */
    public static Set<String> getCurrentTags() {
        return Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
    }

    /** The mobile number bound last (for tests). */
    public static String getCurrentMobileNumber() {
        return mobileNumber;
    }

    private static JPushMessage result(int sequence) {
        JPushMessage message = new JPushMessage();
        message.setSequence(sequence);
        // Always 0 here, so no call reports a failure, unlike the JPush service, which returns a
        // non-zero code for a failed request.
        message.setErrorCode(0);
        return message;
    }

    /** Hands the result to each JPushMessageReceiver the manifest registers, on the main looper. */
    private static void report(Context context, final int kind, final JPushMessage message) {
        if (context == null) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName());
        List<ResolveInfo> infos = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (infos == null) {
            return;
        }
        for (ResolveInfo info : infos) {
            Object instance;
            try {
                // Each result goes to a fresh receiver built by reflection and called directly,
                // not through a system-delivered broadcast as in the SDK.
                instance = Class.forName(info.activityInfo.name, true, app.getClassLoader())
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                continue;
            }
            if (!(instance instanceof JPushMessageReceiver)) {
                continue;
            }
            final JPushMessageReceiver receiver = (JPushMessageReceiver) instance;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (kind == RESULT_ALIAS) {
                        receiver.onAliasOperatorResult(app, message);
                    } else if (kind == RESULT_TAG) {
                        receiver.onTagOperatorResult(app, message);
                    } else {
                        receiver.onMobileNumberOperatorResult(app, message);
                    }
                }
            });
        }
    }
}
