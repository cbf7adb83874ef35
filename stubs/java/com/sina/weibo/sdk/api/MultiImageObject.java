/*
 * Stand-in of the Weibo SDK's image list (the other half is the Weibo app, which can't run here).
 */
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;
}
