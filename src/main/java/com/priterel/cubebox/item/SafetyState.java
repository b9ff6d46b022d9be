/*
 * Holds a level, a target, a status and a name; the level starts at 33 and the target at 66.
 */
package com.priterel.cubebox.item;

public class SafetyState {
	public int spi_almlev = 33;
	public int spi_tgt = 66;
	public int spt_pre;
	public int spi_stat = 0;
	public String spi_nm;
}
