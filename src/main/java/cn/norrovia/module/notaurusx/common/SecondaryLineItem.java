/*
 * Carries the network, ad unit id and eCPM of one mediated ad; an item can be created only by
 * calling newBuilder, then the setters, then build.
 */
package cn.norrovia.module.notaurusx.common;

public class SecondaryLineItem {
    /**
     * The item keeps the builder itself, not a copy, and every getter reads it, so setting a value
     * on the builder after build changes items already built from it.
     */
    private Builder mBuilder;

    private SecondaryLineItem(Builder builder) {
        mBuilder = builder;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Network getNetwork() {
        return mBuilder.mNetwork;
    }

    public String getAdUnitId() {
        return mBuilder.mAdUnitId;
    }

    public double geteCPM() {
        return mBuilder.meCPM;
    }

    @Override
    public String toString() {
        return "SecondaryLineItem{" +
                "mNetwork=" + getNetwork() +
                ", mAdUnitId=" + getAdUnitId() +
                ", meCPM=" + geteCPM() +
                '}';
    }

    public static class Builder {
        private Network mNetwork;
        private String mAdUnitId;
        /**
         * Unset fields stay null, or 0.0 for the eCPM.
         */
        private double meCPM;

        private Builder() {
        }

        public Builder setNetwork(Network network) {
            mNetwork = network;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            mAdUnitId = adUnitId;
            return this;
        }

        public Builder seteCPM(double eCPM) {
            meCPM = eCPM;
            return this;
        }

        public SecondaryLineItem build() {
            return new SecondaryLineItem(this);
        }
    }
}
