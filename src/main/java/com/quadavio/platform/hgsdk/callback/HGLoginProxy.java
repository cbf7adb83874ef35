/*
 * A single no-argument hook that an implementer supplies to route to the quick login page.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGLoginProxy {
    void routeToQuickLoginPage();
}
