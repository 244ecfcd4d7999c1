/*
 * Checks how MaxHelper maps mediation network names and ad formats to Network values and ad types,
 * and which codes ADs reports for them. It also checks the line item built from a loaded MaxAd.
 */
package cn.norrovia.module.notaurusx;

import static org.junit.Assert.assertEquals;

import cn.norrovia.module.notaurusx.common.ADs;
import cn.norrovia.module.notaurusx.common.Network;
import cn.norrovia.module.notaurusx.common.SecondaryLineItem;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaxHelperTest {

    /**
     * Chain: name to Network, then its network id, then the sdk code ADs reports for that id.
     */
    private static String code(String networkName) {
        return ADs.transSdkName(String.valueOf(MaxHelper.fromNetworkName(networkName).getNetworkId()));
    }

    @Test
    public void networkNamesMapToTheReportedSdkCodes() {
        assertEquals("4", code("AppLovin"));
        assertEquals("2", code("Google AdMob"));
        assertEquals("1", code("Google Ad Manager"));
        assertEquals("6", code("Unity Ads"));
        assertEquals("27", code("Mintegral"));
        assertEquals("49", code("Pangle"));
        assertEquals("65", code("APPLOVIN_EXCHANGE"));
        assertEquals("3", code("Facebook Bidding"));
        // Verve gets its own Network value yet reports "99", the same code as any unknown name.
        // Name matching is case-sensitive, so "applovin" is UNKNOWN.
        assertEquals(Network.VERVE, MaxHelper.fromNetworkName("Verve Group"));
        assertEquals("99", code("Verve Group"));
        assertEquals(Network.UNKNOWN, MaxHelper.fromNetworkName("applovin"));
        assertEquals("99", code("Somebody"));
    }

    @Test
    public void formatsMapToAdTypesAndTheirReportedCodes() {
        // MREC, interstitial, rewarded interstitial and native report 0 to 3; the unknown type
        // reports 4.
        assertEquals("0", ADs.transType(MaxHelper.getAdType(new MaxAd("u", MaxAdFormat.MREC))));
        assertEquals("1", ADs.transType(MaxHelper.getAdType(new MaxAd("u", MaxAdFormat.INTERSTITIAL))));
        assertEquals("2", ADs.transType(MaxHelper.getAdType(new MaxAd("u", MaxAdFormat.REWARDED_INTERSTITIAL))));
        assertEquals("3", ADs.transType(MaxHelper.getAdType(new MaxAd("u", MaxAdFormat.NATIVE))));
        assertEquals("4", ADs.transType(ADs.TYPE_UNKNOWN));
    }

    @Test
    public void lineItemTakesTheUnitIdAndRevenuePerThousand() {
        // The first argument is not checked below; only network, unit id and eCPM are asserted.
        SecondaryLineItem item = MaxHelper.generateSecondaryLineItem("t", new MaxAd("unit", MaxAdFormat.REWARDED));
        assertEquals(Network.APPLOVIN, item.getNetwork());
        assertEquals("unit", item.getAdUnitId());
        // eCPM is expected as revenue per thousand impressions, 12.0 for this rewarded test ad.
        assertEquals(12.0, item.geteCPM(), 1e-9);
    }
}
