// Stands in for the OBD cube device: a BLE peripheral named "CUBE" on Robolectric's Bluetooth shadows, speaking the cube's frame protocol and its bootloader.
package com.priterel.cubebox.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The cube advertises while nobody is linked to it, accepts a GATT connection, offers one service
 * with a notifying and a writable characteristic, and answers every frame the phone writes.
 * Frames are STX1 STX2 LEN CMD payload CHK ETX; replies are cut into 20-byte notifications.
 * After the reboot command 0xCF it drops the link and comes back as its bootloader. Link events
 * reach the phone on the cube's own radio thread, as GATT callbacks come on a binder thread.
 */
public class CubeDevice {
    private static final String ADDRESS = "C0:BE:00:00:00:01";
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int MTU = 20;

    // set by the caller
    public String serial = "CUBE000001";
    public short firmware = 110;
    /** The version the cube reports after a firmware image has been written. */
    public short firmwareAfterUpdate = 114;
    public final List<String> faults = new ArrayList<>();
    public final List<String> pending = new ArrayList<>();
    /** Live car values for the 0x30 stream and the live trip. */
    public int speed = 62, rpm = 2100, coolant = 88;
    public float battery = 12.4f;

    private static final String VIN = "KMHCT41BEHU000001";
    private static final int DRIVE_SECONDS = 360000, DRIVE_METERS = 12000000, ECO = 80, ABRUPT = 10, DETACHED = 1;

    // what the cube holds and saw
    public final Deque<byte[]> trips = new ConcurrentLinkedDeque<>();
    /** Every write of the phone, in order. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();
    public int naks = 0;

    private final Handler scanner = new Handler(Looper.getMainLooper());
    private HandlerThread radio;
    private Handler air;
    private final BluetoothDevice device;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback phone;
    private volatile BluetoothGattCharacteristic notify;
    private boolean on, bootloader, helloSent, streaming, breakNext;
    private int breakBlock = -1, tripNo = 1;
    private long ignition;

    public CubeDevice() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("CUBE");
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Powers the cube: it advertises every half second until a phone connects. */
    public void powerOn() {
        on = true;
        ignition = System.currentTimeMillis();
        radio = new HandlerThread("cube radio");
        radio.start();
        air = new Handler(radio.getLooper());
        scanner.post(advertise);
    }

    /** The cube goes to sleep: the link drops. */
    public void powerOff() {
        if (!on) return;
        on = false;
        streaming = false;
        air.post(this::drop);
        radio.quitSafely();
    }

    public boolean linked() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The ignition goes off: the cube tells the phone (0x25). */
    public void keyOff() {
        notifyFrame(0x25, new byte[0]);
    }

    /** The next frame the cube sends gets one payload byte damaged on the air. */
    public void damageNextFrame() {
        breakNext = true;
    }

    /** The firmware block with this number gets one byte damaged on its way to the cube. */
    public void damageBlock(int block) {
        breakBlock = block;
    }

    /** Stores a finished trip. */
    public void addTrip(Date start, int seconds, int meters) {
        trips.add(trip(start, seconds, meters, tripNo++));
    }

