/*
 * Exercises the privacy consent dialog, its description text and links, the stored config and
 * update times, the update check and cache clearing, through a PrivacyHost built around the Device
 * harness. PrivacyHost runs a config server (host.server) that tests adjust and that stop shuts
 * down after each test, and its result callback appends each line to calls with a ';'. Each test
 * calls host.show before reading stored state.
 */
package com.draralia.privacy.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.webkit.WebView;
import android.widget.TextView;

import cn.norrovia.example.Device;
import cn.norrovia.example.PrivacyHost;

import com.draralia.privacy.policy.common.StorageHelper;
import com.draralia.privacy.policy.dialog.NoLineClickableSpan;
import com.draralia.privacy.policy.utils.HookUtils;
import com.draralia.privacy.policy.utils.SharedPrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {
    private Device device;
    private PrivacyHost host;
    private Context context;
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void start() throws Exception {
        device = new Device(line -> { });
        // Each reported line gets a trailing ';' so the order of consent results can be asserted
        // as one string.
        host = new PrivacyHost(device, line -> calls.append(line).append(';'));
        context = device.game();
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /**
     * Returns the URL of the WebView that fills the top activity's content, then presses back to
     * leave that screen.
     */
    private String web() {
        WebView view = (WebView) ((android.view.ViewGroup) device.top().findViewById(android.R.id.content)).getChildAt(0);
        String url = view.getUrl();
        device.back();
        return url;
    }

    @Test
    public void consentDialogAgreesOrDisagreesAndHoldsTheMacBackMeanwhile() {
        // A Wi-Fi connection with a known MAC shows whether the real address is given out before
        // consent.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("11:22:33:44:55:66");
        shadowOf((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        host.show(false);
        assertEquals("用户协议和隐私政策", ((TextView) device.find("title")).getText().toString());
        // While the dialog is open, getMacAddress returns the placeholder instead of the Wi-Fi
        // MAC.
        assertEquals(HookUtils.PLACEHOLDER_MAC, HookUtils.getMacAddress(context));
        TextView agree = device.find("agree_tv");
        // One tap on the box turns the agree text to the privacy_button_false colour, and a second
        // tap restores white.
        device.tap("privacy_check");
        assertEquals(context.getColor(R.color.privacy_button_false), agree.getCurrentTextColor());
        device.tap("privacy_check");
        assertEquals(context.getColor(R.color.white), agree.getCurrentTextColor());

        // Disagreeing reports "privacy: disagreed" and shows a toast but keeps the dialog open;
        // agreeing then closes it, stores consent and gives out the real MAC.
        device.tap("disagree_tv");
        assertEquals("您需要阅读并同意后才可以使用本应用", ShadowToast.getTextOfLatestToast());
        assertTrue(device.topDialog().isShowing());
        device.tap("agree_tv");
        assertEquals("privacy: disagreed;privacy: agreed;", calls.toString());
        assertTrue(PrivacyPolicyHelper.isUserAgreePolicy(context));
        assertNull(device.topDialog());
        assertEquals("11:22:33:44:55:66", HookUtils.getMacAddress(context));
    }

    @Test
    public void descriptionLinksAndBoldPartsSitOnTheirPhrases() {
        host.show(false);
        // The description is a Spanned with clickable spans on the agreement names and bold spans
        // on the permission phrases.
        Spanned text = (Spanned) ((TextView) device.find("description")).getText();
        String plain = text.toString();
        assertTrue(plain.startsWith("　　欢迎使用NorroVia Demo！"));
        NoLineClickableSpan[] links = text.getSpans(0, text.length(), NoLineClickableSpan.class);
        assertEquals(2, links.length);
        // The first link covers exactly 《用户协议》 and is drawn in dark_blue.
        assertEquals("《用户协议》", plain.substring(text.getSpanStart(links[0]), text.getSpanEnd(links[0])));
        assertEquals(context.getColor(R.color.dark_blue), links[0].getColor());
        StringBuilder bold = new StringBuilder();
        for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
            assertEquals(Typeface.BOLD, span.getStyle());
            bold.append(plain, text.getSpanStart(span), text.getSpanEnd(span)).append('|');
        }
        // The text under the bold spans, joined by '|', must be these four phrases in this order.
        assertEquals("设备信息权限|设备存储的读/写权限|设备的MAC信息|应用安装列表|", bold.toString());

        // Tapping a phrase opens its document URL in a WebView; the top-up agreement has no link
        // in the text and is opened through the helper.
        device.tap("《用户协议》");
        assertEquals("https://privacy-config.example/doc/user_agreement.html", web());
        device.tap("《隐私政策》");
        assertEquals("https://privacy-config.example/doc/privacy_policy.html", web());
        host.helper.jumpToTopUpAgreement();
        device.settle();
        assertEquals("https://privacy-config.example/doc/top_up_agreement.html", web());

        // Showing with true adds a third link, 《服务协议》, after the other two.
        host.show(true);
        text = (Spanned) ((TextView) device.find("description")).getText();
        links = text.getSpans(0, text.length(), NoLineClickableSpan.class);
        assertEquals(3, links.length);
        assertTrue(text.toString().contains("《用户协议》、《隐私政策》及《服务协议》"));
        device.tap("《服务协议》");
        assertEquals("https://privacy-config.example/doc/service_agreement.html", web());
    }

    @Test
    public void firstBuildStoresTheConfigAndLaterChecksFollowTheUpdateTimes() {
        host.show(false);
        // The first show stores the server's privacy and user agreement update times and its
        // offline flag.
        assertEquals(1764547200000L, SharedPrefHelper.getPrivacyUpdateTime(context));
        assertEquals(1764547200000L, SharedPrefHelper.getUserAgreementUpdateTime(context));
        assertFalse(PrivacyPolicyHelper.isOffline(context));
        device.tap("agree_tv");

        // A server time of 0, older than the stored one, leaves consent and the stored time as
        // they were.
        host.server.setPrivacyUpdateTime(0);
        host.check();
        assertTrue(PrivacyPolicyHelper.isUserAgreePolicy(context));
        assertEquals(1764547200000L, SharedPrefHelper.getPrivacyUpdateTime(context));

        // A newer time revokes consent and is stored, along with the server's offline flag.
        host.server.setPrivacyUpdateTime(1800000000000L);
        host.server.setOffline(true);
        host.check();
        assertFalse(PrivacyPolicyHelper.isUserAgreePolicy(context));
        assertEquals(1800000000000L, SharedPrefHelper.getPrivacyUpdateTime(context));
        assertTrue(PrivacyPolicyHelper.isOffline(context));
        // The offline dialog stays showing after back.
        PrivacyPolicyHelper.showOfflineDialog(context);
        device.settle();
        assertTrue(device.topDialog().isShowing());
        device.back();
        assertTrue(device.topDialog().isShowing());

        // the game screen is gone; the next screen shows the dialog on its own window
        device.game.pause().stop().destroy();
        // With the game activity destroyed, the dialog is shown on a newly built activity, which
        // becomes its owner.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyPolicyHelper.showOfflineDialog(next);
        assertSame(next, ShadowDialog.getLatestDialog().getOwnerActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void hasUpdateIsFalseOnTheFirstFetchThenFollowsThePolicyId() {
        host.show(false);
        // Clearing the stored id makes the next check a first fetch, which stores the server's id
        // but reports no update.
        StorageHelper.getInstance(context).putId("");
        assertFalse(host.hasUpdate());
        assertEquals("policy-2026-12", StorageHelper.getInstance(context).getId());
        assertFalse(host.hasUpdate());
        // A changed server id reports an update once and stores the new id, so the next check is
        // false again.
        host.server.setId("policy-2027-01");
        assertTrue(host.hasUpdate());
        assertFalse(host.hasUpdate());

        // With the server stopped, the check reports false instead of failing.
        host.server.stop();
        assertFalse(host.hasUpdate());
    }

    @Test
    public void clearCacheForgetsConsentConfigAndTimes() {
        host.show(false);
        device.tap("agree_tv");
        // clearCache forgets consent, empties the stored config and sets the update time to 0.
        PrivacyPolicyHelper.clearCache(context);
        assertFalse(PrivacyPolicyHelper.isUserAgreePolicy(context));
        assertEquals("", SharedPrefHelper.getHarborPrivacyConfig(context));
        assertEquals(0, SharedPrefHelper.getPrivacyUpdateTime(context));
    }
}
