/*
 * Singleton that builds pipe-joined record strings and writes each one to the info log under the
 * ULAdvRecord tag. It keeps no state, so records are never stored or read back.
 */
package cn.norrovia.base.adv;

import android.text.TextUtils;

import cn.norrovia.base.ULLog;

/**
 * 广告记录：广告对象每一步的记录写入日志
 */
public class ULAdvRecord {
    private static final String TAG = "ULAdvRecord";
    private static final ULAdvRecord INSTANCE = new ULAdvRecord();

    public static ULAdvRecord getInstance() {
        return INSTANCE;
    }

    /**
     * The parts joined with "|", e.g. ("ULAdvModooplayUnionInter", "showAdv", "unit") gives
     * "ULAdvModooplayUnionInter|showAdv|unit".
     */
    public String getRecordFormat(String... parts) {
        return TextUtils.join("|", parts);
    }

    public void upDateAdvRecord(String record) {
        ULLog.i(TAG, record);
    }
}
