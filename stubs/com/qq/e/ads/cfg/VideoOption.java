// Stand-in for the ad network's SDK video options, not the vendor's code.
package com.qq.e.ads.cfg;

/**
 * How a native ad's video plays; made by its Builder. The stand-in plays no video, so it keeps
 * none of the choices.
 */
public class VideoOption {

    public static class Builder {

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public Builder setNeedProgressBar(boolean need) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
