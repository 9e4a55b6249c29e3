package com.jalnovia.tools.mdb;

import com.jalnovia.tools.socket.ISockQuery;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * MDB客户端查询表名和执行的SQL
 * 该消息体长度1160字节。其中MDB客户端
 * 请求的表名和查询的SQL，各长128和1024字节
 */
public class MdbQuery implements ISockQuery {
	private long flag;
	
	private byte[] tableName;
	
	private byte[] querySql;
	
	
	public MdbQuery() {
		super();
		
		tableName = new byte[128];
		querySql = new byte[1024];
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

	public void setTableName(String tableName) {
		byte[] byteArr;
		try {
			byteArr = tableName.getBytes("ISO8859-1");
			
			// Bytes beyond the 128-byte field throw IndexOutOfBoundsException; the field is cleared
			// first, so no bytes of a longer earlier name stay behind a shorter one.
			Arrays.fill(this.tableName, (byte)0);
			System.arraycopy(byteArr, 0, this.tableName, 0, byteArr.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setQuerySql(String querySql) {
		byte[] byteArr;
		try {
			byteArr = querySql.getBytes("ISO8859-1");
			
			// Bytes beyond 1024 throw IndexOutOfBoundsException; the field is cleared first, so
			// no bytes of a longer earlier SQL stay behind a shorter one.
			Arrays.fill(this.querySql, (byte)0);
			System.arraycopy(byteArr, 0, this.querySql, 0, byteArr.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void marshal(DataOutputStream mdbOs) throws IOException {
		// 依次写入flag,tableName,querySql 消息
		mdbOs.writeLong(flag);
		// Both fields are written at full fixed width, so the body is always 8 + 128 + 1024 = 1160
		// bytes.
		mdbOs.write(tableName);
		mdbOs.write(querySql);
	}

	public int length() {
		// 8字节flag + 128字节表名 + 1024字节SQL
		return 1160;
	}
	
	
}
