/*
 * Decodes one trip summary record, followed by an optional trip number. The record holds
 * distances, a packed engine-on timestamp, speed statistics, event counts, time counters, scores
 * and a seven-band speed histogram. set reads the fields in a fixed order, toString renders them
 * as labelled lines, and checkTrip applies plausibility checks to the timestamp, distance and
 * driving time. Fields are public, so callers read them directly.
 */
package com.priterel.cubebox.obd.item;

import android.util.Log;

import com.priterel.cubebox.obd.PacketCheck;
import com.priterel.cubebox.obd.Util_OBD;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TripInfo {
    private final String TAG = "TripInfo";

    /**
     * Bytes read before the optional trip number: 4+6+2+4 plus four single bytes = 20, then
     * sixteen two-byte fields = 32, for a total of 52.
     */
    private static final int TRIP_INFO_SIZE = 52;

    public boolean set( byte[] packetData, int startOffset, int length )
    {
        // A record shorter than this leaves every field at its previous value.
        if( length < TRIP_INFO_SIZE ) {
            Log.e(TAG, "size error = " + length );
            return false;
        }

        MyByteBuffer byteBuffer = MyByteBuffer.wrap( packetData );
        byteBuffer.order( PacketCheck.byteOrder );
        byteBuffer.position( startOffset );

        accumulateDist = byteBuffer.getIntToLong();
        // Copies onTime.length bytes, six as allocated, so resizing onTime shifts every later
        // field.
        byteBuffer.get(onTime);
        drivingTime = byteBuffer.getShortToInt();
        drivingDist = byteBuffer.getIntToLong();
        highSpeed = byteBuffer.getByteToInt();
        avgSpeed = byteBuffer.getByteToInt();
        suddenStartCount = byteBuffer.getByteToInt();
        suddentStopCount = byteBuffer.getByteToInt();
        overRPMTime = byteBuffer.getShortToInt();
        overSpeedTime = byteBuffer.getShortToInt();
        idleTime = byteBuffer.getShortToInt();
        fristIdleTime = byteBuffer.getShortToInt();
        fuelCut = byteBuffer.getShortToInt();
        echoTime = byteBuffer.getShortToInt();
        echoScore = byteBuffer.getShortToInt();
        abruptTime = byteBuffer.getShortToInt();
        abruptScore = byteBuffer.getShortToInt();

        speed_00_20 = byteBuffer.getShortToInt();
        speed_20_40 = byteBuffer.getShortToInt();
        speed_40_60 = byteBuffer.getShortToInt();
        speed_60_80 = byteBuffer.getShortToInt();
        speed_80_100 = byteBuffer.getShortToInt();
        speed_100_120 = byteBuffer.getShortToInt();
        speed_120_ = byteBuffer.getShortToInt();

        // trip number is optional; 0xFFFF when the packet does not carry it
        if( (byteBuffer.position() + 2) <= (startOffset + length) ){
            // With length 54, the two bytes after the first 52 are present and read here; with
            // exactly 52, the else branch runs.
            trip_no = byteBuffer.getShortToInt();
        }else {
            trip_no = 0xFFFF;
        }

        return true;
    }
    /**
     * Unpacks onTime from index 0 and formats it with a new SimpleDateFormat in the default time
     * zone.
     */
    public String getOnTimeToString(String dateFormat){
        Date date = Util_OBD.packetDateToDate(onTime, 0);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        return format.format(date);
    }
    public String getOnTimeToString(){
        return getOnTimeToString("yyyy-MM-dd HH:mm:ss");
    }

    public String toString()
    {
        return "누적주행거리 : " + accumulateDist + "\r\n"
                + "시동 On 시간 : " + getOnTimeToString() + "\r\n"
                + "주행 시간 : " + drivingTime + "\r\n"
                + "주행 거리 : " + drivingDist + "\r\n"
                + "최고속도 : " + highSpeed + "\r\n"
                + "평균속도 : " + avgSpeed + "\r\n"
                + "급가속 횟수 : " + suddenStartCount + "\r\n"
                + "급감속 횟수 : " + suddentStopCount + "\r\n"
                + "과다 RPM 시간 : " + overRPMTime + "\r\n"
                + "과속 시간 : " + overSpeedTime + "\r\n"
                + "공회전 시간 : " + idleTime + "\r\n"
                + "Idle 시간 : " + fristIdleTime + "\r\n"
                + "Fuel Cut 상태 주행시간 : " + fuelCut + "\r\n"
                + "경제 운전 시간 : " + echoTime + "\r\n"
                + "경제 운전 점수 : " + echoScore + "\r\n"
                + "난폭 운전시간 : " + abruptTime + "\r\n"
                + "난폭 운전 점수 : " + abruptScore + "\r\n"
                + "0~20 km 주행시간 : " + speed_00_20 + "\r\n"
                + "20~40 km 주행시간 : " + speed_20_40 + "\r\n"
                + "40~60 km 주행시간 : " + speed_40_60 + "\r\n"
                + "60~80 km 주행시간 : " + speed_60_80 + "\r\n"
                + "80~100 km 주행시간 : " + speed_80_100 + "\r\n"
                + "100~120 km 주행시간 : " + speed_100_120 + "\r\n"
                + "120km 이상 주행시간\t : " + speed_120_ + "\r\n"
                + "트립 고유번호 : " + trip_no + "\r\n";
    }

    /**
     * Rejects the trip if the engine-on time falls before a cutoff year or later than one day from
     * now. It also rejects a distance above 1,000,000 raw units and a driving time of zero.
     */
    public boolean checkTrip() {
        Date dateOn = Util_OBD.packetDateToDate(onTime, 0);
        Calendar workCal = Calendar.getInstance();
        workCal.setTime(dateOn);

        if( workCal.get(Calendar.YEAR) < 2017) return false;
        Calendar endDate = Calendar.getInstance();
        // endDate is the current time plus one day; an onTime after it fails the check.
        endDate.add(Calendar.DATE, 1);
        if( workCal.after( endDate ) ) return false;

        if( drivingDist > 1000000  ) return false;
        if( drivingTime == 0  ) return false;

        return true;
    }

    /**
     * set does not touch these fields; they stay 0 unless a caller assigns them.
     */
    public double longitude = 0;
    public double latitude = 0;

    /**
     * The two distances are unsigned four-byte values widened to long. The speeds and counts are
     * single unsigned bytes, and the remaining ints are unsigned two-byte values.
     */
    public long accumulateDist;
    public byte[] onTime = new byte[6];
    public int drivingTime;
    public long drivingDist;
    public int highSpeed;
    public int avgSpeed;
    public int suddenStartCount;
    public int suddentStopCount;
    public int overRPMTime; //과다RPM시간	2byte
    public int overSpeedTime; //과속시간	2byte
    public int idleTime;
    public int fristIdleTime;
    public int fuelCut; //FuelCut 발생 주행 시간	2byte
    public int echoTime; //경제운전 시간	2byte
    public int echoScore; //경제운전 점수	2byte
    public int abruptTime; //난폭 운전시간	2byte
    public int abruptScore; //난폭운전 점수	2byte
    public int speed_00_20; //0~20 km/h	2byte
    public int speed_20_40; //20~40 km/h	2byte
    public int speed_40_60; //40~60 km/h	2byte
    public int speed_60_80; //60~80 km/h	2byte
    public int speed_80_100; //80~100 km/h	2byte
    public int speed_100_120; //100~120 km/h	2byte
    public int speed_120_; //120 km/h 이상	2byte

    public int trip_no; //트립 고유번호 2byte(0~65535)
    public boolean isMemTrip;
}
