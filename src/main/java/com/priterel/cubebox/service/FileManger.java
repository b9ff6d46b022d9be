/*
 * Stores files under a cubebox folder on external storage, with one subfolder per eFileType.
 * Writing starts with CrateTmp, which opens a file in the tmp subfolder, continues with Write
 * calls, and ends with Complete, which closes the file and moves it into the subfolder for its
 * type. Reading uses OpenFile, then Read or ReadToByte. One output stream and one input stream are
 * shared, and CloseFile closes both, so opening a file for reading or for a new write ends any
 * stream already open.
 */
package com.priterel.cubebox.service;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class FileManger {
	/**
	 * Each value is an index into _gDir, so the order of _gDir must follow these numbers.
	 */
	static public enum eFileType {
		tmp(0),
		audio(1),
		video_normal(2),
		video_event(3),
		screenshot(4),
		rec(5);
		private final int value;
		private eFileType(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	};

	final public static String FOLDER_NAME = "cubebox";

	public static String DIR_TMP = "tmp";
	public static String DIR_AUDIO = "mp3";
	public static String DIR_VIDEO_NORMAL = "normal";
	public static String DIR_VIDEO_EVENT = "event";
	public static String DIR_SCREENSHOT = "screenshot";
	public static String DIR_RECORD = "RECORD";

	/**
	 * GetPath indexes this array by eFileType.getValue(), so entry i is the subfolder for the type
	 * whose value is i.
	 */
	public static String[] _gDir = {DIR_TMP, DIR_AUDIO, DIR_VIDEO_NORMAL, DIR_VIDEO_EVENT, DIR_SCREENSHOT, DIR_RECORD};

	eFileType _eFileType = eFileType.audio;
	String _fileName = "";
	String _tmpPath = "";
	FileOutputStream _fos = null;
	FileInputStream _fis = null;

	String _rootPath = "";
	String _VideoPath = "";
	Context _context = null;
	public byte[] _readBuf = null;
	public FileManger(Context context ){
		_context = context;
		for(String a : _gDir){
			File fc = new File(_VideoPath, a);
			if(!fc.exists()){
				fc.mkdir();
			}
		}
		
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		File fc = new File(sd, FOLDER_NAME);
		if( fc.exists() == false ){
			fc.mkdir();
		}
		_rootPath = fc.getPath();
		for(String a : _gDir){
			File _fc = new File(_rootPath, a);
			if(!_fc.exists()){
				_fc.mkdir();
			}
		}

	}
	/**
	 * 임시 저장 폴더 파일 생성
	 * @param tfType
	 * @param pszFile
	 */
	public boolean CrateTmp(eFileType tfType, String pszFile){
		try {
			CloseFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The file starts in the tmp subfolder, and the type and name are kept so that Complete
		// can build the final path.
		_tmpPath = GetPath(eFileType.tmp, pszFile);
		_eFileType = tfType;
		_fileName = pszFile;
		try {
			CreateFile(_tmpPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * 기록
	 * @param p
	 * @param off
	 * @param len
	 */
	public void Write( byte[] p, int off, int len){
		try {
			// Needs an output stream opened by CrateTmp or CreateFile; each chunk is flushed at
			// once, so the tmp file holds everything written so far.
			_fos.write(p, off, len);
			_fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 완료처리, 파일 저장 경로로 이동
	 */
	public boolean Complete(){
		try {
			// The file is closed before it is moved so that all written bytes are in it.
			CloseFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// 임시 경로로 부터 전체 경로로 이동
		String _newFilePath = GetPath(_eFileType, _fileName);
		return Util_File.MoveFile(_tmpPath, _newFilePath);		
	}
	/**
	 * 전체 경로 반환
	 * @param fType
	 * @param pszFile
	 */
	public String GetPath(eFileType fType, String pszFile) {
		// For example, if _rootPath is /sdcard/cubebox, type video_event (value 3) with name a.mp4
		// gives /sdcard/cubebox/event/a.mp4.
		String path = _rootPath + "/" + _gDir[fType.getValue()] + "/" + pszFile;
		return path;
	}
	public boolean OpenFile(eFileType fType, String pszFile) {
		try {
			this.OpenFile(GetPath(fType, pszFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}	
	public void OpenFile(String pszPath) throws FileNotFoundException{
		try {
			// A previously opened _fis is closed along with the output stream.
			CloseFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	_fis = new FileInputStream(pszPath);
	}
	public void CreateFile(String pszPath) throws FileNotFoundException{
		_fos = new FileOutputStream(pszPath);
	}
	/**
	 * Releases both the write stream and the read stream.
	 */
	public void CloseFile() throws IOException{
		if(null != _fos){
			_fos.close();
			_fos=null;
		}		
		if(null != _fis){
			_fis.close();
			_fis=null;
		}
	}
	public long Size(String pathName){
		File f = new File(pathName);
		// File.length returns 0 when the file does not exist.
		return f.length();
	}
	public int Read(int nLen){
		// The buffer is reused while calls ask for the same length and is replaced when the length
		// changes.
		if(null == _readBuf || _readBuf.length != nLen){
			_readBuf = new byte[nLen];
		}
		int nRet = 0;
		try {
			// Returns the number of bytes read, which may be less than nLen, or -1 at end of file,
			// or 0 after an IOException.
			nRet = _fis.read(_readBuf, 0, nLen);
		} catch (IOException e) {
			e.printStackTrace();
			nRet = 0;
		}
		return nRet;
	}
	public byte[] ReadToByte(int nLen){
		int nRet = this.Read(nLen);
		if(nRet > 0){
			// Copies only the bytes actually read, so nLen 1024 with 300 bytes left gives an array
			// of length 300; end of file or an error gives null.
			byte[] temp = Arrays.copyOf(_readBuf, nRet);
			return temp;
		}
		return null;
	}

	public static File getUpdateFilePath(int libType) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File dir = new File(path, FOLDER_NAME);
		if (!dir.exists()) {
			// Only the folder is created, and the returned file may not exist yet; for example,
			// libType 2 names obd_2.bin.
			dir.mkdirs();
		}
		return new File(dir, "obd_"+libType+".bin");
	}

}
