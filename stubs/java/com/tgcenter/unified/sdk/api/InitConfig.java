// Stand-in for the TGCenter SDK (publisher's unified services, not available here).
package com.tgcenter.unified.sdk.api;

public class InitConfig {
    private final boolean debugMode;

    private InitConfig(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "debugMode=" + debugMode;
    }

    public static class Builder {
        private boolean debugMode;

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(debugMode);
        }
    }
}
