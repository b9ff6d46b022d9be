/*
 * Copies one file to another path in three independent ways: a plain stream loop, buffered
 * streams, and FileChannel.transferTo. Each method opens the source first, then opens the
 * destination, which overwrites it. Any exception is caught and printed, and the streams are
 * closed in finally, where close errors are ignored. Only ChannelCopy reports the outcome through
 * its return value; the two void methods give callers no way to tell that a copy failed.
 */
package com.priterel.cubebox.service;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

//파일을 복사하는 클래스

public class FileCopy {

	//스트림을 이용한 파일복사
	public void StreamCopy (String strCopyFilePath, String strPastePath){
		File sdfile = null;
		FileInputStream finput = null;
		FileOutputStream foutput = null;

		sdfile = new File(strCopyFilePath);
		try{
			finput = new FileInputStream(sdfile);
			foutput = new FileOutputStream(strPastePath,false);
			//대상 파일이 없으면 새로 만들고, 있으면 덮어쓴다 (append 모드 아님).
			byte[] buffer = new byte[1024];
			//파일을 바이트 단위로 읽고 쓰기 위한 버퍼
			int read = -1;
			//read  - buffer 길이만큼 읽어 buffer에 넣고, 실제로 읽은 바이트 수를 돌려준다.
			//스트림의 끝에 도달하면 -1을 돌려준다.
			while( (read=finput.read(buffer,0,1024))!= -1) 
			{
				// Writes only the bytes actually read, so the last partial chunk adds no stale
				// bytes. Example: a 2500-byte file is read as 1024, 1024 and 452 bytes, and the
				// next read returns -1.
				foutput.write(buffer, 0, read);
			}
			
		}catch(Exception e){
			// If the source is missing, FileInputStream throws before the destination is opened,
			// so an existing destination file stays untouched. A failure later in the loop leaves
			// a partly written destination.
			e.printStackTrace();
		}finally{
			try {
				if (foutput != null) foutput.close();
			} catch (IOException e) {
			}
			try {
				if (finput != null) finput.close();
			} catch (IOException e) {
			}
		}
	}

	
	//버퍼를 이용한 파일복사

	public void BufferCopy(String strCopyFilePath, String strPastePath)
	{
		File sdfile = null;
		FileOutputStream foutput = null;
		FileInputStream finput = null;
		BufferedInputStream bufferedinput =null;
		BufferedOutputStream bufferedoutput = null;

		sdfile = new File(strCopyFilePath);

		try{
			finput = new FileInputStream(sdfile);
			// The constructor without an append flag also truncates an existing destination, the
			// same as StreamCopy's explicit false.
			foutput = new FileOutputStream(strPastePath);

			bufferedinput = new BufferedInputStream(finput);
			bufferedoutput = new BufferedOutputStream(foutput);

			byte[] buffer = new byte [1024];

			int read= -1;

			while( (read=bufferedinput.read(buffer, 0, 1024 ))!= -1)
			{
				bufferedoutput.write(buffer,0,read);
			}
			// 아래에서 foutput 이 먼저 닫히므로 남은 버퍼를 미리 내보낸다
			bufferedoutput.flush();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if (foutput != null) foutput.close();
			} catch (IOException e) {
			}
			try {
				if (finput != null) finput.close();
			} catch (IOException e) {
			}
			try {
				if (bufferedinput != null) bufferedinput.close();
			} catch (IOException e) {
			}
			try {
				// By this point the earlier flush has already emptied the buffer, so this close
				// only reaches the stream that was closed above.
				if (bufferedoutput != null) bufferedoutput.close();
			} catch (IOException e) {
			}
		}
	}
	//채널을 이용한 파일복사
	public boolean ChannelCopy(String strCopyFilePath, String strPastePath){
		// Stays true unless the try block throws; failures while closing do not change it.
		boolean bFlag = true;
		
		File sdfile = null;
		FileInputStream finput = null;
		FileChannel Incanel = null;
		FileOutputStream foutput = null;
		FileChannel Outchannel = null;

		sdfile = new File(strCopyFilePath);
		try {
			
			finput = new FileInputStream(sdfile);
			foutput = new FileOutputStream(strPastePath);
			
			Incanel = finput.getChannel();
			Outchannel = foutput.getChannel();

			// Asks for all bytes from position 0 up to the source size measured at this moment, in
			// a single call.
			Incanel.transferTo(0,Incanel.size(),Outchannel);
			
			
		} catch (Exception e) {
			
			e.printStackTrace();
			bFlag= false;
		}finally{
			try {
				if (Outchannel != null) Outchannel.close();
			} catch (IOException e) {
			}
			try {
				if (Incanel != null) Incanel.close();
			} catch (IOException e) {
			}
			try {
				if (foutput != null) foutput.close();
			} catch (IOException e) {
			}
			try {
				if (finput != null) finput.close();
			} catch (IOException e) {
			}
		}
		
		// False only when opening a stream or transferring the data threw an exception.
		return bFlag;
	}
}
