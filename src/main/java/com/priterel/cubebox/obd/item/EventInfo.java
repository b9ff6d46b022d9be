/*
 * Decodes a four-byte warning record: a battery-low flag with the voltage, and a coolant-overheat
 * flag with the temperature.
 */
package com.priterel.cubebox.obd.item;

import com.priterel.cubebox.obd.PacketCheck;

public class EventInfo {
    private final String TAG = "EventInfo";

    private static final int EVENT_INFO_SIZE = 4;
    public boolean set(byte[] packetData, int startOffset, int length)
    {
        if( length < EVENT_INFO_SIZE ) {
            return false;
        }

        MyByteBuffer byteBuffer = MyByteBuffer.wrap(packetData);
        byteBuffer.order(PacketCheck.byteOrder);
        byteBuffer.position(startOffset);

        // Flags are kept as raw bytes, and the getters treat only the value 1 as set, so any other
        // byte reads as false.
        batteryLow = byteBuffer.get();
        // Voltage is in raw units of 0.2 V; coolant below uses a 40-degree offset, so raw 130
        // gives 90.
        batteryVoltage = byteBuffer.getByteToInt() / 5.0f;
        coolantHigh = byteBuffer.get();
        coolantTemp = byteBuffer.getByteToInt() - 40;

        return true;
    }

    public boolean getBatteryLow(){ return batteryLow == 1; }
    public float getBatteryVoltage(){ return batteryVoltage; }
    public boolean getCoolantHigh(){  return coolantHigh == 1; }
    public int getCoolantTemp(){ return coolantTemp; }

    public String toString()
    {
        return "배터리 저전압 경고: " + getBatteryLow() + "\r\n"
                + "베터리 전압: " + getBatteryVoltage() + "\r\n"
                + "냉각수 과열 경고: " + getCoolantHigh() + "\r\n"
                + "냉각수 온도: " + getCoolantTemp() + "\r\n";
    }

    byte batteryLow;
    float batteryVoltage;
    byte coolantHigh;
    int coolantTemp;
}
