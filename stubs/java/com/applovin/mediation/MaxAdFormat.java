// Stand-in for the AppLovin MAX SDK (ad service, not available here).
package com.applovin.mediation;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 0.001);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", 0.001);
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER", 0.001);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0.006);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0.012);
    public static final MaxAdFormat REWARDED_INTERSTITIAL = new MaxAdFormat("REWARDED_INTER", 0.01);
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE", 0.002);

    private final String label;
    /** what one impression of this format pays here, in USD */
    final double revenue;

    private MaxAdFormat(String label, double revenue) {
        this.label = label;
        this.revenue = revenue;
    }

    public String getLabel() {
        return label;
    }
}
