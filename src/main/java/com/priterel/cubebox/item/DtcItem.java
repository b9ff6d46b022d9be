/*
 * Holds one trouble code with its name and a pending flag; the empty constructor keeps empty
 * strings and false.
 */
package com.priterel.cubebox.item;

/**
 * Trouble code entry.
 */
public class DtcItem {
	public String code = "";
	public String name = "";
	public boolean isPendingCode = false;
	public DtcItem(){;}
	public DtcItem(String code, String name, boolean isPendingCode){
		this.code = code;
		this.name = name;
		this.isPendingCode = isPendingCode;
	}
}
