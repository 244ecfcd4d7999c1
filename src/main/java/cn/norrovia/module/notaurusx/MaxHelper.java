/*
 * Converts ad data reported by the AppLovin MAX SDK into this module's own types.
 * generateSecondaryLineItem resolves the serving network by name through fromNetworkName, picks an
 * ad unit id, scales revenue into an eCPM and packs them into a SecondaryLineItem. getAdType folds
 * the MAX ad format into one of the ADs type codes. Both are static helpers with no shared state.
 */
package cn.norrovia.module.notaurusx;

import android.util.Log;

import cn.norrovia.module.notaurusx.common.ADs;
import cn.norrovia.module.notaurusx.common.Network;
import cn.norrovia.module.notaurusx.common.SecondaryLineItem;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

public class MaxHelper {

    public static SecondaryLineItem generateSecondaryLineItem(String tag, MaxAd maxAd) {
        Network network = fromNetworkName(maxAd.getNetworkName());

        // For the two AppLovin networks the MAX ad unit id is kept; any other network reports its
        // own placement id instead.
        String adUnitId = network == Network.APPLOVIN_EXCHANGE || network == Network.APPLOVIN
                ? maxAd.getAdUnitId()
                : maxAd.getNetworkPlacement();
        // Revenue is multiplied by 1000 for a per-thousand rate, so 0.002 gives 2.0; zero or
        // negative revenue gives 0.
        double eCPM = maxAd.getRevenue() > 0 ? maxAd.getRevenue() * 1000 : 0;
        SecondaryLineItem lineItem = SecondaryLineItem.newBuilder()
                .setNetwork(network)
                .setAdUnitId(adUnitId)
                .seteCPM(eCPM)
                .build();

        Log.d(tag, "generateSecondaryLineItem: " + lineItem);
        return lineItem;
    }

    /**
     * Exact names are matched first, case-sensitively; anything else falls to a lowercase
     * substring check, so a name containing facebook or verve in any case maps to those networks,
     * and all others give UNKNOWN. The name must not be null, since a switch on a null String
     * throws NullPointerException.
     */
    public static Network fromNetworkName(String networkName) {
        switch (networkName) {
            case "AppLovin":
                return Network.APPLOVIN;
            case "IronSource":
                return Network.IRON_SOURCE;
            case "MoPub":
                return Network.MOPUB;
            case "Unity Ads":
                return Network.UNITY;
            case "AdColony":
                return Network.ADCOLONY;
            case "Google AdMob":
                return Network.ADMOB;
            case "Chartboost":
                return Network.CHARTBOOST;
            case "Fyber":
                return Network.FYBER;
            case "InMobi":
                return Network.INMOBI;
            case "Google Ad Manager":
                return Network.DFP;
            case "Mintegral":
                return Network.MINTEGRAL;
            case "Nend":
                return Network.NEND;
            case "Pangle":
                return Network.PANGLE;
            case "Maio":
                return Network.MAIO;
            case "Tapjoy":
                return Network.TAPJOY;
            case "Vungle":
                return Network.VUNGLE;
            case "APPLOVIN_EXCHANGE":
                return Network.APPLOVIN_EXCHANGE;
        }
        if (networkName.toLowerCase().contains("facebook")) {
            return Network.FACEBOOK;
        }
        if (networkName.toLowerCase().contains("verve")) {
            return Network.VERVE;
        }
        return Network.UNKNOWN;
    }

    public static String getAdType(MaxAd ad) {
        String label = ad.getFormat().getLabel();
        // Banner, MREC and leader formats all count as banner, and rewarded interstitial counts as
        // reward.
        if (MaxAdFormat.BANNER.getLabel().equals(label) || MaxAdFormat.MREC.getLabel().equals(label) || MaxAdFormat.LEADER.getLabel().equals(label)) {
            return ADs.TYPE_BANNER;
        } else if (label.equals(MaxAdFormat.INTERSTITIAL.getLabel())) {
            return ADs.TYPE_INTERSTITIAL;
        } else if (MaxAdFormat.NATIVE.getLabel().equals(label)) {
            return ADs.TYPE_NATIVE;
        } else if (MaxAdFormat.REWARDED.getLabel().equals(label) || MaxAdFormat.REWARDED_INTERSTITIAL.getLabel().equals(label)) {
            return ADs.TYPE_REWARD;
        } else {
            return ADs.TYPE_UNKNOWN;
        }
    }
}
