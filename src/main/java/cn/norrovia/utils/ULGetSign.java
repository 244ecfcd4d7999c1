/*
 * Computes a SHA-1 fingerprint of the app's signing certificate and logs it under a
 * caller-supplied label.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import cn.norrovia.base.ULLog;

import java.security.MessageDigest;

/**
 * APK签名信息
 */
public class ULGetSign {
    private static final String TAG = "ULGetSign";

    /**
     * The SHA-1 of this app's first signing certificate as hex, logged under key; "" when the
     * package carries no signature.
     */
    public static String getSelfApkSignInfo(Context context, String key) {
        String sign = "";
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                StringBuilder builder = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray())) {
                    // Each digest byte becomes two uppercase hex digits, so 0xAB becomes AB and a
                    // successful digest yields 40 characters.
                    builder.append(String.format("%02X", b));
                }
                sign = builder.toString();
            }
        } catch (Exception e) {
            // Any lookup or digest failure leaves sign unchanged, so callers get the same empty
            // result as for an unsigned package.
            e.printStackTrace();
        }
        ULLog.i(TAG, key + ":" + sign);
        return sign;
    }
}
