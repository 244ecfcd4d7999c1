/*
 * Fetches a device query id from the Shuzilm SDK at init and shares it. When the id arrives it is
 * stored in the volatile mID, and every callback queued through getID is run once and dropped. The
 * id is then reported as a third-party id at most once per calendar day, with the last report time
 * kept in shared preferences.
 */
package we.studio.embed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import cn.shuzilm.core.Listener;
import cn.shuzilm.core.Main;

import java.util.ArrayList;
import java.util.List;

public class ShuzilmHelper {
    /**
     * Null until the query listener runs; volatile so that the unlocked getter sees a write made
     * on another thread.
     */
    private static volatile String mID;
    private static List<ShuzilmIDCallback> shuzilmIdCallbacks = new ArrayList<ShuzilmIDCallback>();
    static void init(Context context) {
        try{
            Main.init(context.getApplicationContext(), "YOUR_SHUZILM_APP_KEY");
            Main.getQueryID(context.getApplicationContext(), "", "", 1, new Listener() {
                @Override
                public void handler(String id) {
                    EmbedLog.d("Shuzilm query id: "+id);
                    mID = id;
                    // mID is set before the callbacks run, so a callback that calls getID again is
                    // answered at once; the daily report is sent after them.
                    notifyIdGeted(mID);
                    reportWThirdId();
                }
            });
        }catch (Exception | Error e){
            // Failures from either SDK call, Errors included, are printed and swallowed, which
            // leaves mID null and any queued callbacks waiting.
            e.printStackTrace();
        }
    }

    private static void notifyIdGeted(String id) {
        synchronized (shuzilmIdCallbacks) {
            for (ShuzilmIDCallback c : shuzilmIdCallbacks) {
                if (c != null) {
                    c.onIDGeted(id);
                }
            }
            // Cleared after the loop so each queued callback runs only once; an empty id is
            // delivered to them as well.
            shuzilmIdCallbacks.clear();
        }
    }

    public static void getID(final ShuzilmIDCallback callback) {
        if (callback == null) {
            return;
        }
        // With an id already known, the callback runs at once on the caller's thread; otherwise it
        // is queued. The id is read under the lock that notifyIdGeted drains the queue with, so a
        // callback is never queued after the only notification.
        synchronized (shuzilmIdCallbacks) {
            if (!TextUtils.isEmpty(mID)) {
                callback.onIDGeted(mID);
            } else {
                shuzilmIdCallbacks.add(callback);
            }
        }
    }

    public static String getID() {
        return mID;
    }

    /**
     * Static synchronized, so concurrent reports run one at a time. The time is stored only after
     * reportWThirdID returns, so a throw or an empty id leaves it unchanged and the next call
     * tries again.
     */
    static synchronized void reportWThirdId() {
        try {
            long reportTimestamp = SharedPrefHelper.getWThirdIdSmReportTime(EmbedSDK.getInstance().getContext());
            if (DateUtils.isToday(reportTimestamp)) {
                EmbedLog.d("reportWThirdId sm: last report time isToday");
            } else {
                EmbedLog.d("reportWThirdId sm: last report time is not today, need report");
                String id = getID();
                if (!TextUtils.isEmpty(id)) {
                    EmbedLog.d("reportWThirdId sm: report to EventIO");
                    long timestamp = System.currentTimeMillis();
                    EmbedSDK.reportWThirdID("sm", id);
                    SharedPrefHelper.setWThirdIdSmReportTime(EmbedSDK.getInstance().getContext(), timestamp);
                } else {
                    EmbedLog.e("reportWThirdId sm: Shuzilm Id is Empty");
                }
            }
        }catch (Exception | Error e){
            e.printStackTrace();
        }
    }
}
