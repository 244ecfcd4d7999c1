/*
 * Tests the native ad item with a demo subclass whose ad data is a JSON object. Every callback
 * from the adapter, the item and the listener is appended to one list, and assertions compare that
 * list's whole text. The tests cover interstitial rendering, showing and closing, the splash skip
 * countdown, the banner close button, and when an item may be reused.
 */
package cn.norrovia.base.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrovia.base.ULCop;
import cn.norrovia.example.Device;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * One short use of the native item, as an ad adapter would make it: the ad's data is a JSON object.
 */
@RunWith(RobolectricTestRunner.class)
public class ULAdvNativeItemNewTest {
    private final List<String> events = new ArrayList<>();
    private Device device;

    /**
     * Maps JSON keys to the item's getters, with a missing key read as "", and picks the default
     * layout for its ad type.
     */
    class DemoItem extends ULAdvNativeItemNew<JsonObject> {
        private final ULAdvManager.typeExp type;

        DemoItem(ULAdvManager.typeExp type, String data) {
            this.type = type;
            setNativeData(JsonObject.readFrom(data));
            // The adapter's registration records "registered"; the inter test expects it only once
            // across two renders.
            setAdapter(item -> events.add("registered"));
        }

        @Override
        public int getLayoutId() {
            return type == ULAdvManager.typeExp.inter ? getDefaultInterLayoutId()
                    : type == ULAdvManager.typeExp.splash ? getDefaultSplashLayoutId() : getDefaultBannerLayoutId();
        }

        @Override
        public ViewGroup getContainer() {
            return null;
        }

        @Override
        public ULAdvManager.typeExp getAdType() {
            return type;
        }

        private String get(JsonObject data, String key) {
            return ULTool.GetJsonVal(data, key, "");
        }

        @Override
        public String getTitle(JsonObject data) {
            return get(data, "title");
        }

        @Override
        public String getDesc(JsonObject data) {
            return get(data, "desc");
        }

        @Override
        public String getMainImageUrl(JsonObject data) {
            return get(data, "image");
        }

        @Override
        public String getVideoUrl(JsonObject data) {
            return get(data, "video");
        }

        @Override
        public String getIconImageUrl(JsonObject data) {
            return get(data, "icon");
        }

        @Override
        public String getTargetBtnText(JsonObject data) {
            return get(data, "button");
        }

        @Override
        public String getAdSource(JsonObject data) {
            return get(data, "source");
        }

        @Override
        public Object getAdLogo(JsonObject data) {
            return null;
        }

        @Override
        public void customRender(ViewGroup adView, AdListener listener) {
        }

        @Override
        public void bindData(ViewGroup nativeView, AdListener adListener) {
            // A click anywhere on the ad view is passed to callOnClick.
            nativeView.setOnClickListener(v -> callOnClick());
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onClose() {
            events.add("onClose");
        }
    }

    private final ULAdvNativeItemNew.AdListener listener = new ULAdvNativeItemNew.AdListener() {
        @Override
        public void onRenderSuccess() {
            events.add("renderSuccess");
        }

        @Override
        public void onRenderFail(String message) {
            events.add("renderFail " + message);
        }

        @Override
        public void onShow() {
            events.add("show");
        }

        @Override
        public void onShowFail(String message) {
            events.add("showFail " + message);
        }

        @Override
        public void onClick() {
            events.add("click");
        }

        @Override
        public void onClose() {
            events.add("close");
        }
    };

    @Before
    public void start() {
        device = new Device(line -> { });
    }

    /**
     * Finds a view by resource name inside the rendered ad view, because the layout ids are looked
     * up at run time.
     */
    private static View view(ULAdvNativeItemNew<?> item, String id) {
        return item.getAdView().findViewById(item.getAdView().getResources()
                .getIdentifier(id, "id", item.getAdView().getContext().getPackageName()));
    }

