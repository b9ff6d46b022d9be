package com.priterel.cubebox.obd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Joins received fragments into whole frames. Bytes in front of STX1 STX2 are dropped, a frame
 * with a wrong ETX is refused, and each whole frame goes to the listener on the thread that
 * pushed its last fragment; the listener checks its checksum (ComFrame.checkCRC) and asks again.
 */
public class ReceiveParser {

    private ReceiveListener listener;
    private final PacketCheck packetCheck = new PacketCheck();

    /**
     * Twice the largest frame fits a whole frame plus a following fragment. A larger push grows
     * the buffer.
     */
    private byte[] buf = new byte[PacketCheck.PACKET_MAX_SIZE * 2];
    private int bufLen = 0;
    private boolean running = false;

    public void setListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        bufLen = 0;
        running = true;
    }

    public synchronized void exit() {
        running = false;
        bufLen = 0;
    }

    public synchronized void clear() {
        bufLen = 0;
    }

    public void push(byte[] data, int len) {
        List<byte[]> packets = new ArrayList<>();
        synchronized (this) {
            // Data pushed before start or after exit is discarded.
            if (!running) return;
            if (bufLen + len > buf.length) {
                buf = Arrays.copyOf(buf, bufLen + len);
            }
            System.arraycopy(data, 0, buf, bufLen, len);
            bufLen += len;

            while (true) {
                int stx = packetCheck.findSTX(buf, bufLen, 0);
                if (stx < 0) {
                    // a trailing STX1 may be the start of a frame whose STX2 comes next
                    drop(bufLen > 0 && buf[bufLen - 1] == PacketCheck.STX1 ? bufLen - 1 : bufLen);
                    break;
                }
                // Any bytes in front of the frame start are discarded.
                drop(stx);

                // The header is not complete yet, so wait for more data.
                if (bufLen < PacketCheck.PACKET_MIN_SIZE) break;
                int ret = packetCheck.check(buf, bufLen);
                // wait for the rest; a LEN byte of 0x80 or more is past the maximum, a bad frame
                if (ret == PacketCheck.CHK_ERR_SHORT && buf[PacketCheck.IDX_LENGTH] >= 0) break;
                // A result this large is the frame length. Smaller values are error codes.
                if (ret >= PacketCheck.PACKET_MIN_SIZE) {
                    // The frame is copied out because drop shifts buf.
                    packets.add(Arrays.copyOf(buf, ret));
                    drop(ret);
                    continue;
                }
                // bad frame: skip its STX1 and look for the next one
                drop(1);
            }
        }

        // The listener field is read once, and frames go out after the lock is released. A slow
        // listener therefore does not hold up other push, clear or exit calls.
        ReceiveListener l = listener;
        if (l == null) return;
        for (byte[] pkt : packets) {
            l.onReceivedPacket(pkt, pkt.length);
        }
    }

    /**
     * count must be between 0 and bufLen. The remaining bytes move to the front.
     */
    private void drop(int count) {
        System.arraycopy(buf, count, buf, 0, bufLen - count);
        bufLen -= count;
    }
}
