package com.jalnovia.tools.socket;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Socket通讯中返回数据包反序列化接口
 */
public interface ISockReturn {
	/**
	 * 根据接口请求的返回包进行反序列化
	 * @param iSockLength
	 * @param mdbIs
	 * @throws IOException
	 */
	public void unmarshal(int iSockLength, DataInputStream mdbIs) throws IOException;
	
	/**
	 * 返回包的固定长度
	 * @return
	 */
	public int length();
}
