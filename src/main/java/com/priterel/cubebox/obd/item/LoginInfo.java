/*
 * Decodes the login record a device sends. In a fixed order it pulls out two identifier byte
 * strings, a firmware version, cumulative counters, a packed timestamp and scores. The ...ToString
 * getters convert the raw fields for display, and toString combines them into labelled lines.
 */
package com.priterel.cubebox.obd.item;

import com.priterel.cubebox.obd.PacketCheck;
import com.priterel.cubebox.obd.Util_OBD;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Decodes the fixed 68-byte login record; the byte arrays are reused and overwritten on every set.
 */
public class LoginInfo {
    private final String TAG = "LoginInfo";

    private static final int LOGIN_INFO_SIZE = 68;
    public boolean set(byte[] packetData, int startOffset, int length)
    {
        // Bytes read are 17+17+2+4+4+1+4+6+4+4+4+1 = 68, LOGIN_INFO_SIZE.
        if( length < LOGIN_INFO_SIZE ) {
            return false;
        }

        MyByteBuffer byteBuffer = MyByteBuffer.wrap(packetData);
        // PacketCheck.byteOrder governs the short and int fields; the byte arrays are copied byte
        // for byte.
        byteBuffer.order(PacketCheck.byteOrder);
        byteBuffer.position(startOffset);

        byteBuffer.get(sn);
        byteBuffer.get(carNo);
        // fwVer is read as a signed short, so a raw value of 0x8000 or above shows as negative.
        fwVer = byteBuffer.getShort();
        // Four-byte counters are widened to long, so values above Integer.MAX_VALUE stay positive;
        // tripCount is read as a signed int instead.
        accumulateTime = byteBuffer.getIntToLong();
        accumulateDist = byteBuffer.getIntToLong();
        detachCount = byteBuffer.getByteToInt();
        tripCount = byteBuffer.getInt();
        byteBuffer.get(obdTime);
        drivingDist = byteBuffer.getIntToLong();
        echoDrivingScore = byteBuffer.getIntToLong();
        abruptDrivingScore = byteBuffer.getIntToLong();
        can_bit = byteBuffer.get();

        return true;
    }

    public byte[] getSn(){ return sn; }
    /**
     * The serial number is trimmed of surrounding whitespace; the vehicle number below is returned
     * untrimmed.
     */
    public String getSnToString(){ return Util_OBD.byteToString(sn, PacketCheck.charsetName).trim(); }
    public byte[] getCarNo(){ return carNo; }
    public String getCarNoToString(){ return Util_OBD.byteToString(carNo, PacketCheck.charsetName); }
    public short getFwVer(){ return fwVer; }
    public String getFwVerToString(){ return String.valueOf(fwVer); }
    public long getAccumulateTime(){ return accumulateTime; }
    public long getAccumulateDist(){ return accumulateDist; }
    public int getDetachCount(){ return detachCount; }
    public int getTripCount(){ return tripCount; }
    public byte[] getObdTime(){ return obdTime; }
    public String getObdTimeToString(String dateFormat){
        // Unpacks obdTime from index 0 and formats it with a new SimpleDateFormat in the default
        // time zone on each call.
        Date date = Util_OBD.packetDateToDate(obdTime, 0);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        return format.format(date);
    }
    public long getDrivingDist(){ return drivingDist; }
    public long getEchoDrivingScore(){ return echoDrivingScore; }
    public long getAbruptDrivingScore(){ return abruptDrivingScore; }
    public byte getCanBit(){ return can_bit; }

    public String toString()
    {
        return "일련번호: " + getSnToString() + "\r\n"
                + "차대번호: " + getCarNoToString() + "\r\n"
                + "FW버전: " + getFwVerToString() + "\r\n"
                + "누적 운전 시간: " + getAccumulateTime() + "\r\n"
                + "누적 주행 거리: " + getAccumulateDist() + "\r\n"
                + "탈부착 횟수: " + getDetachCount() + "\r\n"
                + "트립 데이터 개수: " + getTripCount() + "\r\n"
                + "시동 On OBD 시간: " + getObdTimeToString("yyyy-MM-dd HH:mm:ss") + "\r\n"
                + "주행거리: " + getDrivingDist() + "\r\n"
                + "경제운전 점수: " + getEchoDrivingScore() + "\r\n"
                + "난폭운전 점수: " + getAbruptDrivingScore() + "\r\n"
                + "can bit: " + getCanBit() + "\r\n";
    }

    /**
     * Array sizes decide how many bytes get(dst) consumes, so resizing one shifts every later
     * field and breaks the size constant.
     */
    byte[] sn = new byte[17];
    byte[] carNo = new byte[17];
    short fwVer = 0;
    long accumulateTime = 0;
    long accumulateDist = 0;
    int detachCount = 0;
    int tripCount = 0;
    byte[] obdTime = new byte[6];
    long drivingDist = 0;
    long echoDrivingScore = 0;
    long abruptDrivingScore = 0;
    byte can_bit = 0;
}
