/*
 * Stand-in of the Douyin open SDK's image content (the other half is the Douyin app, which can't
 * run here).
 */
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject {
    public ArrayList<String> mImagePaths;
}
