/*
 * Collects diagnostic trouble codes from packets into two parallel lists: code strings, and
 * pending flags at matching indexes. set clears both lists before parsing, while add appends to
 * them. Both go through parsing, which reads a count byte followed by two bytes per code.
 * DtcToString turns each byte pair into a five-character code, and isDTC answers category queries
 * over the collected strings.
 */
package com.priterel.cubebox.obd.item;

import android.util.Log;

import com.priterel.cubebox.obd.PacketCheck;

import java.util.ArrayList;

public class DtcInfo {
    private final String TAG = "DtcInfo";
    /**
     * Holds the count byte of the most recently parsed packet only; getDTCCount instead returns
     * the size of the accumulated list.
     */
    private int count = 0;
    private ArrayList<String> dtcStrings;
    private ArrayList<Boolean> isPendingCodes;

    public DtcInfo()
    {
        dtcStrings = new ArrayList<String>();
        isPendingCodes = new ArrayList<Boolean>();
    }

    /**
     * Appends a fixed pending code directly and leaves count untouched.
     */
    public void test(){
        dtcStrings.add( "P2AB9" );
        isPendingCodes.add(true);
    }

    public double longitude = 0;
    public double latitude = 0;
    public boolean set(byte[] packetData, int startOffset, int length)
    {
        return set( packetData, startOffset, length, false );
    }
    public boolean set(byte[] packetData, int startOffset, int length, boolean isPending)
    {
        dtcStrings.clear();
        isPendingCodes.clear();
        return parsing( packetData, startOffset, length, isPending );
    }
    public boolean add(byte[] packetData, int startOffset, int length, boolean isPending)
    {
        return parsing( packetData, startOffset, length, isPending );
    }

    public boolean parsing(byte[] packetData, int startOffset, int length, boolean isPending)
    {
        if( length < 1 ) {
            Log.e(TAG, "size error");
            return false;
        }
        MyByteBuffer byteBuffer = MyByteBuffer.wrap(packetData);
        byteBuffer.order(PacketCheck.byteOrder);
        byteBuffer.position(startOffset);

        count = byteBuffer.getByteToInt();
        // Each code takes two bytes after the count byte, so a count of 3 needs a length of at
        // least 7.
        if( length < 1 + count * 2 ) {
            Log.e(TAG, "size error 2");
            return false;
        }
        byte[] code = new byte[2];

        for( int i = 0; i < count; i++ ){
            byteBuffer.get(code);
            dtcStrings.add( DtcToString(code) );
            isPendingCodes.add(isPending);
        }
        return  true;
    }

    private String DtcToString( byte[] data ){
        StringBuilder sbb = new StringBuilder();
        // The top two bits choose the system letter. Masking with 0x03 cancels sign extension of
        // negative bytes, so 0xC1 gives 3, which is U.
        switch ( (data[0] >> 6) & 0x03 ){
            case 0: sbb.append("P"); break;
            case 1: sbb.append("B"); break;
            case 2: sbb.append("C"); break;
            case 3: sbb.append("U"); break;
        }
        // Bits 5-4 give a digit from 0 to 3, and the three remaining nibbles print in hex. Bytes
        // 0x01 0x33 yield P0133, and bytes 0xC1 0x00 yield U0100.
        sbb.append( (data[0] >> 4) & 0x03 );
        sbb.append( String.format( "%X", data[0] & 0x0F ) );
        sbb.append( String.format( "%X", (data[1] >> 4) & 0x0F ) );
        sbb.append( String.format( "%X", data[1] & 0x0F ) );

        return sbb.toString();
    }

    public String toString() {
        StringBuilder sbb = new StringBuilder();
        // Prints the last parsed count, then every accumulated code, one per line.
        sbb.append( "고장코드 개수: " ).append( count ).append( "\r\n" );
        for ( String str :
                dtcStrings) {
            sbb.append( str ).append( "\r\n" );
        }

        return sbb.toString();
    }


    public int getDTCCount()
    {
        return dtcStrings.size();
    }
    /**
     * Both getters return the live internal lists, so changes made by a caller alter this object.
     */
    public ArrayList<String> getDtcStrings(){ return dtcStrings; }
    public ArrayList<Boolean> getIsPendingCodes(){ return isPendingCodes; }

    /**
     * Indexes 0-6 match codes starting P01 through P07, and indexes 7-9 match any B, C or U code.
     * Any other index, or an empty list, returns false.
     */
    public boolean isDTC(int dtca) {
        for (String dtc:
                dtcStrings ) {
            if( dtc.substring(0, 3).equals("P01") && dtca == 0) return true;
            if( dtc.substring(0, 3).equals("P02") && dtca == 1) return true;
            if( dtc.substring(0, 3).equals("P03") && dtca == 2) return true;
            if( dtc.substring(0, 3).equals("P04") && dtca == 3) return true;
            if( dtc.substring(0, 3).equals("P05") && dtca == 4) return true;
            if( dtc.substring(0, 3).equals("P06") && dtca == 5) return true;
            if( dtc.substring(0, 3).equals("P07") && dtca == 6) return true;
            if( dtc.substring(0, 1).equals("B") && dtca == 7) return true;
            if( dtc.substring(0, 1).equals("C") && dtca == 8) return true;
            if( dtc.substring(0, 1).equals("U") && dtca == 9) return true;
        }
        return false;
    }
}
