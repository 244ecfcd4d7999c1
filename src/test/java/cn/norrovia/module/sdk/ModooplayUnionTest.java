/*
 * Tests the union SDK module's reporting and account features on a simulated device. Payment,
 * level, video-count and common events are turned into analytics calls, and those are checked by
 * counting the log lines of each SDK. Game and channel ids, event tokens and login methods come
 * from cop JSON that a test can replace midway. Login, push, remote config and channel pay info
 * are also covered.
 */
package cn.norrovia.module.sdk;

import static cn.norrovia.example.Device.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULCop;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.Device;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ModooplayUnionTest {
    private Device device;

    @Before
    public void start() {
        device = new Device(line -> { });
    }

    /**
     * Replaces the whole cop config, so earlier keys such as the game id must be repeated if still
     * needed.
     */
    private static void cop(String json) {
        ULCop.setCopJsonObject(JsonObject.readFrom(json));
    }

    /**
     * The data array is event name, level id and completion type.
     */
    private void level(String id, int type) {
        device.send("{\"cmd\":\"/c/postMegadata\",\"data\":[\"levelComplete\",\"" + id + "\"," + type + "]}");
    }

    private static void videoShown() {
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnModooplayAdvVideoCountIncrease", null);
    }

    @Test
    public void paymentReportTakesGooglePlayOrdersAtEightyFivePercent() {
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnModooplayPaymentReport",
                new JsonObject().add("price", "1000").add("orderId", "GPA.1"));
        // Traced: price 1000 is reported as 1000 / 100 × 0.85 = 8.5, with type "gpa" taken from
        // the GPA order id.
        assertEquals(1, count("EventIO", "logEvent w_payment {item_id=GPA.1, type=gpa, value=8.5}"));
        assertEquals(1, count("FirebaseAnalytics", "logEvent w_payment {item_id=GPA.1, type=gpa, value=8.5}"));
        assertEquals(1, count("Adjust", "trackEvent pay001 {type=gpa, value=8.5, item_id=GPA.1}"));

        // A TEST order id is not reported: AppsFlyer ends with two w_payment logs, from GPA.1 and
        // GPA.2.
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnModooplayPaymentReport",
                new JsonObject().add("price", "1000").add("orderId", "TEST.1"));
        // An empty Adjust token for w_payment stops the Adjust call for GPA.2, so Adjust keeps its
        // single trackEvent.
        cop("{\"o_sdk_modooplay_union_adjust_event_token_map\":{\"w_payment\":\"\"}}");
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnModooplayPaymentReport",
                new JsonObject().add("price", "500").add("orderId", "GPA.2"));
        assertEquals(2, count("AppsFlyer", "logEvent w_payment"));
        assertEquals(1, count("Adjust", "trackEvent"));
    }

    @Test
    public void levelReportsOfGameFiveCountEveryThirdUpToTwentyOne() {
        cop("{\"cop_game_id\":\"5\"}");
        // Type 2 and id 29999 do not count. The 24 completions of 30001 report every third: 3, 6,
        // …, 21, seven events with none after 21. Setting channel id 1 then stops level reports.
        level("30001", 2);
        level("29999", 1);
        for (int i = 0; i < 24; i++) {
            level("30001", 1);
        }
        assertEquals(7, count("AppsFlyer", "logEvent Level_"));
        assertEquals(1, count("AppsFlyer", "logEvent Level_21"));
        cop("{\"cop_channel_id\":\"1\",\"cop_game_id\":\"5\"}");
        level("30001", 1);
        assertEquals(7, count("AppsFlyer", "logEvent Level_"));
    }

    @Test
    public void levelAndEventReportsOfGameElevenStopAtTheirCaps() {
        // With no cop game id set, level 61001 yields main_level events that stop at main_level5.
        // Ten completions of 30001 yield eight infinity_level events. Type 0 and id 6100 add
        // nothing.
        for (int i = 0; i < 7; i++) {
            level("61001", 1);
        }
        for (int i = 0; i < 10; i++) {
            level("30001", 1);
        }
        level("61001", 0);
        level("6100", 1);
        assertEquals(5, count("AppsFlyer", "logEvent main_level"));
        assertEquals(1, count("AppsFlyer", "logEvent main_level5 "));
        assertEquals(8, count("AppsFlyer", "logEvent infinity_level"));
        // Tower level 14 logs main_tower and level 15 does not.
        device.send("{\"cmd\":\"/c/postMegadata\",\"data\":[\"commonEvent\",\"90001\",\"14\"]}");
        device.send("{\"cmd\":\"/c/postMegadata\",\"data\":[\"commonEvent\",\"90001\",\"15\"]}");
        assertEquals("[logEvent main_tower {level=14}]", Device.logs("AppsFlyer").stream()
                .filter(m -> m.startsWith("logEvent main_tower")).toList().toString());
    }

    @Test
    public void videoCountsReportPerGame() {
        cop("{\"cop_game_id\":\"5\"}");
        // Under game 5 every second video is reported: 18 videos give Event_2 … Event_16, eight
        // events.
        for (int i = 0; i < 18; i++) {
            videoShown();
        }
        assertEquals(8, count("AppsFlyer", "logEvent Event_"));
        assertEquals(1, count("AppsFlyer", "logEvent Event_16"));

        cop("{\"cop_game_id\":\"11\"}");
        // The stored video count is cleared so game 11 starts from zero.
        device.game().getSharedPreferences("videoCount", 0).edit().clear().commit();
        for (int i = 0; i < 13; i++) {
            videoShown();
        }
        assertEquals(8 + 5, count("AppsFlyer", "logEvent Event_"));
        assertEquals(5, count("FirebaseAnalytics", "logEvent Event_"));
        // Under game 11, 13 videos give five AppsFlyer and five Firebase Event_ logs, and Adjust
        // gets every fourth count: 4, 8 and 12.
        assertEquals("[trackEvent vid004 {}, trackEvent vid008 {}, trackEvent vid012 {}]",
                Device.logs("Adjust").stream().filter(m -> m.startsWith("trackEvent")).toList().toString());
    }

    @Test
    public void loginAnswersTheGameWithTheFirebaseUid() {
        device.send("{\"cmd\":\"/c/userLogin\",\"data\":{\"userData\":\"u1\"}}");
        // Anonymous sign-in answers code 1 with the caller's userData and the channel user id as
        // openId. Backing out answers code 0.
        device.tap("firebase_ui_sign_in_anonymous");
        JsonObject result = device.received("/c/userLoginResult").get(0);
        assertEquals(1, result.get("code").asInt());
        assertEquals("u1", result.get("userData").asString());
        String openId = result.get("loginData").asObject().get("openId").asString();
        assertEquals(NorroViaManager.getChannelUserId(), openId);

        device.send("{\"cmd\":\"/c/userLogin\",\"data\":{}}");
        device.back();
        assertEquals(0, device.received("/c/userLoginResult").get(1).get("code").asInt());

        // recreated (the screen turned) while its sign-in is open: no second sign-in starts
        ActivityController<ULFirebaseUiActivity> login = Robolectric.buildActivity(ULFirebaseUiActivity.class).setup();
        login.recreate();
        int signIns = 0;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            signIns++;
        }
        assertEquals(1, signIns);
    }

    @Test
    public void aSlowLoginShowsTheHintAndNoProvidersJustCloses() {
        device.send("{\"cmd\":\"/c/userLogin\",\"data\":{}}");
        ULFirebaseUiActivity login = device.activity(ULFirebaseUiActivity.class);
        View hint = login.findViewById(CPResourceUtil.getId(login, "tv_login_no_response_warning"));
        // The no-response hint stays hidden at 9 s and shows at 10 s.
        device.waitFor(9000);
        assertEquals(View.GONE, hint.getVisibility());
        device.waitFor(1000);
        assertEquals(View.VISIBLE, hint.getVisibility());
        device.back();

        // With an empty login-method list no login screen opens and the game stays on top. Across
        // both attempts only one userLoginResult exists.
        cop("{\"a_sdk_modooplay_union_login_method\":[]}");
        device.send("{\"cmd\":\"/c/userLogin\",\"data\":{}}");
        assertSame(device.game(), device.top());
        assertEquals(1, device.received("/c/userLoginResult").size());
    }

    @Test
    public void pushMessageWithANotificationPartIsShown() {
        device.push("Hello", "Your energy is full");
        // The message's data payload is logged, and its notification part is posted with the
        // pushed title.
        assertEquals(1, count("ULFirebaseMessagingService", "Message data payload: {campaign=demo}"));
        android.app.NotificationManager manager = device.game().getSystemService(android.app.NotificationManager.class);
        assertEquals("Hello", org.robolectric.Shadows.shadowOf(manager).getAllNotifications().get(0)
                .extras.getString(android.app.Notification.EXTRA_TITLE));
    }

    @Test
    public void remoteConfigValuesReachTheMergedConfig() {
        // Remote config values are read through the merged config, so both a string and an int key
        // resolve there.
        assertEquals("Season 2 starts on Friday", ULTool.getMergeJsonConfigString("s_remote_notice", ""));
        assertEquals(3600, ULTool.getMergeJsonConfigInt("i_sdk_modooplay_firebase_remote_config_fetch_interval", 0));
    }

    @Test
    public void channelInfoMergesTheConfiguredPayInfo() {
        ULModooplayUnion module = (ULModooplayUnion) NorroViaManager.getModules().get(0);
        JsonObject result = JsonObject.readFrom("{\"payInfo\":{\"1\":{\"price\":\"1\",\"tag\":\"hot\"},\"9\":{\"payCode\":\"x\"}}}");
        // Returns null and edits the result in place. The configured entry for "1" overwrites
        // price and fills the other fields but keeps the game's extra "tag"; unconfigured "9" is
        // left as sent.
        assertNull(module.onResultChannelInfo(result));
        JsonObject payInfo = result.get("payInfo").asObject();
        assertEquals("{\"payCode\":\"gem_pack_small\",\"price\":\"99\",\"proName\":\"60 Gems\",\"consumable\":\"1\",\"tag\":\"hot\"}",
                payInfo.get("1").toString());
        assertEquals("x", payInfo.get("9").asObject().get("payCode").asString());
    }
}
