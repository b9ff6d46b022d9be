package com.priterel.cubebox.obd;

public interface FWUpdateListener
{
    void onFWUpdateState( EnumFWUPDATEState state );
    /**
     * Reports send progress as position out of totalCount.
     */
    void onFWFileSend( int position, int totalCount );

    enum EnumFWUPDATEState
    {
        none, start, fw_sending, end, fail
    }
}
