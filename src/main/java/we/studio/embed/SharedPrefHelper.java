/*
 * Stores one timestamp, the last report time of the sm third id, in the private "embed_sdk" file.
 * The value is 0 when never stored.
 */
package we.studio.embed;

import android.content.Context;

public class SharedPrefHelper {
    private static final String FILE = "embed_sdk";
    private static final String KEY_W_THIRD_ID_SM_REPORT_TIME = "w_third_id_sm_report_time";

    public static long getWThirdIdSmReportTime(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getLong(KEY_W_THIRD_ID_SM_REPORT_TIME, 0);
    }

    public static void setWThirdIdSmReportTime(Context context, long time) {
        // apply writes to disk asynchronously; a read right after in the same process already sees
        // the value.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putLong(KEY_W_THIRD_ID_SM_REPORT_TIME, time).apply();
    }
}
