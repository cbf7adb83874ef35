/*
 * Stand-in of the Bilibili share SDK's media request (the other half is the Bilibili app, which
 * can't run here).
 */
package com.bilibili.bplus.followingshare.api.entity;

public class MediaRequest {
    public final String[] localImages;

    private MediaRequest(String[] localImages) {
        this.localImages = localImages;
    }

    public static class Builder {
        private String[] localImages;

        public Builder setLocalImages(String[] images) {
            localImages = images;
            return this;
        }

        public MediaRequest build() {
            return new MediaRequest(localImages);
        }
    }
}
