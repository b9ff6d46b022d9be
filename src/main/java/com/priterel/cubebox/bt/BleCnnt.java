package com.priterel.cubebox.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;

/**
 * GATT link to the device. Reports each step of the connection to its listener as an EnumBTState
 * and hands on the bytes the device notifies (onChanged) or that are read from it (onReceive).
 */
public class BleCnnt {

    // Client Characteristic Configuration descriptor, written to turn notifications on
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BTListener listener;
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic writeCharacteristic;

    public boolean initialize(BTListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Without the Bluetooth system service, initialize fails. bluetoothAdapter then stays
        // null, and connect refuses.
        if (manager == null) return false;
        bluetoothAdapter = manager.getAdapter();
        return bluetoothAdapter != null;
    }

    /**
     * Starts a new GATT connection; gatt_connected, then services_discovered, follow through the
     * listener.
     */
    public boolean connect(String address) {
        // An invalid address is refused before any state is reported.
        if (bluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) return false;
        // Only one GATT link is kept. The previous one is closed first, which also stops its
        // callbacks.
        close();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        listener.onBTState(EnumBTState.gatt_connecting);
        // autoConnect false makes a direct attempt rather than waiting in the background for the
        // device.
        bluetoothGatt = device.connectGatt(context, false, gattCallback);
        // null means no attempt started, although gatt_connecting has already been reported.
        return bluetoothGatt != null;
    }

    /**
     * Picks the first service with a notifying characteristic (or the one named by
     * BTManager.UUID_NOTIFY), turns its notifications on and keeps its writable characteristic
     * (or BTManager.UUID_WRITE) for sendData.
     */
    public boolean setGattServices() {
        if (bluetoothGatt == null) return false;
        BluetoothGattCharacteristic notifyCharacteristic = null;
        // Cleared first, so a failed lookup leaves no old characteristic for sendData.
        writeCharacteristic = null;
        for (BluetoothGattService service : bluetoothGatt.getServices()) {
            notifyCharacteristic = findCharacteristic(service, BTManager.UUID_NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            // The write characteristic is looked for only in the same service as the notifying
            // one.
            if (notifyCharacteristic != null) {
                writeCharacteristic = findCharacteristic(service, BTManager.UUID_WRITE,
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
                break;
            }
        }
        if (notifyCharacteristic == null || writeCharacteristic == null) return false;

        // This only registers locally. The device sends notifications only after the CCCD write
        // below.
        if (!bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true)) return false;
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CCCD);
        if (descriptor == null) return false;
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // true only means the descriptor write was started, not that the device accepted it.
        return bluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * The characteristic named by uuid, or when uuid is empty the first one with any of the given
     * properties.
     */
    private BluetoothGattCharacteristic findCharacteristic(BluetoothGattService service, String uuid, int properties) {
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            // The UUID comparison ignores case. An empty uuid selects by properties instead.
            if (uuid.isEmpty() ? (characteristic.getProperties() & properties) != 0
                    : characteristic.getUuid().toString().equalsIgnoreCase(uuid)) {
                return characteristic;
            }
        }
        return null;
    }

    public boolean sendData(byte[] data) {
        if (bluetoothGatt == null || writeCharacteristic == null) return false;
        writeCharacteristic.setValue(data);
        // Android runs one GATT operation at a time, so this returns false while another one is
        // still pending.
        return bluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    public void disconnect() {
        // This keeps the gatt object. The disconnected state follows through the callback, and
        // only close releases it.
        if (bluetoothGatt != null) bluetoothGatt.disconnect();
    }

    public void close() {
        if (bluetoothGatt == null) return;
        bluetoothGatt.close();
        bluetoothGatt = null;
        writeCharacteristic = null;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                listener.onBTState(EnumBTState.gatt_connected);
                // Services must be discovered before setGattServices can find any characteristic.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A failed connection attempt also ends here, so disconnected covers both a lost
                // link and a link that never came up.
                listener.onBTState(EnumBTState.disconnected);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery reports nothing, so the link stays up without
            // services_discovered.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                listener.onBTState(EnumBTState.services_discovered);
            }
        }

        // Android 13 and later call this form; older versions call the one below.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            listener.onChanged(value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            listener.onChanged(characteristic.getValue());
        }
    };
}
