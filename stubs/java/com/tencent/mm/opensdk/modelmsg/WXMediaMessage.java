/*
 * Stand-in of the WeChat open SDK's media message (the other half is the WeChat app, which can't
 * run here), with the members the share code calls.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public byte[] thumbData;
}
