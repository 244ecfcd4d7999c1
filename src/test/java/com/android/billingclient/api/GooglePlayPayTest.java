/*
 * Drives the Google Play pay flow through the Device harness, which sends JSON commands such as
 * /c/setVersion and /c/pay and records each reply under its command name. PlayStore is static and
 * shared by all tests: owned holds purchases by token and paymentSheet decides what a shown
 * payment sheet returns, so start resets both before each test. Every test sends /c/setVersion
 * before paying; that is when the dynamic pay info is published and owned purchases are reissued.
 */
package com.android.billingclient.api;

import static cn.norrovia.example.Device.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norrovia.example.Device;

import com.eclipsesource.json.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Google Play pay through ULModooplayUnion as NorroVia creates it. In this package the tests alone
 * may give the store's payment sheet a means of payment.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPayTest {
    private Device device;

    @Before
    public void start() {
        // An empty store whose sheet returns null leaves every pay unpaid unless the test calls
        // payWithCard.
        PlayStore.owned.clear();
        PlayStore.paymentSheet = product -> null;
        // The line callback drops Device's output.
        device = new Device(line -> { });
    }

    /**
     * The sheet then returns a purchased, unacknowledged purchase whose order id and token embed
     * the product id, so remove_ads gives the token "token-remove_ads" that the second test looks
     * up in owned.
     */
    private static void payWithCard() {
        PlayStore.paymentSheet = product -> new Purchase("{\"orderId\":\"GPA.3301-" + product.getProductId()
                + "\",\"productIds\":[\"" + product.getProductId() + "\"],\"purchaseToken\":\"token-"
                + product.getProductId() + "\",\"purchaseState\":1,\"acknowledged\":false}", "sig");
    }

    private JsonObject lastPayResult() {
        // Replies pile up over the test, so the last one answers the latest pay.
        List<JsonObject> results = device.received("/c/payResult");
        return results.get(results.size() - 1);
    }

    @Test
    public void unpaidPayIsCancelledAndOverlappingOrUnknownRequestsFail() {
        // The dynamic pay info arrives unasked as a reply to setVersion, and an explicit request
        // later returns an equal object.
        device.send("{\"cmd\":\"/c/setVersion\",\"data\":{}}");
        JsonObject payInfo = device.received("/c/getDynamicPayInfoResult").get(0).get("payInfo").asObject();
        assertEquals("{\"payCode\":\"gem_pack_large\",\"proName\":\"330 Gems\",\"price\":\"9900.0\","
                + "\"currencyCode\":\"USD\",\"displayPrice\":\"$4.99\"}", payInfo.get("2").toString());
        device.send("{\"cmd\":\"/c/getDynamicPayInfo\",\"data\":{}}");
        assertEquals(payInfo, device.received("/c/getDynamicPayInfoResult").get(1).get("payInfo"));

        device.send("{\"cmd\":\"/c/pay\",\"data\":{\"payId\":\"1\",\"userData\":\"u1\"}}");
        // With the null-returning sheet, the first pay leaves PaymentSheetActivity on top.
        assertTrue(device.top() instanceof PaymentSheetActivity);
        // A second pay while the first is open fails at once with code 0 and shows a toast,
        // leaving the first pending.
        device.send("{\"cmd\":\"/c/pay\",\"data\":{\"payId\":\"2\",\"userData\":\"u2\"}}");
        assertEquals("{\"code\":0,\"msg\":\"支付已失败\",\"payId\":\"2\",\"userData\":\"u2\"}", lastPayResult().toString());
        assertEquals("正在支付", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Closing the sheet reports the first pay as cancelled with code 2, echoing its own payId
        // and userData.
        device.tap("play_billing_close");
        assertEquals("{\"code\":2,\"msg\":\"支付已取消\",\"payId\":\"1\",\"userData\":\"u1\"}", lastPayResult().toString());

        // An unknown payId also fails with code 0 and still echoes the payId.
        device.send("{\"cmd\":\"/c/pay\",\"data\":{\"payId\":\"99\",\"userData\":\"u3\"}}");
        assertEquals(0, lastPayResult().get("code").asInt());
        assertEquals("99", lastPayResult().get("payId").asString());
    }

    @Test
    public void paidPurchasesAreDeliveredConsumedOrAcknowledgedAndReported() {
        payWithCard();
        device.send("{\"cmd\":\"/c/setVersion\",\"data\":{}}");
        device.send("{\"cmd\":\"/c/pay\",\"data\":{\"payId\":\"1\",\"userData\":\"u1\"}}");
        // Code 1 is success; the empty owned map afterwards shows the gem pack purchase was
        // consumed, and each analytics client logs it once.
        assertEquals("{\"code\":1,\"msg\":\"支付成功\",\"payId\":\"1\",\"userData\":\"u1\"}", lastPayResult().toString());
        assertTrue(PlayStore.owned.isEmpty());
        assertEquals(1, count("EventIO", "logEvent w_payment {item_id=GPA.3301-gem_pack_small, type=gpa, value=0.8415}"));
        assertEquals(1, count("FirebaseAnalytics", "logEvent w_payment"));
        assertEquals(1, count("AppsFlyer", "logEvent w_payment"));
        assertEquals(1, count("Adjust", "trackEvent pay001"));

        // payId 3 buys remove_ads, which is acknowledged instead of consumed, so it stays in
        // owned.
        device.send("{\"cmd\":\"/c/pay\",\"data\":{\"payId\":\"3\",\"userData\":\"u3\"}}");
        assertEquals(1, lastPayResult().get("code").asInt());
        assertTrue(PlayStore.owned.get("token-remove_ads").isAcknowledged());
    }

    @Test
    public void ownedPurchasesAreReissuedOnceAtBillingStart() throws Exception {
        // Both purchases are owned before billing starts: a gem pack and remove_ads.
        PlayStore.owned.put("t-old", new Purchase("{\"orderId\":\"GPA.9\",\"productIds\":[\"gem_pack_large\"],"
                + "\"purchaseToken\":\"t-old\",\"purchaseState\":1}", "sig"));
        PlayStore.owned.put("t-ads", new Purchase("{\"orderId\":\"GPA.8\",\"productIds\":[\"remove_ads\"],"
                + "\"purchaseToken\":\"t-ads\",\"purchaseState\":1}", "sig"));
        device.send("{\"cmd\":\"/c/setVersion\",\"data\":{}}");
        List<JsonObject> reissued = device.received("/c/prePayResult");
        // Both are reissued on setVersion; the first reply carries first=1 and an empty userData.
        assertEquals(2, reissued.size());
        assertEquals("{\"userData\":\"\",\"payId\":\"2\",\"code\":1,\"first\":1,\"msg\":\"补发成功\"}", reissued.get(0).toString());
        assertEquals(1, count("EventIO", "logEvent w_payment {item_id=GPA.9"));
        // Only the gem pack purchase is consumed; remove_ads stays owned.
        assertEquals("[t-ads]", PlayStore.owned.keySet().toString());

        // A second setVersion sends no further reissue, so the count stays at 2.
        device.send("{\"cmd\":\"/c/setVersion\",\"data\":{}}");
        assertEquals(2, device.received("/c/prePayResult").size());
    }

    @Test
    public void payingForAnOwnedProductHandsItOver() throws Exception {
        // An already acknowledged remove_ads purchase is owned before the pay.
        PlayStore.owned.put("t-ads", new Purchase("{\"orderId\":\"GPA.8\",\"productIds\":[\"remove_ads\"],"
                + "\"purchaseToken\":\"t-ads\",\"purchaseState\":1,\"acknowledged\":true}", "sig"));
        device.send("{\"cmd\":\"/c/setVersion\",\"data\":{}}");
        device.send("{\"cmd\":\"/c/pay\",\"data\":{\"payId\":\"3\",\"userData\":\"u3\"}}");
        // The pay reports code 1 with first=0 and its own message, echoing payId and userData.
        assertEquals("{\"code\":1,\"msg\":\"已拥有该商品\",\"first\":0,\"payId\":\"3\",\"userData\":\"u3\"}",
                lastPayResult().toString());
    }
}
