/*
 * Stand-in of the WeChat open SDK's image object (the other half is the WeChat app, which can't
 * run here): a local path or a content URI the WeChat app may read.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
