package com.priterel.cubebox.obd;

/**
 * One protocol frame: STX1 STX2 LEN CMD payload checksum ETX, with LEN counting the payload only.
 * The checksum covers every byte before it, STX1 through the last payload byte.
 */
public class ComFrame {

    public byte _cmd;
    public byte[] _payload = new byte[0];
    public int _payloadSize = 0;

    private byte[] _buf;
    private final PacketCheck packetCheck = new PacketCheck();

    public void makeFrame(byte cmd, byte[] payload) {
        int size = payload == null ? 0 : payload.length;
        // The frame is the payload plus a fixed overhead. For a 3-byte payload, the checksum sits
        // at IDX_PAYLOAD + 3 and ETX right after it.
        _buf = new byte[PacketCheck.PACKET_MIN_SIZE + size];
        _buf[PacketCheck.IDX_STX1] = PacketCheck.STX1;
        _buf[PacketCheck.IDX_STX2] = PacketCheck.STX2;
        // LEN is a single byte that Parsing reads back unsigned, so it covers payloads of 0 to 255
        // bytes.
        _buf[PacketCheck.IDX_LENGTH] = (byte) size;
        _buf[PacketCheck.IDX_CMD] = cmd;
        if (size > 0) {
            System.arraycopy(payload, 0, _buf, PacketCheck.IDX_PAYLOAD, size);
        }
        // The checksum is written after the payload and covers every byte written so far. ETX
        // comes last.
        _buf[PacketCheck.IDX_PAYLOAD + size] = makeCheckSum(_buf, size);
        _buf[PacketCheck.IDX_PAYLOAD + size + 1] = PacketCheck.ETX;
        // Parsing fills _cmd and _payload from the frame just built, so a made frame reads the
        // same as a received one.
        Parsing(_buf);
    }

    public byte[] getBuf() {
        return _buf;
    }

    /**
     * Reads command and payload of a whole frame that starts at index 0.
     */
    public void Parsing(byte[] pkt) {
        _buf = pkt;
        _cmd = pkt[PacketCheck.IDX_CMD];
        // & 0xFF makes a LEN byte of 0x80 or more count as 128 to 255 rather than as a negative
        // number.
        _payloadSize = pkt[PacketCheck.IDX_LENGTH] & 0xFF;
        _payload = new byte[_payloadSize];
        System.arraycopy(pkt, PacketCheck.IDX_PAYLOAD, _payload, 0, _payloadSize);
    }

    /**
     * Compares the checksum byte of the last parsed frame with the one computed over its bytes.
     */
    public boolean checkCRC() {
        // Valid only after makeFrame or Parsing has set _buf.
        return _buf[PacketCheck.IDX_PAYLOAD + _payloadSize] == makeCheckSum(_buf, _payloadSize);
    }

    private byte makeCheckSum(byte[] buf, int payloadSize) {
        // makeCheckSum takes an inclusive end index: the last payload byte (or CMD when empty)
        return packetCheck.makeCheckSum(buf, PacketCheck.IDX_STX1, PacketCheck.IDX_PAYLOAD + payloadSize - 1);
    }
}