    @Test
    public void interRendersItsDataAndShowsInItsOwnActivity() {
        DemoItem item = new DemoItem(ULAdvManager.typeExp.inter,
                "{\"title\":\"Candy\",\"desc\":\"\",\"icon\":\"\",\"button\":\"Install\",\"source\":\"AdNet\"}");
        item.render(device.game(), listener);
        // The second render repeats renderSuccess without registering the adapter again.
        item.render(device.game(), listener);
        assertEquals("[registered, renderSuccess, renderSuccess]", events.toString());
        assertEquals("Candy", ((TextView) view(item, "ul_native_ad_title")).getText().toString());
        assertEquals("Install", ((TextView) view(item, "ul_native_ad_button")).getText().toString());
        assertEquals("AdNet", ((TextView) view(item, "ul_native_ad_ad_source")).getText().toString());
        // Empty desc and icon and an absent video are hidden, yet the main image is expected
        // visible with no image key at all.
        assertEquals(View.GONE, view(item, "ul_native_ad_desc").getVisibility());
        assertEquals(View.GONE, view(item, "ul_native_ad_icon").getVisibility());
        assertEquals(View.GONE, view(item, "ul_native_ad_video").getVisibility());
        assertEquals(View.VISIBLE, view(item, "ul_native_ad_main_image").getVisibility());

        View close = view(item, "ul_native_ad_close");
        // The close button starts hidden and is expected visible after 3 s of device time.
        assertEquals(View.GONE, close.getVisibility());
        device.waitFor(3000);
        assertEquals(View.VISIBLE, close.getVisibility());

        item.show(device.game());
        device.settle();
        // Showing an inter opens ULAdvNativeInterActivity with the ad view attached to it.
        assertTrue(device.top() instanceof ULAdvNativeInterActivity);
        assertTrue(item.getAdView().getParent() != null);
        // Showing again while the view is attached is expected to give showFail "view is already
        // added in window".
        item.show(device.game());
        // Tapping close returns to the game and records the item's onClose, then the listener's
        // close.
        device.tap("ul_native_ad_close");
        assertSame(device.game(), device.top());
        assertEquals("[registered, renderSuccess, renderSuccess, showFail view is already added in window, onClose, close]",
                events.toString());
    }

    @Test
    public void splashCountsDownToItsCloseOnceAndBannerWithNoDelayKeepsItsClose() throws Exception {
        DemoItem splash = new DemoItem(ULAdvManager.typeExp.splash, "{\"title\":\"Candy\"}");
        splash.render(device.game(), listener);
        splash.show(device.game());
        TextView skip = (TextView) view(splash, "ul_native_ad_close");
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Polls in real time, up to 100 times 100 ms (10 s), idling the main looper each time
        // until close arrives.
        for (int i = 0; i < 100 && !events.contains("close"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The countdown's last label is expected to read "跳过0".
        assertEquals("跳过0", skip.getText().toString());
        assertEquals("[registered, renderSuccess, onClose, close]", events.toString());

        // skipped before the countdown ends: closed once, not again when it would have ended
        events.clear();
        DemoItem skipped = new DemoItem(ULAdvManager.typeExp.splash, "{}");
        skipped.render(device.game(), listener);
        skipped.show(device.game());
        // Skipping early closes the splash; the 5.5 s wait below goes past the end of the
        // countdown.
        view(skipped, "ul_native_ad_close").performClick();
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        // Only one onClose and one close are expected, so the countdown's end must not close the
        // splash again.
        assertEquals("[registered, renderSuccess, onClose, close]", events.toString());

        DemoItem banner = new DemoItem(ULAdvManager.typeExp.banner, "{}");
        banner.render(device.game(), listener);
        // A banner's close button is expected visible right after rendering, with no delay.
        assertEquals(View.VISIBLE, view(banner, "ul_native_ad_close").getVisibility());
    }

    @Test
    public void itemIsReusableUntilClickedOrPastItsLifetime() throws Exception {
        DemoItem item = new DemoItem(ULAdvManager.typeExp.banner, "{}");
        // A fresh item is reusable, and showing it keeps it reusable.
        assertTrue(item.isReusable());
        item.show(device.game());
        assertTrue(item.isReusable());
        // Cloud parameters set a lifetime of 1, which the 5 ms sleep is expected to exceed.
        ULCop.setCopJsonObject(new JsonObject().add("n_sdk_adv_native_life_time", 1));
        Thread.sleep(5);
        assertFalse(item.isReusable());
        // With the cloud parameters cleared, the item is reusable again.
        ULCop.setCopJsonObject(null);
        assertTrue(item.isReusable());
        // Once marked clicked, the item is no longer reusable.
        item.setClicked(true);
        assertFalse(item.isReusable());
    }
}
