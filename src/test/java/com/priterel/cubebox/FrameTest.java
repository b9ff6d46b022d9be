/*
 * Checks that a frame built by ComFrame survives a pass through ReceiveParser. The frame gets
 * three noise bytes in front and is fed to the parser in four-byte chunks. The single packet that
 * the parser reports is parsed back with ComFrame, and its CRC, command and payload must match
 * what was sent. The listener set in parser() adds each reported packet to received, which the
 * test method reads.
 */
package com.priterel.cubebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priterel.cubebox.obd.ComFrame;
import com.priterel.cubebox.obd.ReceiveParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FrameTest {
    private final List<byte[]> received = new ArrayList<>();

    private ReceiveParser parser() {
        ReceiveParser parser = new ReceiveParser();
        // Only the len bytes the parser reports are kept for each packet.
        parser.setListener((pkt, len) -> received.add(Arrays.copyOf(pkt, len)));
        parser.start();
        return parser;
    }

    @Test
    public void fragmentsWithNoiseInFrontComeBackAsTheSameCommandAndPayload() {
        ComFrame sent = new ComFrame();
        byte[] payload = {1, (byte) 0xFF, (byte) 0xAF, 4, 5, 6, 7};
        sent.makeFrame((byte) 0x82, payload);
        byte[] frame = sent.getBuf();
        byte[] stream = new byte[frame.length + 3];
        stream[0] = 0x11;
        stream[1] = (byte) 0xFF;
        stream[2] = 0x22;
        System.arraycopy(frame, 0, stream, 3, frame.length);

        ReceiveParser parser = parser();
        for (int i = 0; i < stream.length; i += 4) {
            // The last chunk can be shorter than four bytes, so min(4, stream.length - i) passes
            // only the bytes that remain.
            parser.push(Arrays.copyOfRange(stream, i, Math.min(stream.length, i + 4)), Math.min(4, stream.length - i));
        }

        assertEquals(1, received.size());
        ComFrame got = new ComFrame();
        got.Parsing(received.get(0));
        assertTrue(got.checkCRC());
        assertEquals((byte) 0x82, got._cmd);
        assertArrayEquals(payload, got._payload);
    }
}
