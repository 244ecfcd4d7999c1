/*
 * Tests the union ad objects end to end: showAdv, closeAdv and postMegadata commands go into a
 * simulated device, and the /c/showAdvResult replies and SDK log lines that come back are checked.
 * Each show reports its states as separate results, "show" and then "success" or "fail", so one
 * show already fills two result indexes. Also covered are the interstitial backboard and sound
 * pausing, the rewarded-video rule, the bottom template banner, load retries and per-format
 * revenue totals.
 */
package cn.norrovia.module.sdk;

import static cn.norrovia.example.Device.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.base.ULCop;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.example.Device;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxFullscreenActivity;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.eclipsesource.json.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Device device;

    @Before
    public void start() throws Exception {
        // the banner root is kept for the app's whole life; each test is a new app
        java.lang.reflect.Field root = ULAdvModooplayUnionTemplatesBanner.class.getDeclaredField("bannerRoot");
        root.setAccessible(true);
        // The field is static, so it is cleared by hand: otherwise a banner root from an earlier
        // test in the same JVM would be reused.
        root.set(null, null);
        device = new Device(line -> { });
    }

    private List<JsonObject> results() {
        return device.received("/c/showAdvResult");
    }

    /**
     * Joins every reported state with single spaces; trim drops the trailing space.
     */
    private String states() {
        StringBuilder builder = new StringBuilder();
        for (JsonObject result : results()) {
            builder.append(result.get("state").asString()).append(' ');
        }
        return builder.toString().trim();
    }

    private ViewGroup content() {
        return device.game().findViewById(android.R.id.content);
    }

    @Test
    public void interstitialShowsClicksClosesWithSoundAndBackboard() {
        // Baseline child count: the backboard the interstitial adds is expected at exactly this
        // index.
        int views = content().getChildCount();
        device.send("{\"cmd\":\"/c/showAdv\",\"data\":{\"advType\":\"inter\",\"userData\":\"i1\"}}");
        assertEquals("show success", states());
        assertEquals("i1", results().get(0).get("userData").asString());
        assertEquals(1, device.received("/c/pauseSound").size());
        View backboard = content().getChildAt(views);
        assertEquals(View.VISIBLE, backboard.getVisibility());

        // Two creative taps still yield one "click" state.
        device.tap("max_ad_creative");
        device.tap("max_ad_creative");
        device.tap("max_ad_close");
        assertEquals("show success click close", states());
        assertEquals(1, device.received("/c/resumeSound").size());
        // The backboard is hidden 500 ms after the close, not at once, and it stays attached as
        // INVISIBLE.
        device.waitFor(500);
        assertEquals(View.INVISIBLE, backboard.getVisibility());

        // With the backboard disabled, the second interstitial adds no view, so the count stays
        // one above the baseline. Under game id 5 the two shows log Event_2 once.
        ULCop.setCopJsonObject(JsonObject.readFrom("{\"i_sdk_adv_modooplay_union_backboard_enabled\":0,\"cop_game_id\":\"5\"}"));
        device.send("{\"cmd\":\"/c/showAdv\",\"data\":{\"advType\":\"inter\"}}");
        device.tap("max_ad_close");
        assertEquals(views + 1, content().getChildCount());
        assertEquals(1, count("AppsFlyer", "logEvent Event_2 "));
    }

    @Test
    public void rewardedVideoSucceedsOnlyAfterTheReward() {
        device.send("{\"cmd\":\"/c/showAdv\",\"data\":{\"advType\":\"video\"}}");
        // Closing after the full video length counts as a completed reward.
        device.waitFor(MaxRewardedAd.VIDEO_MILLIS);
        device.tap("max_ad_close");
        assertEquals("show success close", states());

        device.send("{\"cmd\":\"/c/showAdv\",\"data\":{\"advType\":\"video\"}}");
        device.waitFor(MaxRewardedAd.VIDEO_MILLIS / 2);
        // Leaving halfway reports "fail". Results run show,success,close,show,fail,close, so index
        // 4 is the failure with the play-fail message.
        device.back();
        assertEquals("show success close show fail close", states());
        assertEquals(ULAdvManager.ADV_VIDEO_PLAY_FAIL_MSG, results().get(4).get("msg").asString());

        // A videoPointEvent passes its second element on as the time parameter.
        device.send("{\"cmd\":\"/c/postMegadata\",\"data\":[\"videoPointEvent\",\"t1\",\"2\"]}");
        assertEquals(1, count("EventIO", "logEvent w_ad_reward_click {time=t1}"));
    }

    @Test
    public void templateBannerShowsAtTheBottomAndCloses() throws Exception {
        device.send("{\"cmd\":\"/c/showAdv\",\"data\":{\"advType\":\"banner\"}}");
        View ad = device.find("max_native_ad_view");
        ViewGroup container = (ViewGroup) ad.getParent();
        assertEquals(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL,
                ((android.widget.FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(1, count("FirebaseAnalytics", "logEvent ad_impression {ad_format=NATIVE"));

        // The close reply echoes advType and id and adds code 1. A second close with no banner
        // showing answers code 0.
        device.send("{\"cmd\":\"/c/closeAdv\",\"data\":{\"advType\":\"banner\",\"id\":7}}");
        assertEquals(0, container.getChildCount());
        assertEquals("{\"advType\":\"banner\",\"id\":7,\"code\":1,\"msg\":\"关闭广告\"}",
                device.received("/c/closeAdvResult").get(0).toString());
        assertEquals("show success close", states());
        device.send("{\"cmd\":\"/c/closeAdv\",\"data\":{\"advType\":\"banner\"}}");
        assertEquals(0, device.received("/c/closeAdvResult").get(1).get("code").asInt());

        // the game may send its commands from its own thread
        Thread gameThread = new Thread(() -> device.game().send("{\"cmd\":\"/c/showAdv\",\"data\":{\"advType\":\"banner\"}}"));
        gameThread.start();
        gameThread.join();
        device.settle();
        assertEquals(1, container.getChildCount());
        assertEquals("show success close show success", states());
    }

    @Test
    public void showSkipsUntilAnAdIsLoadedAndAFailedLoadRetries() {
        // An empty unit id makes the load fail. The first show comes before init ("adv not init");
        // the second comes while loading ("adv is loading"); settling ends the load in state 3,
        // and the third show reports the MaxError. Every show in this state is a skip.
        ULAdvModooplayUnionInter inter = new ULAdvModooplayUnionInter("");
        ULAdvManager.addAdvObject(inter);
        inter.showAdv(new JsonObject());
        inter.receiveInitState(true);
        inter.showAdv(new JsonObject());
        device.settle();
        assertEquals(3, inter.getPreLoadState());
        inter.showAdv(new JsonObject());
        assertEquals("adv not init|adv is loading|MaxError{code=-5603, message=Invalid ad unit id}",
                results().get(0).get("msg").asString() + "|" + results().get(1).get("msg").asString()
                        + "|" + results().get(2).get("msg").asString());
        assertEquals("skip skip skip", states());
        assertEquals(2, Device.logs("AppLovinMax").stream().filter("loadAd INTER "::equals).count());
        // A failed load schedules one more loadAd after the reload delay.
        device.waitFor(ULAdvObjectBase.RELOAD_DELAY_MILLIS);
        assertEquals(3, Device.logs("AppLovinMax").stream().filter("loadAd INTER "::equals).count());

        device.send("{\"cmd\":\"/c/showAdv\",\"data\":{\"advType\":\"splash\"}}");
        assertEquals("skip", results().get(3).get("state").asString());
    }

    @Test
    public void aShownInterstitialIsNotReadyUntilReloaded() {
        ULAdvObjectBase inter = ULAdvManager.getAdvObject("inter");
        // State 1 lets the show go ahead. Once it is forced back to 0, the next show answers "adv
        // not ready" at index 2, after the first show's two results.
        inter.setPreLoadState(1);
        device.send("{\"cmd\":\"/c/showAdv\",\"data\":{\"advType\":\"inter\"}}");
        assertTrue(device.top() instanceof MaxFullscreenActivity);
        inter.setPreLoadState(0);
        device.send("{\"cmd\":\"/c/showAdv\",\"data\":{\"advType\":\"inter\"}}");
        assertEquals("adv not ready", results().get(2).get("msg").asString());
    }

    @Test
    public void revenueIsTotalledPerFormatAndReportedPastOneCent() {
        MaxAd inter = new MaxAd("u", MaxAdFormat.INTERSTITIAL);
        // Impressions add to a per-format total kept in the AD_REVENUE preferences. The first two
        // calls log no total event; the third logs it once with value 0.012, and the fourth does
        // not log it again.
        ULAdvModooplayUnion.reportAdImpression(inter);
        ULAdvModooplayUnion.reportAdImpression(new MaxAd("u", MaxAdFormat.NATIVE));
        assertEquals(0, count("FirebaseAnalytics", "logEvent Total_Ads_Revenue_001"));
        ULAdvModooplayUnion.reportAdImpression(inter);
        assertEquals(1, count("FirebaseAnalytics", "logEvent Total_Ads_Revenue_001 {currency=USD, value=0.012"));
        assertEquals(1, count("EventIO", "logEvent Ad_Impression_Revenue {currency=USD, value=0.012"));
        ULAdvModooplayUnion.reportAdImpression(inter);
        assertEquals(1, count("FirebaseAnalytics", "logEvent Total_Ads_Revenue_001"));
        assertEquals(0.006f, device.game().getSharedPreferences("AD_REVENUE", 0).getFloat("INTER", 0), 1e-6);
        assertEquals(0.002f, device.game().getSharedPreferences("AD_REVENUE", 0).getFloat("NATIVE", 0), 1e-6);
    }
}
