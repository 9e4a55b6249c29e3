package com.jalnovia.tools.socket;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Socket序列化接口
 * 定义了Socket序列化查询包的写入
 */
public interface ISockQuery {
	/**
	 * 包体输入流
	 * @param mdbOs
	 * @throws IOException
	 */
	public void marshal(DataOutputStream mdbOs) throws IOException;
	
	/**
	 * 包体长度，不包括包头长度
	 * @return
	 */
	public int length();
}
