/*
 * Thin wrapper over java.nio.ByteBuffer that adds unsigned reads, widening bytes, shorts and ints
 * to larger types by masking.
 */
package com.priterel.cubebox.obd.item;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MyByteBuffer {
    public static MyByteBuffer wrap( byte[] bytes ){
        return new MyByteBuffer( bytes );
    }

    ByteBuffer byteBuffer;

    MyByteBuffer(  byte[] bytes ){
        byteBuffer = ByteBuffer.wrap( bytes );
    }

    /**
     * Masking drops sign extension: byte 0xFF reads as 255, not -1. The short and int variants
     * work the same way, so 0xFFFF gives 65535.
     */
    public int getByteToInt(){
        return byteBuffer.get() & 0xFF;
    }
    /**
     * Indexed variants read at an absolute index and leave the position unchanged.
     */
    public int getByteToInt( int index ){
        return byteBuffer.get(index) & 0xFF;
    }
    public int getShortToInt(){
        return byteBuffer.getShort() & 0xFFFF;
    }
    public int getShortToInt( int index ){
        return byteBuffer.getShort(index) & 0xFFFF;
    }
    public long getIntToLong(){
        return byteBuffer.getInt() & 0xFFFFFFFFL;
    }
    public long getIntToLong( int index ){
        return byteBuffer.getInt(index) & 0xFFFFFFFFL;
    }
    public byte get(){ return byteBuffer.get(); }
    public short getShort(){ return byteBuffer.getShort(); }
    public int getInt(){ return byteBuffer.getInt(); }
    public ByteBuffer get( byte[] dst ){ return byteBuffer.get( dst ); }

    /**
     * Calling through Buffer binds to Buffer.position(int), which every Java version has, rather
     * than the covariant ByteBuffer override.
     */
    public void position( int newPosition ){
        ((Buffer) byteBuffer).position( newPosition );
    }
    public int position(){
        return byteBuffer.position();
    }
    public void order(ByteOrder byteOrder)
    {
        byteBuffer.order( byteOrder );
    }
}
