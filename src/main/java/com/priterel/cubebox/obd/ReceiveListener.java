/*
 * Callback interface that takes a packet byte array and a length.
 */
package com.priterel.cubebox.obd;

public interface ReceiveListener
{
    void onReceivedPacket(byte[] pkt, int nLen);
}
