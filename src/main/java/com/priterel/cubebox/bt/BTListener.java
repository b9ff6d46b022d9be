package com.priterel.cubebox.bt;

import com.priterel.cubebox.web.CmdEnum;

public interface BTListener {
    /**
     * May be called off the main thread. CubeBoxAddActivity moves to its UI thread with
     * runOnUiThread before touching views.
     */
    void onBTState(EnumBTState state);

    /**
     * Bytes read from the device.
     */
    void onReceive(byte[] data);

    /**
     * Bytes notified by the device.
     */
    void onChanged(byte[] data);

    void onUploadServer(CmdEnum cmd, boolean isSuccess);
}
