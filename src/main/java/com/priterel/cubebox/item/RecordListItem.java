/*
 * Holds one icon-index bucket of trouble codes; toString lists the index and then each code and
 * name, e.g. "IconIdx = 2, code = P0301, name = X".
 */
package com.priterel.cubebox.item;

import java.util.ArrayList;

public class RecordListItem {
	public int errnumb = 0;
	public String name;
	public ArrayList<DtcItem> dtcItems = new ArrayList<>();

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("IconIdx = ").append(errnumb);
		for(DtcItem dtcItem : dtcItems){
			sb.append(", code = ").append(dtcItem.code);
			sb.append(", name = ").append(dtcItem.name);
		}
		return sb.toString();
	}
}
