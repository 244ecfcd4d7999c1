/*
 * Robolectric tests that drive the module-check panel on a simulated Device. Before each test a
 * fresh device handles a setVersion command, and then the panel is opened on the game activity. It
 * is closed again after the test. The tests tap the panel's labelled controls and check three
 * things: the events dispatched, the activity left on top, and the callback TextViews that show
 * each page's results. Those TextViews are found by the text they start with, so a test must take
 * its reference before any tap changes that text.
 */
package cn.norrovia.module.modulecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.norrovia.base.ULWebActivity;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.Device;

import com.android.billingclient.api.PaymentSheetActivity;
import com.applovin.mediation.ads.MaxFullscreenActivity;
import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleCheckPanelTest {
    private Device device;

    @Before
    public void start() {
        // The line consumer ignores everything the device writes out; the tests read results
        // through received, find and top instead.
        device = new Device(line -> { });
        device.send("{\"cmd\":\"/c/setVersion\",\"data\":{}}");
        MCULManager.open(device.game());
    }

    @After
    public void closePanel() {
        MCULManager.close();
    }

    /**
     * Only TextViews whose text still equals the hint are collected, so the index counts hint
     * texts in layout order: the tests treat 0 as the pay page and 1 as the ad page. A text that
     * already shows a callback can no longer be found this way.
     */
    private TextView callbackText(int page) {
        List<TextView> texts = new ArrayList<>();
        collect(device.game().getWindow().getDecorView(), texts);
        return texts.get(page);
    }

    private static void collect(android.view.View view, List<TextView> texts) {
        // Depth-first walk over children in index order; a matching TextView ends that branch, and
        // other non-group views are skipped.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(MCULModuleLayoutCreater.CALLBACK_HINT)) {
            texts.add((TextView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void payPageOpensPayIdsAndShowsTheCallbacks() {
        TextView text = callbackText(0);
        List<Object> opened = new ArrayList<>();
        ULEventDispatcher.getInstance().addEventListener("eventOpenModooplayUnionPay", 1, e -> opened.add(e.data));
        device.tap("payId:2");
        // The dispatched payload carries the tapped id as a string together with the panel's fixed
        // userData.
        assertEquals("{\"payId\":\"2\",\"userData\":\"MCULModooplayUnion\"}", opened.get(0).toString());
        assertTrue(device.top() instanceof PaymentSheetActivity);
        // Backing out of the payment sheet cancels it, and the panel prints the billing callback
        // with code 1.
        device.back();
        assertEquals("onPurchasesUpdated:code=1;msg=User canceled the purchase", text.getText().toString());

        // A long click shows an extra status line above the last callback; a plain click shows
        // only the callback again.
        text.performLongClick();
        assertEquals("code:0,msg:\nonPurchasesUpdated:code=1;msg=User canceled the purchase", text.getText().toString());
        text.performClick();
        assertEquals("onPurchasesUpdated:code=1;msg=User canceled the purchase", text.getText().toString());
    }

    @Test
    public void adPageShowsEachTypeAndTheFailures() {
        TextView text = callbackText(1);
        device.tap("插屏");
        assertTrue(device.top() instanceof MaxFullscreenActivity);
        device.tap("max_ad_close");
        device.tap("原生模板横幅");
        // Preload state 2 makes the video tap report "adv is loading" instead of showing. Traced
        // as single results, the five taps give show,success,close (interstitial), show,success
        // (native banner), skip (video) and show,success (default).
        ULAdvManager.getAdvObject("video").setPreLoadState(2);
        device.tap("视频");
        assertEquals("adv is loading", text.getText().toString());
        device.tap("默认");
        assertTrue(device.top() instanceof MaxFullscreenActivity);
        assertEquals("show success close show success skip show success",
                device.received("/c/showAdvResult").stream().map(r -> r.get("state").asString())
                        .reduce((a, b) -> a + " " + b).get());
    }

    @Test
    public void invitePageAndUrlPageAndClosingThePanel() {
        device.tap("点击弹出");
        assertEquals("去评分", ((TextView) device.find("btn_jump")).getText().toString());
        device.tap("btn_close");

        // Opening a web page records its URL for the panel's URL page, which lists it followed by
        // a newline until that page is closed.
        device.game().startActivity(new Intent(device.game(), ULWebActivity.class).putExtra("url", "https://a.example/1"));
        device.settle();
        device.back();
        device.tap("URL加载信息");
        assertTrue(device.find("https://a.example/1\n") != null);
        device.tap("关闭");
        assertNull(device.find("https://a.example/1\n"));

        // Closing the panel removes its views and unregisters its invite and pay-callback
        // listeners. A later invite event therefore opens no dialog.
        device.tap("关闭面板");
        assertNull(device.find("payId:1"));
        assertFalse(ULEventDispatcher.getInstance().eventsMap.containsKey("eventOpenInviteComment"));
        assertFalse(ULEventDispatcher.getInstance().eventsMap.containsKey("eventOpenModooplayUnionPayCallBack"));
        ULEventDispatcher.getInstance().dispatchEventWith("eventOpenInviteComment", new JsonObject());
        device.settle();
        assertNull(device.topDialog());
    }
}
