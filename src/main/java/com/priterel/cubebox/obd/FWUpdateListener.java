package com.priterel.cubebox.obd;

public interface FWUpdateListener
{
    void onFWUpdateState( EnumFWUPDATEState state );
    /**
     * Reports send progress as position out of totalCount. The interface enforces no range on
     * either value.
     */
    void onFWFileSend( int position, int totalCount );

    enum EnumFWUPDATEState
    {
        none, start, fw_sending, end, fail
    }
}
