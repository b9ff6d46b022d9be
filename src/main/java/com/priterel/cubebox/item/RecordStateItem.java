/*
 * Ten independent boolean flags, all false at creation; nothing in the class links them or
 * enforces any combination.
 */
package com.priterel.cubebox.item;

public class RecordStateItem {
	public boolean record_state1 = false;
	public boolean record_state2 = false;
	public boolean record_state3 = false;
	public boolean record_state4 = false;
	public boolean record_state5 = false;
	public boolean record_state6 = false;
	public boolean record_state7 = false;
	public boolean record_state8 = false;
	public boolean record_state9 = false;
	public boolean record_state10 = false;
}
