/*
 * Performs one request-reply exchange on an open socket: writes a three-int header and the query
 * body, flushes, reads the reply's three-int header, then lets the ISockReturn read the body.
 */
package com.jalnovia.tools.socket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class SockNotify {
	/**
	 * 模仿MDB组件接口请求发送和返回
	 * @param socket
	 * @param msgType
	 * @param mdbQry
	 * @param mdbRet
	 * @return
	 * @throws Exception
	 */
	public static boolean sendNotify(Socket socket, int msgType, 
			ISockQuery mdbQry, ISockReturn mdbRet) throws Exception {
		
		boolean retVal = true;
		
		try {
			DataInputStream mdbIs = new DataInputStream(socket.getInputStream());
			DataOutputStream mdbOs = new DataOutputStream(socket.getOutputStream());
			
			// 查询的消息请求包
			mdbOs.writeInt(msgType); // 消息类型
			mdbOs.writeInt(mdbQry.length()); // 消息体长度
			mdbOs.writeInt(0);
			// 包体信息按照规则按位写入byte数组
			mdbQry.marshal(mdbOs);
			
			// 消息打印输出
			System.out.println("\t qryObjSize: " + mdbQry.length());
			// size() counts the header plus the body, so with MdbQuery it prints 12 + 1160 = 1172.
			System.out.println("\t mdbSockSize: " + mdbOs.size());
			
			mdbOs.flush(); // 输出
			
			// 接受MDB组件返回消息包头：第一个和第三个int跳过，第二个int为包体长度
			mdbIs.readInt();
			
			int iSockLength = mdbIs.readInt();
			
			mdbIs.readInt();
			
			// 消息长度检查输出
			System.out.println("\t mdbIsLength: " + mdbIs.available());
			System.out.println("\t iSockLength: " + iSockLength);
			
			// 反映射读取缓冲区中数据
			mdbRet.unmarshal(iSockLength, mdbIs);
		} catch(Exception e) {
			e.printStackTrace(System.err);
			// Any failure, including an I/O error, is printed and reported as false rather than
			// thrown.
			retVal = false;
		}
		
		return retVal;
	}
}
