/*
 * Validates and locates framed packets. A frame is STX1, STX2, a length byte counting only payload
 * bytes, the command, the payload, a checksum and ETX. check returns a frame's full length or a
 * negative CHK_ERR code. findSTX returns the index of the next two-byte start marker, and
 * makeCheckSum inverts an XOR over a byte range. No state is kept, so the methods can be called in
 * any order.
 */
package com.priterel.cubebox.obd;

import java.nio.ByteOrder;

public class PacketCheck
{
	public static final ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
	public static final String charsetName = "UTF-8";

	/* Protocol Fixed Values */
	public static final byte STX1 = (byte) 0xFF;
	public static final byte STX2 = (byte) 0xAF;
	public static final byte ETX  = (byte) 0xFA;

	public static final int IDX_STX1    = 0;
	public static final int IDX_STX2    = IDX_STX1+1;
	public static final int IDX_LENGTH  = IDX_STX2+1;
	public static final int IDX_CMD     = IDX_LENGTH+1;
	public static final int IDX_PAYLOAD = IDX_CMD+1;
	public static final int SIZE_LENGTH  = 1;
	public static final int SIZE_OBD_SN     = 10;
	public static final int SIZE_MAX_PAYLOAD = 80;
	/**
	 * 4 header bytes + 80 payload + checksum + ETX = 86.
	 */
	public static final int PACKET_MAX_SIZE = IDX_PAYLOAD+SIZE_MAX_PAYLOAD+1+1;  // checksum + ETX
	/**
	 * An empty payload gives 4 + 2 = 6 bytes.
	 */
	public static final int PACKET_MIN_SIZE = IDX_PAYLOAD+1+1;  // checksum + ETX

	public static final int CHK_ERR_MINSIZE = -1;
	public static final int CHK_ERR_STX     = -2;
	public static final int CHK_ERR_ID      = -3;
	public static final int CHK_ERR_SHORT   = -4;
	public static final int CHK_ERR_ETX     = -5;
	public static final int CHK_ERR_MAXSIZE = -6;

	public static final byte  CAN_DATA_SIZE = 12;


	public int check(byte[] pkt, int nLen)
	{
		if(nLen < PACKET_MIN_SIZE)
		{
			return CHK_ERR_MINSIZE;
		}

		// on an exception the last computed length (or the initial error code) is returned
		int nRealLen = CHK_ERR_MAXSIZE;
		try
		{
			byte stx1 = pkt[IDX_STX1];
			byte stx2 = pkt[IDX_STX2];

			if(stx1 != STX1 || stx2 != STX2)
			{
				return CHK_ERR_STX;
			}

			// The & 0xFF makes length bytes above 0x7F positive. For example, length 0x0A gives 10
			// + 6 = 16, so ETX must sit at index 15.
			nRealLen = (pkt[IDX_LENGTH] & 0xFF)+PACKET_MIN_SIZE;
			if(nRealLen > PACKET_MAX_SIZE)
			{
				return CHK_ERR_MAXSIZE;
			}

			if(nLen < nRealLen)
			{
				return CHK_ERR_SHORT;
			}

			if(pkt[nRealLen-1] != ETX)
			{
				return CHK_ERR_ETX;
			}

			return nRealLen;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return nRealLen;
	}


	public int findSTX(byte[] pkt, int nLen, int startIdx)
	{
		// The loop stops one short of nLen so pkt[i + 1] stays in range.
		for(int i = startIdx; i < nLen-1; i++)
		{
			if(pkt[i] == STX1 && pkt[i + 1] == STX2)
			{
				return i;
			}
		}

		return -1;
	}


	public byte makeCheckSum(byte[] pkt, int position, int len)
	{
		byte checksum = 0;
		try
		{
			checksum = pkt[position];

			// len is the last index included, not a count: position 2 and len 5 XOR bytes 2 to 5
			// before the result is inverted.
			for (int i = position + 1; i <= len; i++)
			{
				checksum ^= pkt[i];  // xor
			}

			checksum = (byte) ~ checksum;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return checksum;
	}
}
