/*
 * Runs the mdbclient target against the socket server in mdbstub, which executes each statement on
 * an in-memory H2 database. The server is started once for the class on a free loopback port, and
 * its port goes into mdbPort before every test. The tests check the statements the client sends,
 * what it prints, and when the build fails.
 */
package com.jalnovia.tools.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import mdbstub.MdbServer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildFileRule;
import org.apache.tools.ant.Project;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MdbClientTest
{
	/**
	 * Shared by all tests. MdbServer keeps one static connection, so tables created in one test
	 * remain for the later ones.
	 */
	private static ServerSocket server;

	@Rule
	public BuildFileRule buildRule = new BuildFileRule();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Project project;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = MdbServer.start(0);
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.close();
	}

	@Before
	public void setUp()
	{
		buildRule.configureProject("src/test/resources/tasks.xml");
		project = buildRule.getProject();
		project.setProperty("mdbPort", String.valueOf(server.getLocalPort()));
	}

	private String runWithSqlFile( String sql ) throws Exception
	{
		// Each call writes a new temporary file, so repeated calls don't overwrite each other's
		// SQL.
		File sqlFile = tmp.newFile();
		Files.writeString(sqlFile.toPath(), sql);
		project.setProperty("sqlFile", sqlFile.getPath());
		buildRule.executeTarget("mdbclient");
		return buildRule.getOutput();
	}

	private String failingBuildOutput()
	{
		// Every failure must carry this exact message. The output is returned so callers can check
		// the specific reason.
		assertEquals("MdbClient failed.",
				assertThrows(BuildException.class, () -> buildRule.executeTarget("mdbclient")).getMessage());
		return buildRule.getOutput();
	}

	@Test
	public void runsTheFileThenTheNestedText() throws Exception
	{
		// the nested select is shorter than the insert before it, and must go out as written
		String out = runWithSqlFile("create table t_user (id int, user_name varchar(32));\n"
				+ "insert into t_user values (1, 'zhang');\n");

		// The select must be printed as written, followed by a blank line. H2 then gives the
		// column names upper-cased and the rows as tab-separated text.
		assertTrue(out, out.contains("executing sql: select * from t_user;\n\nID\tUSER_NAME\n1\tzhang\n"));
		// Counting split pieces shows the create statement ran only once.
		assertEquals(out, 1, out.split("executing sql: create table").length - 1);
	}

	@Test
	public void aMissingOrEmptySqlFileFailsTheBuild() throws Exception
	{
		project.setProperty("sqlFile", tmp.getRoot().getPath() + "/none.sql");
		// A path with no file gives one reason, and an existing but empty file gives another.
		assertTrue(failingBuildOutput().contains("file not exist("));

		File empty = tmp.newFile();
		project.setProperty("sqlFile", empty.getPath());
		assertTrue(failingBuildOutput().contains("file content is empty("));
	}

	@Test
	public void aRejectedStatementPrintsItsError() throws Exception
	{
		String out = runWithSqlFile("select * from no_such_table;");

		// The SQL error text comes back in the answer and is printed; no BuildException is thrown.
		assertTrue(out, out.contains("Table \"NO_SUCH_TABLE\" not found"));
	}

	@Test
	public void noServerListeningFailsTheBuild() throws Exception
	{
		// A port freed by closing its socket has no server, so the client cannot connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		project.setProperty("mdbPort", String.valueOf(closed.getLocalPort()));
		project.setProperty("sqlFile", tmp.newFile().getPath());

		// The output is expected to carry the init error even though this sql file is empty.
		assertTrue(failingBuildOutput().contains("MdbClient init error."));
	}
}
