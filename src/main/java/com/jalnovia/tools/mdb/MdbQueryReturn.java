/*
 * Holds the fixed 7200-byte reply body of an MDB request: unmarshal fills it from the socket
 * stream once the header has been read, and getQueryRes turns it into text.
 */
package com.jalnovia.tools.mdb;

import com.jalnovia.tools.socket.ISockReturn;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * MDB返回结果
 * 服务器响应MDB客户端请求的返回包包体，固定长度7200字节
 */
public class MdbQueryReturn implements ISockReturn {

	private byte[] queryRes;
	
	public MdbQueryReturn() {
		super();
		
		queryRes = new byte[7200];
	}

	public String getQueryRes() {
		try {
			// ISO-8859-1 maps each byte to one char, so the string is always 7200 chars long,
			// trailing zero bytes included.
			return new String(queryRes, "ISO8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void unmarshal(int iSockLength, DataInputStream mdbIs) throws IOException {
		// A mismatch only prints a warning; exactly 7200 bytes are still read, whatever the header
		// said.
		if(length() != iSockLength) {
			System.err.println("返回包体长度与期望不一致");
		}
		
		byte[] bodyBuf = new byte[length()];
		
		// The body may arrive in several pieces, so it is read until all of it is there.
		mdbIs.readFully(bodyBuf);
		
		ByteArrayInputStream bais = new ByteArrayInputStream(bodyBuf);
		DataInputStream bodyDis = new DataInputStream(bais);
		
		bodyDis.read(queryRes);
	}

	public int length() {
		return 7200;
	}
}
