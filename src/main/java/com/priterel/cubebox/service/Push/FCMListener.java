/*
 * Callback that FireBaseToken invokes after storing a refreshed device token.
 */
package com.priterel.cubebox.service.Push;

public interface FCMListener {
    void getFCMData();
}
