/*
 * Sends a request to url as an Ant task, using HttpURLConnection's default GET. A 200 response
 * body is decoded as GBK, gunzipped first when the server says gzip, then printed and stored in
 * resultProperty. A non-200 code or an I/O error sets failProperty to "true" when one is named,
 * but never fails the build.
 */
package com.jalnovia.tools.ant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Requests the given url and stores the response body in resultProperty.
 */
public class Http extends Task {
	
	private String url;
	private String resultProperty;
	private String failProperty;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResultProperty() {
		return resultProperty;
	}

	public void setResultProperty(String resultProperty) {
		this.resultProperty = resultProperty;
	}

	public String getFailProperty() {
		return failProperty;
	}

	public void setFailProperty(String failProperty) {
		this.failProperty = failProperty;
	}

	@Override
	public void execute() throws BuildException {
		HttpURLConnection conn = null;
		try {
			URL urlObj = new URL(url);
			conn = (HttpURLConnection) urlObj.openConnection();
			int respCode = conn.getResponseCode();
			// Only a 200 response sets resultProperty. Other codes are printed, leave the property
			// unset and set failProperty, and the build continues.
			if (respCode == HttpURLConnection.HTTP_OK){
				try (InputStream is = conn.getInputStream()) {
					String respContent = getHttpResponse(is, conn.getHeaderField("Content-Encoding"), "GBK");
					System.out.println(respContent);
					super.getProject().setProperty(resultProperty, respContent);
				}
			}else{
				System.out.println("错误的返回结果：" + respCode);
				if (failProperty != null)
					super.getProject().setProperty(failProperty, "true");
			}
		} catch (IOException e) {
			// This branch also covers a malformed url, since MalformedURLException is an
			// IOException.
			e.printStackTrace(System.out);
			if (failProperty != null)
				super.getProject().setProperty(failProperty, "true");
		} finally {
			// Disconnects in every outcome, including after an exception.
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 获取HTTP相应的字符串，若HTTP返回gzip格式则进行自动解压。
	 * @param is InputStream 请求连接返回的流。
	 * @param contentEncoding String 返回时编码格式,gzip表示返回gzip格式。
	 * @param charEncoding String 结果的字符串编码。
	 * @return String Http请求返回结果。
	 * @throws IOException
	 */
	public static String getHttpResponse(InputStream is,
			String contentEncoding, String charEncoding) throws IOException {
		String outStr = null;
		if (null != contentEncoding
				&& contentEncoding.equals("gzip")) {
			
			GZIPInputStream gzin = new GZIPInputStream(is);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int num = 0;
			while ((num = gzin.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, num);
			}
			// The decompressed bytes are decoded in one step, so a multibyte GBK character split
			// across two 1024-byte reads still decodes correctly.
			outStr = new String(baos.toByteArray(), charEncoding);
			baos.close();
			gzin.close();
		} else {	
			StringBuffer sb = new StringBuffer();
			InputStreamReader isr = new InputStreamReader(is, charEncoding);
			while(true){
				char[] chars = new char[8192];
				int readLength = isr.read(chars);
				if(readLength <= 0){
					break;
				}
				sb.append(new String(chars, 0, readLength));
			}
			outStr = sb.toString();
		}
		return outStr;

	}

}
