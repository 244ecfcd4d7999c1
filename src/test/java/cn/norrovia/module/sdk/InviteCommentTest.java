/*
 * Tests the invite-to-rate dialog. openInviteComment shows it; the jump button tries a store
 * target and answers /c/openInviteCommentResult. Which targets exist is controlled by installing
 * fake handlers on the device and by the configured market package. The chosen target is read back
 * from the external intents the device records.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.norrovia.base.ULConfig;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.Device;

import com.eclipsesource.json.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteCommentTest {
    private Device device;

    @After
    public void restoreConfig() {
        // The config object is shared across tests, so the market package two tests change is put
        // back.
        ULConfig.getConfigJsonObject().set("app_market_package_name", "com.android.vending");
    }

    /**
     * Taps jump and returns the latest result. If that tap fired an external intent, "opened" is
     * added with the intent's data string and package; a null package prints as "null".
     */
    private JsonObject jump() {
        device.send("{\"cmd\":\"/c/openInviteComment\",\"data\":{}}");
        assertTrue(device.topDialog().isShowing());
        int before = device.external.size();
        device.tap("btn_jump");
        assertNull(device.topDialog());
        JsonObject result = device.received("/c/openInviteCommentResult").get(
                device.received("/c/openInviteCommentResult").size() - 1);
        if (device.external.size() > before) {
            result.set("opened", device.external.get(before).getDataString() + " " + device.external.get(before).getPackage());
        }
        return result;
    }

    @Test
    public void jumpTriesTheMarketAppThenTheWebStoreThenAnyMarket() {
        ULConfig.getConfigJsonObject().set("app_market_package_name", "com.other.market");
        device = new Device(line -> { });
        // With no handler installed the jump fails with code 0 and opens nothing.
        assertEquals("{\"code\":0,\"msg\":\"failed\"}", jump().toString());

        // Fallback order, traced: any market app gets a market URI with no package; once a browser
        // exists the web store URL is used; once the configured market is installed it is targeted
        // by package and the result is code 1.
        Device.install("com.any.market", "market");
        assertEquals("market://details?id=cn.norrovia null", jump().get("opened").asString());
        Device.install("com.android.chrome", "https");
        assertEquals("https://play.google.com/store/apps/details?id=cn.norrovia null", jump().get("opened").asString());
        Device.install("com.other.market", "market");
        JsonObject result = jump();
        assertEquals(1, result.get("code").asInt());
        assertEquals("market://details?id=cn.norrovia com.other.market", result.get("opened").asString());
        // Index 2 is the third intent fired in this test, the one aimed at the configured market.
        assertEquals(Intent.ACTION_VIEW, device.external.get(2).getAction());
    }

    @Test
    public void playStoreMarketUsesTheInAppReviewWhichFailsHere() {
        // When the configured market is the Play Store, the in-app review is used and no intent
        // fires. That review fails under Robolectric, so the result is code 0.
        Device.install("com.android.vending", "market");
        Device.install("com.android.chrome", "https");
        device = new Device(line -> { });
        JsonObject result = jump();
        assertEquals("{\"code\":0,\"msg\":\"failed\"}", result.toString());
        assertTrue(device.external.isEmpty());
    }

    @Test
    public void eventOpensTheDialogWithTheGamesTextsAndCloseAnswersNothing() {
        device = new Device(line -> { });
        device.send("{\"cmd\":\"/c/openInviteComment\",\"data\":{\"desc\":\"Like it?\",\"btnSure\":\"Rate\"}}");
        assertEquals("Rate", ((android.widget.TextView) device.find("btn_jump")).getText().toString());
        device.tap("btn_close");
        assertNull(device.topDialog());
        // Dispatching the event with null data reopens the dialog with the texts from the earlier
        // command.
        ULEventDispatcher.getInstance().dispatchEventWith("eventOpenInviteComment", null);
        device.settle();
        assertEquals("Like it?", ((android.widget.TextView) device.find("tv_invite_comment")).getText().toString());
        device.tap("btn_close");
        // Closing with btn_close never sends an openInviteCommentResult.
        assertFalse(device.game().received.toString().contains("openInviteCommentResult"));
    }
}
