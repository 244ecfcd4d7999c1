/*
 * Checks the embedded reporting layer: application start brings up the SDKs, custom events reach
 * the event client, the shuzilm id is served to waiters and reported at most once a day, ad
 * tracker events become w_ad_* events with their timers, and rewarded video shows wait for the ad
 * activity. logs and count read the lines each SDK name has logged. With LazyApplication on, the
 * application is created only on the first getApplication call, which lets a test register a
 * waiter before it exists.
 */
package we.studio.embed;

import static cn.norrovia.example.Device.count;
import static cn.norrovia.example.Device.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import cn.norrovia.base.ULCop;
import cn.norrovia.example.Device;
import cn.norrovia.module.application.ApplicationULModooplayUnion;

import com.eclipsesource.json.JsonObject;
import com.snebula.ads.core.api.tracker.contentinfo.AdContentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class EmbedTest {

    @Test
    public void applicationHooksStartTheSdksAndAdjustOnlyWithAToken() {
        // Creating the application runs its hooks, and idling the main looper lets the work they
        // posted finish.
        RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("TGCenter").contains("init cn.norrovia debugMode=true"));
        assertTrue(logs("OneSignal").contains("setAppId demo-onesignal-app-id"));
        assertTrue(logs("Adjust").contains("onCreate appToken=demoadjusttoken environment=production"));
        // Each user property is set exactly once.
        assertEquals(1, count("FirebaseAnalytics", "setUserProperty appsflyer_device_id="));
        assertEquals(1, count("FirebaseAnalytics", "setUserProperty openudid="));

        // With an empty Adjust token in the cop config, running the create hook again starts
        // OneSignal a second time but not Adjust.
        ULCop.setCopJsonObject(new JsonObject().add("s_sdk_modooplay_union_adjust_app_token", ""));
        new ApplicationULModooplayUnion().onFakeCreate();
        assertEquals(1, count("Adjust", "onCreate"));
        assertEquals(2, count("OneSignal", "setAppId"));
        // Resets the static cop config for the other tests.
        ULCop.setCopJsonObject(null);
    }

    @Test
    public void customEventReachesTheEventClient() {
        EmbedSDK.reportCustomEvent(RuntimeEnvironment.getApplication(), "w_custom",
                Collections.singletonMap("level", "3"));
        assertTrue(logs("EventIO").contains("logEvent w_custom {level=3}"));
    }

    @Test
    public void shuzilmIdServesWaitersAndIsReportedOnceADay() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        List<String> ids = new ArrayList<>();
        CountDownLatch served = new CountDownLatch(1);
        // The waiter is registered before the application exists, so the id is delivered once the
        // application is created.
        ShuzilmHelper.getID(id -> {
            ids.add(id);
            served.countDown();
        });
        RuntimeEnvironment.getApplication();
        // Delivery may come on another thread, hence the latch and its five-second wait.
        assertTrue(served.await(5, TimeUnit.SECONDS));
        assertEquals(ShuzilmHelper.getID(), ids.get(0));
        // the daily report follows the waiters on the stand-in's thread
        for (int i = 0; i < 250 && count("EventIO", "logEvent w_third_id") == 0; i++) {
            // The daily report comes after the waiters, so this polls up to 250 times at 20 ms,
            // about five seconds.
            Thread.sleep(20);
        }
        assertEquals(1, count("EventIO", "logEvent w_third_id {id=" + ids.get(0) + ", type=sm}"));

        // A second report on the same day is skipped.
        ShuzilmHelper.reportWThirdId();
        assertEquals(1, count("EventIO", "logEvent w_third_id"));

        // Moving the stored report time back one day makes the next call report again.
        SharedPrefHelper.setWThirdIdSmReportTime(RuntimeEnvironment.getApplication(),
                System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        ShuzilmHelper.reportWThirdId();
        assertEquals(2, count("EventIO", "logEvent w_third_id"));
    }

    @Test
    public void trackerEventsAreReportedWithTheirTimers() {
        Device device = new Device(line -> { });
        // The request event carries its fields sorted by key.
        device.track("request");
        assertEquals(1, count("EventIO", "logEvent w_ad_request {ecpm=12.5, item_id=demo_reward, pid=demo_placement, sdk_name=4, source=demo_unit, type=2}"));

        device.track("show");
        assertEquals(1, count("EventIO", "logEvent w_ad_imp"));
        // A show starts a timer, and once the EC threshold has passed a w_ad_ec is logged.
        device.waitFor(EmbedConstant.getECThreshold());
        assertEquals(1, count("EventIO", "logEvent w_ad_ec"));

        device.track("show");
        // A click right after the show keeps w_ad_ec from firing at the threshold, and w_ad_br
        // fires only when BR_DELAY_MILLIS has passed in all.
        device.track("click");
        device.waitFor(EmbedConstant.getECThreshold());
        assertEquals(1, count("EventIO", "logEvent w_ad_ec"));
        assertEquals(0, count("EventIO", "logEvent w_ad_br"));
        device.waitFor(EmbedConstant.BR_DELAY_MILLIS - EmbedConstant.getECThreshold());
        assertEquals(1, count("EventIO", "logEvent w_ad_br"));

        device.track("show");
        // A close before the threshold also keeps w_ad_ec from firing, while close and reward are
        // each logged once.
        device.track("close");
        device.track("reward");
        device.waitFor(EmbedConstant.getECThreshold());
        assertEquals(1, count("EventIO", "logEvent w_ad_ec"));
        assertEquals(1, count("EventIO", "logEvent w_ad_close"));
        assertEquals(1, count("EventIO", "logEvent w_ad_reward"));
    }

    @Test
    public void rewardedVideoShowWaitsForTheTargetActivity() {
        Device device = new Device(line -> { });
        // An applovin show is logged at once.
        device.track("callshow applovin");
        assertEquals(1, count("EventIO", "logEvent w_ad_show"));

        // A toutiao show waits until TTRewardVideoActivity opens, then goes out with the
        // activity's app name in its content.
        device.track("callshow toutiao");
        assertEquals(1, count("EventIO", "logEvent w_ad_show"));
        device.open("com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity app_name=Candy");
        assertEquals(1, count("EventIO", "logEvent w_ad_show {content=Candy///null///null///null"));

        device.track("callshow toutiao");
        // If the game resumes instead, the pending show goes out with all-null content, the second
        // such event after the applovin one.
        device.game.pause().resume();
        assertEquals(2, count("EventIO", "logEvent w_ad_show {content=null///null///null///null"));
        assertEquals(3, count("EventIO", "logEvent w_ad_show"));

        // the express screen resumes before its express view is made: the show goes out as it is
        device.track("callshow toutiao");
        // TTRewardExpressVideoActivity resumes with its expressView field still null, so the show
        // goes out with all-null content.
        device.open("com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity");
        assertEquals(3, count("EventIO", "logEvent w_ad_show {content=null///null///null///null"));
    }

    @Test
    public void creativeModesMapToContentTypesAndOnlyDownloadsAreApps() {
        // Creative modes 2, 3, 4, 5 and 16 map to their content types, 0 maps to UNKNOWN, and mode
        // 4 counts as an app while mode 3 does not.
        assertEquals(AdContentInfo.ContentType.SMALL_IMAGE, RewardedVideoAdDataHelper.getContentType(2));
        assertEquals(AdContentInfo.ContentType.LARGE_IMAGE, RewardedVideoAdDataHelper.getContentType(3));
        assertEquals(AdContentInfo.ContentType.GROUP_IMAGE, RewardedVideoAdDataHelper.getContentType(4));
        assertEquals(AdContentInfo.ContentType.VIDEO, RewardedVideoAdDataHelper.getContentType(5));
        assertEquals(AdContentInfo.ContentType.SMALL_IMAGE_VERTICAL, RewardedVideoAdDataHelper.getContentType(16));
        assertEquals(AdContentInfo.ContentType.UNKNOWN, RewardedVideoAdDataHelper.getContentType(0));
        assertEquals(AdContentInfo.IsApp.YES, RewardedVideoAdDataHelper.getIsApp(4));
        assertEquals(AdContentInfo.IsApp.NO, RewardedVideoAdDataHelper.getIsApp(3));
    }
}
