/*
 * Defines the one-byte protocol command codes as constants, grouped by value range: login and
 * serial number, heartbeat and acknowledgements, device control, car info, trips, trouble codes
 * and faults, and firmware update.
 */
package com.priterel.cubebox.obd;

public class CMD
{
	public static final byte Login        = 0x10;
	public static final byte Set_SerialNo = 0x11;

	public static final byte Heartbeat = 0x20;
	public static final byte Ack       = 0x21;  // Acknowledge
	public static final byte Nak       = 0x22;  // Negative Ack

	public static final byte KEY_OFF      = 0x25;
	/**
	 * Codes of 0x80 and above need the byte cast and are negative as signed Java bytes; for
	 * example, 0xCF is -49, so compare them as bytes.
	 */
	public static final byte Reboot       = (byte)0xCF;
	public static final byte Set_CANID_bit = (byte)0xC1;
	public static final byte Data_Reset = (byte) 0xC9;

	public static final byte Std_Car_Info    = 0x30;
	public static final byte ReInstall_Info  = 0x40;

	public static final byte Send_Trip       = (byte)0x80;
	public static final byte Now_Trip        = (byte)0x81;
	public static final byte Req_Mem_Trip    =(byte)0x82;
	public static final byte Del_Mem_Trip    =(byte)0x83;

	public static final byte Noti_DTC      = 0x70;
	public static final byte Diag_DTC      = 0x71;  // DTC (Diagnostics Trouble Code)
	public static final byte Diag_PendingCode = 0x72;

	// Fault code
	public static final byte Noti_Fault    = 0x75;

	// F/W Update

	public static final byte FW_Update    = (byte) 0x90;

}
