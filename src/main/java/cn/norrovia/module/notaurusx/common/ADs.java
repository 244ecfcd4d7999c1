/*
 * Holds three numbering schemes for ad data as string constants: public ad type codes,
 * package-private ad type codes and SDK ids. Two lookups translate between them. transType turns a
 * public TYPE_* value into the matching AD_TYPE_* code, and transSdkName turns an AD_SDK_* id into
 * a separate reporting number. Both switch on string equality and fall back to a fixed code for
 * any value not listed, so unlisted input never throws unless it is null.
 */
package cn.norrovia.module.notaurusx.common;

public class ADs {

    /**
     * These package-private codes are what transType returns. The same digits appear in the public
     * TYPE_* group with other meanings, so the groups must not be mixed: "1" is interstitial here
     * but banner in TYPE_*.
     */
    static final String AD_TYPE_UNKNOWN = "4";
    static final String AD_TYPE_INTERSTITIAL = "1";
    static final String AD_TYPE_REWARD = "2";
    static final String AD_TYPE_BANNER = "0";
    static final String AD_TYPE_NATIVE = "3";
    static final String AD_TYPE_SPLASH = "5";
    static final String AD_TYPE_FEED_LIST = "6";

    /**
     * Public ad type codes passed into transType; MaxHelper.getAdType returns one of five of them.
     */
    public static final String TYPE_UNKNOWN = "0";
    public static final String TYPE_BANNER = "1";
    public static final String TYPE_INTERSTITIAL = "2";
    public static final String TYPE_NATIVE = "3";
    public static final String TYPE_REWARD = "4";
    public static final String TYPE_SPLASH = "7";
    public static final String TYPE_FEED_LIST = "8";

    /**
     * SDK ids numbered from 0 upward; they are the keys of transSdkName, not the numbers it
     * returns, e.g. AD_SDK_APPLOVIN is 3 here but 4 after translation.
     */
    public static final String AD_SDK_UNKNOWN = "0";
    public static final String AD_SDK_ADCOLONY = "1";
    public static final String AD_SDK_ADMOB = "2";
    public static final String AD_SDK_APPLOVIN = "3";
    public static final String AD_SDK_CHARTBOOST = "4";
    public static final String AD_SDK_FACEBOOK = "5";
    public static final String AD_SDK_IRON_SOURCE = "6";
    public static final String AD_SDK_MOPUB = "7";
    public static final String AD_SDK_UNITY = "8";
    public static final String AD_SDK_DSPMOB = "9";
    public static final String AD_SDK_FYBER = "10";
    public static final String AD_SDK_INMOBI = "11";
    public static final String AD_SDK_VUNGLE = "12";
    public static final String AD_SDK_DFP = "13";
    public static final String AD_SDK_CREATIVE = "14";
    public static final String AD_SDK_DAP = "15";
    public static final String AD_SDK_BAIDU = "16";
    public static final String AD_SDK_DISPLAYIO = "17";
    public static final String AD_SDK_TOUTIAO = "18";
    public static final String AD_SDK_GDT = "19";
    public static final String AD_SDK_AMAZON = "20";
    public static final String AD_SDK_FLURRY = "21";
    public static final String AD_SDK_TAPJOY = "22";
    public static final String AD_SDK_360 = "23";
    public static final String AD_SDK_XIAOMI = "24";
    public static final String AD_SDK_4399 = "25";
    public static final String AD_SDK_OPPO = "26";
    public static final String AD_SDK_VIVO = "27";
    public static final String AD_SDK_MOBVISTA = "28";
    public static final String AD_SDK_NEND = "29";
    public static final String AD_SDK_ADGENERATION = "30";
    public static final String AD_SDK_MAIO = "31";
    public static final String AD_SDK_ALI_GAMES = "32";
    public static final String AD_SDK_CRITEO = "33";
    public static final String AD_SDK_ZHONGHUI_ADS = "34";
    public static final String AD_SDK_TMS = "35";
    public static final String AD_SDK_FIVE = "36";
    public static final String AD_SDK_KUAI_SHOU = "37";
    public static final String AD_SDK_IMOBILE = "38";
    public static final String AD_SDK_PANGLE = "39";
    public static final String AD_SDK_SIGMOB = "40";
    public static final String AD_SDK_PREBID = "41";
    public static final String AD_SDK_OUPENG = "42";
    public static final String AD_SDK_APPNEXUS = "43";
    public static final String AD_SDK_IFLY = "44";
    public static final String AD_SDK_TUIA = "45";
    public static final String AD_SDK_YOUDAO = "46";
    public static final String AD_SDK_APPLOVIN_MAX = "47";
    public static final String AD_SDK_MOBRAIN = "48";
    public static final String AD_SDK_ALIBC = "49";
    public static final String AD_SDK_QTT = "50";
    public static final String AD_SDK_LINKAI = "51";
    public static final String AD_SDK_JAD = "52";
    public static final String AD_SDK_YKY = "53";
    public static final String AD_SDK_TopOn = "54";
    public static final String AD_SDK_MeiShu = "55";
    public static final String AD_SDK_TradPlus = "56";
    /**
     * Package-private, so outside this package it is reachable only through transSdkName; it
     * translates to 65.
     */
    static final String AD_SDK_AppLovin_Exchange = "57";