    /** A trip record: 52 bytes of summary and its 2-byte number. */
    private static byte[] trip(Date start, int seconds, int meters, int number) {
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        int avg = seconds == 0 ? 0 : (int) (meters * 3.6 / seconds);
        ByteBuffer b = ByteBuffer.allocate(54);
        b.putInt(DRIVE_METERS + meters).put(date(c));
        b.putShort((short) seconds).putInt(meters);
        b.put((byte) Math.min(255, avg + 30)).put((byte) avg).put((byte) 1).put((byte) 2);
        b.putShort((short) 10).putShort((short) 20).putShort((short) 60).putShort((short) 30).putShort((short) 40);
        b.putShort((short) (seconds / 2)).putShort((short) ECO).putShort((short) 5).putShort((short) ABRUPT);
        b.putShort((short) (seconds / 4)).putShort((short) (seconds / 4)).putShort((short) (seconds / 2));
        b.putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        b.putShort((short) number);
        return b.array();
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (!on) return;
            if (!linked()) {
                byte[] record = {2, 1, 6, 5, 9, 'C', 'U', 'B', 'E'};
                // Only scans started through the legacy LeScanCallback see this advertisement. A
                // phone that scans with BluetoothLeScanner gets nothing here, while a real
                // advertiser is seen by both kinds of scan.
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                    // Every sighting reports a fixed RSSI of -58, whereas a real radio reports a
                    // value that varies with distance.
                    scan.onLeScan(device, -58, record);
                }
            }
            scanner.postDelayed(this, 500);
        }
    };

    private final Runnable stream = new Runnable() {
        @Override
        public void run() {
            if (!streaming || !linked()) return;
            ByteBuffer b = ByteBuffer.allocate(11);
            // speed, rpm, coolant+40, fuel %, battery in 0.2 V, load, MAF, intake pressure, intake air+40
            b.put((byte) speed).putShort((short) rpm).put((byte) (coolant + 40)).put((byte) 55);
            b.put((byte) Math.round(battery * 5)).put((byte) 128).putShort((short) 21).put((byte) 98).put((byte) (31 + 40));
            notifyFrame(0x30, b.array());
            air.postDelayed(this, 1000);
        }
    };

    /** A phone opens a GATT link. */
    private synchronized void accept(BluetoothGatt newGatt) {
        if (!on) return;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        phone = shadow.getGattCallback();
        shadow.setGattCallback(new Link(phone));
        gatt = newGatt;
        helloSent = false;
        // a link takes a moment to come up
        air.postDelayed(() -> {
            if (gatt == newGatt && !shadowOf(newGatt).isClosed()) shadowOf(newGatt).notifyConnection(ADDRESS);
        }, 150);
    }

    private void drop() {
        if (linked()) shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    /** Passes the link's events on to the phone's callback and hands the cube what the phone writes. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Link(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            to.onDescriptorWrite(g, d, status);
            // notifications are on: the bootloader greets the phone
            if (bootloader && !helloSent) {
                helloSent = true;
                byte[] hello = new byte[14];
                hello[0] = 0x02;
                System.arraycopy("Sample Dev01".getBytes(), 0, hello, 1, 12);
                hello[13] = 0x03;
                notifyRaw(hello);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            to.onCharacteristicWrite(g, c, status);
            byte[] data = c.getValue() == null ? new byte[0] : c.getValue().clone();
            if (g == gatt) written(data);
        }
    }

    private synchronized void written(byte[] data) {
        received.add(data);
        if (bootloader) {
            loader(data);
            return;
        }
        // STX1 STX2 LEN CMD payload CHK ETX, CHK = ~(xor of all bytes before it)
        if (data.length < 6 || data[0] != (byte) 0xFF || data[1] != (byte) 0xAF) return;
        int len = data[2] & 0xFF;
        if (data.length != len + 6 || data[len + 5] != (byte) 0xFA || data[len + 4] != check(data, len + 4)) return;
        byte[] payload = Arrays.copyOfRange(data, 4, 4 + len);
        switch (data[3] & 0xFF) {
            case 0x10:
                notifyFrame(0x10, login(payload));
                break;
            case 0x20:
                notifyFrame(0x20, new byte[0]);
                break;
            case 0x30:
                streaming = !streaming;
                if (streaming) air.post(stream);
                break;
            case 0x81:
                // the drive since the ignition went on
                int seconds = (int) ((System.currentTimeMillis() - ignition) / 1000);
                notifyFrame(0x81, trip(new Date(ignition), seconds, (int) (seconds * speed / 3.6), tripNo));
                break;
            case 0x82:
                if (!trips.isEmpty()) notifyFrame(0x82, trips.getFirst());
                break;
            case 0x83:
                if (!trips.isEmpty()) trips.removeFirst();
                notifyFrame(0x83, new byte[]{0x21});
                break;
            case 0x71:
                notifyFrame(0x71, codes(faults));
                break;
            case 0x72:
                notifyFrame(0x72, codes(pending));
                break;
            case 0xCF:
                // reboot into the bootloader: the link drops and the cube advertises again
                bootloader = true;
                streaming = false;
                air.postDelayed(this::drop, 300);
                break;
            default:
                break;
        }
    }

    /** Bootloader: any answer to its greeting starts it; then SOH blocks of 12 bytes with CRC-16, and EOT. */
    private void loader(byte[] data) {
        if (data.length == 2 && data[0] == 0x04 && data[1] == 0x04) {
            // an empty image leaves the old firmware in place
            bootloader = false;
            if (image.size() > 0) firmware = firmwareAfterUpdate;
            notifyRaw(new byte[]{0x06});
        } else if (data.length == 17 && data[0] == 0x01) {
            int block = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
            if (block == breakBlock) {
                breakBlock = -1;
                data[5] ^= 0x10;
            }
            int crc = ((data[15] & 0xFF) << 8) | (data[16] & 0xFF);
            if (crc == crc16(data, 15)) {
                image.write(data, 3, 12);
                notifyRaw(new byte[]{0x06});
            } else {
                naks++;
                notifyRaw(new byte[]{0x15});
            }
        } else if (helloSent) {
            notifyRaw(new byte[]{0x06});
        }
    }

    private byte[] login(byte[] phoneDate) {
        ByteBuffer b = ByteBuffer.allocate(68);
        b.put(Arrays.copyOf(serial.getBytes(), 17)).put(Arrays.copyOf(VIN.getBytes(), 17));
        b.putShort(firmware).putInt(DRIVE_SECONDS).putInt(DRIVE_METERS).put((byte) DETACHED);
        b.putInt(trips.size()).put(phoneDate.length == 6 ? phoneDate : date(Calendar.getInstance()));
        b.putInt(0).putInt(ECO).putInt(ABRUPT).put((byte) 0);
        return b.array();
    }

    /** Count, then two bytes a code: P/B/C/U (as the phone reads them) in the top two bits, then four hex digits' worth. */
    private static byte[] codes(List<String> list) {
        byte[] out = new byte[1 + list.size() * 2];
        out[0] = (byte) list.size();
        for (int i = 0; i < list.size(); i++) {
            String code = list.get(i);
            int value = "PBCU".indexOf(code.charAt(0)) << 14 | Integer.parseInt(code.substring(1), 16);
            out[1 + i * 2] = (byte) (value >> 8);
            out[2 + i * 2] = (byte) value;
        }
        return out;
    }

    private static byte[] date(Calendar c) {
        return new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }

    private static byte check(byte[] f, int end) {
        byte x = 0;
        for (int i = 0; i < end; i++) x ^= f[i];
        return (byte) ~x;
    }

    /** CRC-16/XMODEM: polynomial 0x1021, start 0. */
    private static int crc16(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }

    private void notifyFrame(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xAF;
        f[2] = (byte) payload.length;
        f[3] = (byte) cmd;
        System.arraycopy(payload, 0, f, 4, payload.length);
        f[payload.length + 4] = check(f, payload.length + 4);
        f[payload.length + 5] = (byte) 0xFA;
        if (breakNext && payload.length > 0) {
            breakNext = false;
            f[4] ^= 0x01;
        }
        notifyRaw(f);
    }

    /** Sends bytes to the phone in notifications of at most 20 bytes, in order, on the radio thread. */
    private void notifyRaw(byte[] bytes) {
        final BluetoothGatt to = gatt;
        for (int i = 0; i < bytes.length; i += MTU) {
            final byte[] piece = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + MTU));
            air.post(() -> {
                // Notifications go out whether or not the phone has written the CCCD. A BLE
                // peripheral sends notifications only after the client has enabled them in that
                // descriptor.
                if (to == gatt && linked()) phone.onCharacteristicChanged(to, notify, piece);
            });
        }
    }
}
