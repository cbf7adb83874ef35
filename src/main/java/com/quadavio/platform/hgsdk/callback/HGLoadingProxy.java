/*
 * Two no-argument hooks, show and dismiss, which an implementer supplies for a loading view.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGLoadingProxy {
    void show();

    void dismiss();
}
