package com.priterel.cubebox.web;

/**
 * Only SUCCESS lets a subclass's parsing go on to read the body.
 */
public enum WebError {
	SUCCESS,
	fail_cnnt,			// 인터넷 실패
	fail_parsing,		// 파싱 실패
	E0001,		// 서버에서 응답 에러

	//httpjson 응답코드
	E0002,
	E9999,

	etc
}