    /**
     * Maps a public type to the reporting code: banner 1 becomes 0, interstitial 2 becomes 1,
     * reward 4 becomes 2, and native 3 stays 3. Unknown 0 and any unlisted string both give 4, so
     * the two cannot be told apart after translation.
     */
    public static String transType(String adType) {
        switch (adType) {
            case TYPE_UNKNOWN:
                return AD_TYPE_UNKNOWN;
            case TYPE_BANNER:
                return AD_TYPE_BANNER;
            case TYPE_INTERSTITIAL:
                return AD_TYPE_INTERSTITIAL;
            case TYPE_NATIVE:
                return AD_TYPE_NATIVE;
            case TYPE_REWARD:
                return AD_TYPE_REWARD;
            case TYPE_SPLASH:
                return AD_TYPE_SPLASH;
            case TYPE_FEED_LIST:
                return AD_TYPE_FEED_LIST;
            // Also covers the empty string; only null fails, because a string switch throws
            // NullPointerException on it.
            default:
                return AD_TYPE_UNKNOWN;
        }
    }

    /**
     * Translates an AD_SDK_* id into the reporting number through its case list. For example MAX,
     * 47, becomes 5 and Facebook, 5, becomes 3, so one number can appear on both sides with
     * different meanings. No two cases return the same number.
     */
    public static String transSdkName(String adSdkName) {
        switch (adSdkName) {
            // Case order does not matter here, since Java matches string cases by equality, not in
            // sequence.
            case AD_SDK_APPLOVIN:
                return "4";
            case AD_SDK_IRON_SOURCE:
                return "8";
            case AD_SDK_MOPUB:
                return "0";
            case AD_SDK_UNITY:
                return "6";
            case AD_SDK_ADCOLONY:
                return "9";
            case AD_SDK_ADMOB:
                return "2";
            case AD_SDK_CHARTBOOST:
                return "10";
            case AD_SDK_FYBER:
                return "18";
            case AD_SDK_INMOBI:
                return "17";
            case AD_SDK_DFP:
                return "1";
            case AD_SDK_MAIO:
                return "39";
            case AD_SDK_NEND:
                return "36";
            case AD_SDK_PANGLE:
                return "49";
            case AD_SDK_TOUTIAO:
                return "19";
            case AD_SDK_TAPJOY:
                return "35";
            case AD_SDK_VUNGLE:
                return "11";
            // MAX is the only SDK NoTaurusXHelper reports under sdk_name, so this case sets that
            // field for every w_ad_imp event.
            case AD_SDK_APPLOVIN_MAX:
                return "5";
            case AD_SDK_IMOBILE:
                return "51";
            case AD_SDK_FACEBOOK:
                return "3";
            case AD_SDK_CRITEO:
                return "44";
            case AD_SDK_ZHONGHUI_ADS:
                return "45";
            case AD_SDK_MOBVISTA:
                return "27";
            case AD_SDK_ADGENERATION:
                return "38";
            case AD_SDK_APPNEXUS:
                return "55";
            case AD_SDK_OPPO:
                return "28";
            case AD_SDK_VIVO:
                return "29";
            case AD_SDK_XIAOMI:
                return "30";
            case AD_SDK_IFLY:
                return "56";
            case AD_SDK_TUIA:
                return "42";
            case AD_SDK_YOUDAO:
                return "57";
            case AD_SDK_SIGMOB:
                return "52";
            case AD_SDK_OUPENG:
                return "54";
            case AD_SDK_DSPMOB:
                return "22";
            case AD_SDK_CREATIVE:
                return "31";
            case AD_SDK_DAP:
                return "32";
            case AD_SDK_BAIDU:
                return "26";
            case AD_SDK_DISPLAYIO:
                return "12";
            case AD_SDK_GDT:
                return "20";
            case AD_SDK_AMAZON:
                return "33";
            case AD_SDK_FLURRY:
                return "34";
            case AD_SDK_360:
                return "24";
            case AD_SDK_4399:
                return "25";
            case AD_SDK_ALI_GAMES:
                return "40";
            case AD_SDK_TMS:
                return "46";
            case AD_SDK_FIVE:
                return "47";
            case AD_SDK_KUAI_SHOU:
                return "48";
            case AD_SDK_PREBID:
                return "53";
            case AD_SDK_MOBRAIN:
                return "37";
            case AD_SDK_ALIBC:
                return "58";
            case AD_SDK_QTT:
                return "59";
            case AD_SDK_LINKAI:
                return "60";
            case AD_SDK_JAD:
                return "61";
            case AD_SDK_YKY:
                return "50";
            case AD_SDK_TopOn:
                return "62";
            case AD_SDK_MeiShu:
                return "64";
            case AD_SDK_TradPlus:
                return "63";
            case AD_SDK_AppLovin_Exchange:
                return "65";

            // Reached for AD_SDK_UNKNOWN, for any id outside 0 to 57, and for network ids from
            // MaxHelper that match no case.
            default:
                return "99";
        }
    }
}
