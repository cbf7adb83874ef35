package com.quadavio.platform.sharesdk.contacts;

/**
 * What is shared: the image path, and the share id of the panel icon that was clicked.
 */
public class HGShareData {
    private String imgPath;
    private int shareCode;

    public HGShareData setImgPath(String imgPath) {
        this.imgPath = imgPath;
        return this;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setShareCode(int shareCode) {
        this.shareCode = shareCode;
    }

    public int getShareCode() {
        return shareCode;
    }
}
