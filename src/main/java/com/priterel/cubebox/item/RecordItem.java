/*
 * Groups trouble codes by an icon index for one date. addDtcItem buckets each code into recItems
 * keyed by that index. dicToArrayList then copies the buckets into items in ascending index order,
 * since the TreeMap sorts its keys, and getCount reports how many there are. Call init first to
 * reset both collections.
 */
package com.priterel.cubebox.item;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class RecordItem {
	public String date;
	public ArrayList<RecordListItem> items = new ArrayList<>();
	public TreeMap<Integer, RecordListItem> recItems = new TreeMap<>();

	public void init(){
		date = "";
		items.clear();
		recItems.clear();
	}

	public void init(Date datetime){
		date = new SimpleDateFormat("yyyy-MM-dd").format(datetime);
		items.clear();
		recItems.clear();
	}

	public int getCount(){
		return items.size();
	}

	/**
	 * Looks up the bucket for the code's index and, when it is absent, creates it with errnumb set
	 * to that index; codes mapping to 0 share one bucket.
	 */
	public void addDtcItem(DtcItem dtcItem){
		int iconIdx = DtcStringCodeToIconIdx(dtcItem.code);
		RecordListItem item = recItems.get(iconIdx);
		if(item == null){
			item = new RecordListItem();
			item.errnumb = iconIdx;
			item.dtcItems.add(dtcItem);
			recItems.put(iconIdx, item);
		} else {
			item.dtcItems.add(dtcItem);
		}
	}

	/**
	 * Appends without clearing items, so calling it twice without init duplicates every bucket.
	 */
	public void dicToArrayList(){
		for (RecordListItem recordListItem : recItems.values()) {
			items.add(recordListItem);
		}
	}

	/**
	 * Maps a code by its first letter, and for P codes by its third character: "P0301" has '3' at
	 * index 2 and gives 2. An unlisted or lowercase letter gives 0. A null or too-short code, or a
	 * non-digit third character, also gives 0, because the exception is caught.
	 */
	public int DtcStringCodeToIconIdx(String code){
		int iconIdx = 0;
		try{
			/*index 0	에러없음
		index 1	구동엔진
		index 2	구동계
		index 3	부하전기
		index 4	차체(섀시부)
		index 5	차체(보디부)
		index 6	차체(기타)
		index 7	센서회로
		index 8	센서시스템
		index 9	통신회로*/
			switch(code.substring(0, 1)){
				case "P":
					switch (Integer.parseInt(code.substring(2, 3))) {
						case 2:
							iconIdx = 1;
							break;
						case 3:
							iconIdx = 2;
							break;
						case 7:
						case 8:
						case 9:
							iconIdx = 5;
							break;
						case 5:
							iconIdx = 3;
							break;
						case 6:
							iconIdx = 4;
							break;
						case 0:
						case 1:
						case 4:
							iconIdx = 0;
							break;
						default:
							iconIdx = 6;
							break;
					}
					break;
				case "B":
					iconIdx = 7;
					break;
				case "C":
					iconIdx = 8;
					break;
				case "U":
					iconIdx = 9;
					break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
			return iconIdx;
	}
}
