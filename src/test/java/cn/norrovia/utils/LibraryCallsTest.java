/*
 * Checks three helpers against Robolectric's application: finding pay ids and pay codes in a
 * pay-info object, resolving a string resource by name with a default, and writing a dynamic pay
 * info as JSON. The tests share no state and need no call order.
 */
package cn.norrovia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.norrovia.bean.ULDynamicPayInfo;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Test
    public void paymentUtilMapsPayIdsAndPayCodes() {
        // Entries come in several shapes: ids 1 and 2 hold objects with the same payCode, id 3
        // holds that object as escaped JSON text, and id 4 an empty object, so the lookups cover
        // both shapes and the misses.
        JsonObject payInfo = JsonObject.readFrom(
                "{\"1\":{\"payCode\":\"gem\"},\"2\":{\"payCode\":\"gem\"},\"3\":\"{\\\"payCode\\\":\\\"vip\\\"}\",\"4\":{}}");
        // "gem" sits under both 1 and 2, so the expected "1" pins the lookup to the first matching
        // id in document order.
        assertEquals("1", ULPaymentUtil.getPayIdByPayCodeFromPayInfoObj(payInfo, "gem"));
        // "vip" is only found by parsing the string value under id 3.
        assertEquals("3", ULPaymentUtil.getPayIdByPayCodeFromPayInfoObj(payInfo, "vip"));
        assertNull(ULPaymentUtil.getPayIdByPayCodeFromPayInfoObj(payInfo, "none"));
        assertNull(ULPaymentUtil.getPayIdByPayCodeFromPayInfoObj(payInfo, ""));
        assertEquals("gem", ULPaymentUtil.getPayCodeByPayIdFromPayInfoObj(payInfo, "2"));
        // An entry without payCode gives null, as do an absent id and a null pay info.
        assertNull(ULPaymentUtil.getPayCodeByPayIdFromPayInfoObj(payInfo, "4"));
        assertNull(ULPaymentUtil.getPayCodeByPayIdFromPayInfoObj(payInfo, "9"));
        assertNull(ULPaymentUtil.getPayCodeByPayIdFromPayInfoObj(null, "1"));
    }

    @Test
    public void stringGetResolvesResourceNamesElseDefault() {
        assertEquals("支付已取消", ULString.get(RuntimeEnvironment.getApplication(),
                ULString.UL_PAY_COMMON_PAYMENT_CANCELLED_NAME, "def"));
        // A name with no matching resource returns the given default instead of failing.
        assertEquals("def", ULString.get(RuntimeEnvironment.getApplication(), "no_such_string", "def"));
    }

    @Test
    public void dynamicPayInfoLeavesOutUnsetFields() {
        ULDynamicPayInfo info = new ULDynamicPayInfo();
        info.payCode = "gem";
        info.displayPrice = "$0.99";
        // Only the two assigned fields appear, in that order, so unset fields are left out rather
        // than written as null.
        assertEquals("{\"payCode\":\"gem\",\"displayPrice\":\"$0.99\"}", info.toJsonString());
    }
}
