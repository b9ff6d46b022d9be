/*
 * Collects the server endpoint, the shop and web page URLs, and the logging flags in one place.
 * The URLs are built once, when the class loads, from three base hosts; each host can be replaced
 * by a system property. The static builders append a token or gift ID to a fixed path, and
 * gotoIntro opens the intro screen from any context. IS_SAVE_LOG and isDebugLog are plain mutable
 * statics, so any code can switch them at run time.
 */
package com.priterel.cubebox.service;

import android.content.Context;
import android.content.Intent;

import com.priterel.cubebox.Activity.IntroActivity;

public class Define {

	// Server and web addresses are settings: the system properties cubebox.host, cubebox.shop and cubebox.web
	// point them elsewhere (a local server, say); unset, they keep these values.
	public static final String HOST = System.getProperty("cubebox.host", "https://203.0.113.10:17550/NVision/reponse.do");
	public static boolean IS_SAVE_LOG = false;

	private static final String SHOP_HOST = System.getProperty("cubebox.shop", "https://203.0.113.20:8082");
	/**
	 * Both shop URLs end in "token=", so callers append only the token value itself.
	 */
	public static final String URL_ORDER = SHOP_HOST + "/Cuwebbe/#/pageIndex?flag=order&token=";
	public static final String URL_PARTNER = SHOP_HOST + "/Cuwebbe/#/pageIndex?flag=partner&token=";

	public static final String URL_REWARD = "https://www.reward.example/reward";

	private static final String WEB_HOST = System.getProperty("cubebox.web", "https://203.0.113.20");

	public static final String URL_TERMS = WEB_HOST + "/com/policy/terms.html";
	public static final String URL_PRIVACY = WEB_HOST + "/com/policy/privacy.html";
	public static final String URL_NOTICE = WEB_HOST + "/com/bbs/notice/";
	public static final String URL_FAQ = WEB_HOST + "/com/bbs/faq/";
	public static final String URL_AGREE = WEB_HOST + "/com/policy/agree.html";
	public static final String URL_FIND_ADDR = WEB_HOST + "/com/post/postcode.html";
	private static final String URL_INQUIRE = WEB_HOST + "/com/bbs/inquire/?AccTOKEN=";
	private static final String URL_MY_GIFT = WEB_HOST + "/com/mygift/";
	private static final String URL_GIFT_SHOP = WEB_HOST + "/com/giftshop/";

	/**
	 * Appends the token as given, with no URL encoding; a null token becomes the text "null"
	 * through string concatenation.
	 */
	public static String getUrlMyGift(final String optToken)
	{
		return URL_MY_GIFT + "?AccTOKEN=" + optToken;
	}
	public static String getUrlMyGiftDetail(final String optCustGiftId)
	{
		// Points at the choice_direct.asp page under the my-gift path, with the gift ID as
		// CUST_GIFT_ID.
		return URL_MY_GIFT + "choice_direct.asp?CUST_GIFT_ID=" + optCustGiftId;
	}
	public static String getUrlGiftShop(final String optToken)
	{
		return URL_GIFT_SHOP + "?AccTOKEN=" +  optToken;
	}

	/**
	 * Starts IntroActivity with no extras or flags, and leaves the current screen where it is.
	 */
	public static void gotoIntro(final Context optContext)
	{
		Intent intent = new Intent(optContext, IntroActivity.class);
		optContext.startActivity(intent);
	}

	public static String getUrlInquire(final String optToken)
	{
		// URL_INQUIRE already ends in "AccTOKEN=", so the token goes on with no separator.
		return URL_INQUIRE + optToken;
	}

	public static boolean isDebugLog = false;
}
