/*
 * Maps between pay ids, the keys of a pay-info object, and the payCode member stored under each:
 * with {"p1":{"payCode":"gold"}}, gold gives p1 and p1 gives gold.
 */
package cn.norrovia.utils;

import android.text.TextUtils;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULPaymentUtil {
	/**
	 * Scans members in order and returns the first matching key, so with duplicate codes the
	 * earliest wins; null or empty input or no match gives null.
	 */
	public static String getPayIdByPayCodeFromPayInfoObj(JsonObject payInfoObj, String payCode) {
		if (payInfoObj != null && !TextUtils.isEmpty(payCode)) {
			for (JsonObject.Member it : payInfoObj) {
				String itKey = it.getName();
				JsonValue jsonValue = it.getValue();
				if (jsonValue != null) {
					JsonObject itValue = ULTool.asObject(jsonValue, null);
					if (itValue != null) {
						String tempPayCode = ULTool.GetJsonVal(itValue, "payCode", null);
						if (TextUtils.equals(payCode, tempPayCode)) {
							return itKey;
						}
					}
				}
			}
		}
		return null;
	}

	public static String getPayCodeByPayIdFromPayInfoObj(JsonObject payInfoObj, String payId) {
		if (payInfoObj == null || TextUtils.isEmpty(payId)) {
			return null;
		} else {
			JsonObject payInfo = ULTool.GetJsonValObject(payInfoObj, payId, null);
			if (payInfo == null) {
				return null;
			}
			return ULTool.GetJsonVal(payInfo, "payCode", null);
		}
	}
}
