/*
 * Holds one snapshot of live engine readings, filled either from a binary packet by set or from a
 * comma-separated line by setTextData. set decodes fixed-width fields in a fixed order and
 * converts the raw bytes to engineering values. toString renders the stored values as labelled
 * lines, and toValueString renders them as a separator-joined row. With a comma separator,
 * toValueString writes the nine fields in the order setTextData reads them back.
 */
package com.priterel.cubebox.obd.item;

import com.priterel.cubebox.obd.PacketCheck;

public class CarInfo {
    private final String TAG = "CarInfo";

    /**
     * Sum of the field widths read by set: 1+2+1+1+1+1+2+1+1 = 11 bytes.
     */
    private static final int CAR_INFO_SIZE = 11;
    public boolean set(byte[] packetData, int startOffset, int length)
    {
        // On a short record nothing is decoded and the previous values stay in place.
        if( length < CAR_INFO_SIZE ) {
            return false;
        }

        MyByteBuffer byteBuffer = MyByteBuffer.wrap(packetData);
        // RPM and MAF are two-byte fields read in PacketCheck.byteOrder, so the order must be set
        // before any read.
        byteBuffer.order(PacketCheck.byteOrder);

        byteBuffer.position(startOffset);

        vehicleSpeed = byteBuffer.getByteToInt();
        engineRPM = byteBuffer.getShortToInt();
        // The raw byte carries a 40-degree offset: 0x5A (90) decodes to 50, and raw 0 decodes to
        // -40.
        engineCoolantTemp = byteBuffer.getByteToInt() - 40;
        fuelTankLevel = byteBuffer.getByteToInt();
        // One raw unit is 0.2 V, so raw 60 gives 12.0.
        batteryVoltage = byteBuffer.getByteToInt() / 5.0f;
        engineLoad = byteBuffer.getByteToInt();

        MAF = byteBuffer.getShortToInt();
        IntakePressure = byteBuffer.getByteToInt();
        intakeAirTemp = byteBuffer.getByteToInt() - 40;

        return true;
    }

    public int getVehicleSpeed(){  return vehicleSpeed; }
    public int getEngineRPM(){ return engineRPM; }
    public int getEngineCoolantTemp(){  return engineCoolantTemp; }
    public int getFuelTankLevel(){ return fuelTankLevel;}
    public float getBatteryVoltage(){ return batteryVoltage; }
    public int getEngineLoad(){ return engineLoad; }
    /**
     * Scales the raw 0–255 load to a percent with integer division: raw 128 gives 12800/255 = 50.
     */
    public int getEngineLoadToPercent(){ return (engineLoad > 0) ? engineLoad * 100 / 255 : 0 ; }

    public int getMAF(){ return MAF; }
    public int getIntakePressure(){ return IntakePressure;}
    public int getIntakeAirTemp(){ return intakeAirTemp;}

    public String toString()
    {
        String newline = "\r\n";
        return toString(newline);
    }
    public String toString( String newline ){
        return "Vehicle Speed: " + getVehicleSpeed() + newline +
                "Engine RPM: " + getEngineRPM()+ newline +
                "Engine Coolant Temp: " + getEngineCoolantTemp() + newline +
                "Fuel Tank Level: " + getFuelTankLevel() + newline +
                "Battery Voltage: " + getBatteryVoltage() + newline +
                "Engine Load: " + getEngineLoad() + newline +

                "MAF: " + getMAF() + newline +
                "Intake manifold absolute pressure: " + getIntakePressure() + newline +
                "Intake air Temperature: " + getIntakeAirTemp() + newline;
    }
    /**
     * Ends with a separator after the last value. With "," String.split drops that trailing empty
     * field, so setTextData can read the row back.
     */
    public String toValueString( String separator ){
        return
                getVehicleSpeed() + separator +
                getEngineRPM()+ separator +
                getEngineCoolantTemp() + separator +
                getFuelTankLevel() + separator +
                getBatteryVoltage() + separator +
                getEngineLoad() + separator +

                getMAF() + separator +
                getIntakePressure() + separator +
                getIntakeAirTemp() + separator;
    }

    /**
     * Expects at least nine comma-separated fields in toValueString order. A field that fails to
     * parse becomes 0, and the remaining fields are still read.
     */
    public void setTextData( String str ){
        String[] strings = str.split(",");
        vehicleSpeed = StringToInt(strings[0]);
        engineRPM = StringToInt(strings[1]);
        engineCoolantTemp = StringToInt(strings[2]);
        fuelTankLevel = StringToInt(strings[3]);
        batteryVoltage = StringToFloat(strings[4]);
        engineLoad = StringToInt(strings[5]);
        MAF = StringToInt(strings[6]);
        IntakePressure = StringToInt(strings[7]);
        intakeAirTemp = StringToInt(strings[8]);
    }

    private int StringToInt( String number )
    {
        int nRet = 0;
        try{
            nRet = Integer.parseInt( number );
        }catch ( Exception e ){}
        return nRet;
    }
    private float StringToFloat( String number )
    {
        float nRet = 0;
        try{
            nRet = Float.parseFloat( number );
        }catch ( Exception e ){}
        return nRet;
    }

    /**
     * Plausible when the coolant reading is above -30 or RPM exceeds 300. Raw coolant 0 (-40) with
     * RPM 0 fails both tests.
     */
    public boolean isOK() {
        return getEngineCoolantTemp() > -30 || getEngineRPM() > 300;
    }

    /**
     * These fields hold decoded values, not raw bytes, and stay 0 until set or setTextData runs.
     */
    int vehicleSpeed = 0;
    int engineRPM = 0;
    int engineCoolantTemp = 0;
    int fuelTankLevel = 0;
    float batteryVoltage = 0;
    int engineLoad = 0;

    int MAF = 0;
    int IntakePressure = 0;
    int intakeAirTemp = 0;
}
