package com.priterel.cubebox.item;

/**
 * Starts with spi_almlev at 33, spi_tgt at 66 and spi_stat at 0.
 */
public class SafetyState {
	public int spi_almlev = 33;
	public int spi_tgt = 66;
	public int spt_pre;
	public int spi_stat = 0;
	public String spi_nm;
}
