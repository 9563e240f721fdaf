// Stand-in for the ad network's SDK image, not the vendor's code.
package com.bytedance.sdk.openadsdk;

/**
 * An image by its url.
 */
public class TTImage {
    private final String imageUrl;

    public TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
