/*
 * Schedules delayed events on the main looper, with at most one pending EC task and one pending BR
 * task. Each is replaced when started again. EC reports w_ad_ec after the threshold unless
 * interruptECTimer cancels it first; BR reports w_ad_br after its delay and has no cancel method.
 * The task fields are guarded by the instance lock.
 */
package we.studio.embed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * EC计时：展示后EmbedConstant.getECThreshold()毫秒内没有点击或关闭，上报w_ad_ec(有效曝光)；
 * BR计时：点击后EmbedConstant.BR_DELAY_MILLIS毫秒上报w_ad_br(有效到达)
 */
public class TimerHandler {
    private static TimerHandler mInstance;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mECTask;
    private Runnable mBRTask;

    private TimerHandler(Context context) {
        // The application context is kept, since the singleton lives as long as the process.
        mContext = context.getApplicationContext();
    }

    public static synchronized TimerHandler getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TimerHandler(context);
        }
        return mInstance;
    }

    /**
     * A new impression replaces the EC timer of the one before.
     */
    public synchronized void startECTimer(final Map<String, String> params) {
        // The lock is reentrant, so calling the synchronized interrupt here is fine. It cancels
        // the previous impression's EC: showing A, then B 2 s later, reports only B, 5 s after B.
        interruptECTimer();
        mECTask = new Runnable() {
            @Override
            public void run() {
                // The task clears its own field under the lock before reporting, so a later
                // interrupt finds nothing to remove. The report itself runs outside the lock.
                synchronized (TimerHandler.this) {
                    mECTask = null;
                }
                EmbedImpl.getInstance().report(mContext, "w_ad_ec", params);
            }
        };
        mHandler.postDelayed(mECTask, EmbedConstant.getECThreshold());
        EmbedLog.d("startECTimer " + params);
    }

    public synchronized void interruptECTimer() {
        // Nothing happens when no EC is pending or it has already fired.
        if (mECTask != null) {
            mHandler.removeCallbacks(mECTask);
            mECTask = null;
            EmbedLog.d("interruptECTimer");
        }
    }

    public synchronized void startBRTimer(final Map<String, String> params) {
        // A second click within 10 s replaces the earlier BR, so only the last click's report
        // arrives.
        if (mBRTask != null) {
            mHandler.removeCallbacks(mBRTask);
        }
        mBRTask = new Runnable() {
            @Override
            public void run() {
                synchronized (TimerHandler.this) {
                    mBRTask = null;
                }
                EmbedImpl.getInstance().report(mContext, "w_ad_br", params);
            }
        };
        mHandler.postDelayed(mBRTask, EmbedConstant.BR_DELAY_MILLIS);
        EmbedLog.d("startBRTimer " + params);
    }
}
