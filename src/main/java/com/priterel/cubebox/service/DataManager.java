/*
 * Holds state shared across screens in one lazily created instance reached through getInstance;
 * callers read and write its public fields directly. The instance fields live only in memory for
 * the life of the process. The static setResid and getResid methods store one string in the
 * private "CUBE_DM" preferences file instead, so that value survives restarts and needs no
 * instance.
 */
package com.priterel.cubebox.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.priterel.cubebox.item.AddrItem;
import com.priterel.cubebox.item.PartnerSearchItem;
import com.priterel.cubebox.item.PostItem;

import java.util.ArrayList;

public class DataManager {

	private static DataManager manager;
	private static final String PREFNAME_DATAMANAGER = "CUBE_DM";
	public static final String RESID = "resid";

	public PartnerSearchItem partnerSearchItem;
	public Location nowLoc;
	public String agent_id;

	ArrayList<PartnerSearchItem> partnerSearchItems = new ArrayList<>();

	public boolean isshown = true;

	boolean backfromContent;

	public AddrItem addritem = new AddrItem();

	public PostItem postItem = new PostItem();

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static DataManager getInstance() {
		if(manager == null){
			manager = new DataManager();
		}
		return manager;
	}

	private DataManager() {
		
	}

	public boolean isBackfromContent() {
		return backfromContent;
	}

	public void setBackfromContent(boolean backfromContent) {
		this.backfromContent = backfromContent;
	}

	public ArrayList<PartnerSearchItem> getPartnerSearchItems() {
		return partnerSearchItems;
	}

	public void setPartnerSearchItems(
			ArrayList<PartnerSearchItem> partnerSearchItems) {
		// Keeps the caller's list object itself, so later changes the caller makes to that list
		// show up here.
		this.partnerSearchItems = partnerSearchItems;
	}

	public static void setResid(Context context, String value){
		SharedPreferences pref = context.getSharedPreferences(PREFNAME_DATAMANAGER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(RESID, value);
		// commit writes to storage before returning, so a getResid call right after sees the new
		// value.
		editor.commit();
	}
	public static String getResid(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFNAME_DATAMANAGER, Context.MODE_PRIVATE);
		// Returns an empty string if setResid has never been called.
		return pref.getString(RESID, "");
	}

}
