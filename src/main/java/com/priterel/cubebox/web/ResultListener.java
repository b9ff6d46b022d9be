/*
 * Receives a request's command tag, its WebError outcome and a string.
 */
package com.priterel.cubebox.web;

public interface ResultListener {
	void onWebResult(CmdEnum cmdEnum, WebError error, String s);
}
