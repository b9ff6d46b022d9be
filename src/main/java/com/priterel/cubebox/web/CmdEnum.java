/*
 * Lists the command identifiers a processor keeps in cmdEnum. Each processor shown sets one in its
 * constructor, and CarRegEditPro compares it with carReg and carEdit to choose what to send and
 * read.
 */
package com.priterel.cubebox.web;

public enum CmdEnum {
	none, login, logout, nonMemberLogin, nonMemberLogout, findPW, nationalCode, accountReg, accountEdit, accountInfo, accountDel, editPW, carMakers, carModel, // 자동차 관련 Interface
	carReg, carEdit, carDel, carImg, carInfo, proposeCube, // cube request
	authPhone, mainInfo, noticeCount, noticeList, noticeConfirm, weekInfo, weekList, alarmSettingSave, alarmSettingLoad, safeHabit, pointLoad, gift, contents, sendObdInfo, sendObdInfo_end, sendObdInfo_nowTrip, sendDTC, // DTC
	sendPartnerList, sendPartnerDetail, friendCode, obd_reg, obd_edit, obd_del, dtcInfo, // DTC read
	obd_not_use, checkID, findID, settingSave, settingLoad, newPw, banner, weekHabit, checkBuyCube, sendSignUp;
}
