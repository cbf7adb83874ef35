/*
 * Stand-in of the SKLand SDK's API (the other half is the SKLand app, which can't run here).
 */
package com.quadavio.sklandsdk;

public interface ISKLandAPI {
    boolean isSKLandInstalled();

    void redirectToSKLandDownloadPage();

    void shareImageToSKLand(String uri);
}
