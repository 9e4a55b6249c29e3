/*
 * Runs the http target against a local HttpServer and checks the result property for plain and
 * gzip-encoded GBK bodies. It also checks the failed property for a 404 and for a refused
 * connection. A fresh server on a free port is started before each test and stopped after it.
 */
package com.jalnovia.tools.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.zip.GZIPOutputStream;

import org.apache.tools.ant.BuildFileRule;
import org.apache.tools.ant.Project;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpTest
{
	/**
	 * Non-ASCII text, so a body decoded with any charset other than GBK would not compare equal.
	 */
	private static final String TEXT = "你好，世界";

	@Rule
	public BuildFileRule buildRule = new BuildFileRule();

	private HttpServer server;
	private Project project;

	@Before
	public void setUp() throws Exception
	{
		// /text answers TEXT in GBK, /gzip the same gzip-encoded; any other path gives 404
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/text", exchange -> {
			byte[] body = TEXT.getBytes("GBK");
			// The declared length is the GBK byte count, not the number of characters.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/gzip", exchange -> {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputStream gzip = new GZIPOutputStream(baos);
			gzip.write(TEXT.getBytes("GBK"));
			gzip.close();
			// The header must be set before sendResponseHeaders, which sends all headers. The
			// length given is the compressed size.
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			exchange.sendResponseHeaders(200, baos.size());
			exchange.getResponseBody().write(baos.toByteArray());
			exchange.close();
		});
		server.start();

		buildRule.configureProject("src/test/resources/tasks.xml");
		project = buildRule.getProject();
	}

	@After
	public void tearDown()
	{
		// A delay of 0 stops the server at once instead of waiting for open exchanges.
		server.stop(0);
	}

	private void request( String path )
	{
		project.setProperty("url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
		buildRule.executeTarget("http");
	}

	@Test
	public void setsResultPropertyToTheBodyDecodedAsGbk()
	{
		request("/text");

		assertEquals(TEXT, project.getProperty("result"));
		assertNull(project.getProperty("failed"));
	}

	@Test
	public void decompressesAGzipBody()
	{
		request("/gzip");

		assertEquals(TEXT, project.getProperty("result"));
	}

	@Test
	public void aNotFoundOrRefusedRequestSetsFailProperty() throws Exception
	{
		// A 404 must set failed to "true" and leave result unset.
		request("/missing");
		assertEquals("true", project.getProperty("failed"));
		assertNull(project.getProperty("result"));

		// A new project is configured so that the failed property from the 404 cannot satisfy the
		// next assertion.
		buildRule.configureProject("src/test/resources/tasks.xml");
		project = buildRule.getProject();
		// Binding to port 0 and closing at once yields a port with nothing listening, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		project.setProperty("url", "http://127.0.0.1:" + closed.getLocalPort() + "/text");
		buildRule.executeTarget("http");
		assertEquals("true", project.getProperty("failed"));
	}
}
