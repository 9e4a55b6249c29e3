/*
 * Runs the filebatch target over a list of relative file paths and checks that the command runs in
 * each listed file's folder. The tests also check how a run's last output line decides success and
 * that the summary counts match. base and ends are set for every test, and each test points file
 * at its own list and sets cmd.
 */
package com.jalnovia.tools.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildFileRule;
import org.apache.tools.ant.Project;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileBatchTest
{
	@Rule
	public BuildFileRule buildRule = new BuildFileRule();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Project project;

	@Before
	public void setUp() throws Exception
	{
		buildRule.configureProject("src/test/resources/tasks.xml");
		project = buildRule.getProject();
		// Ant expands only ${...}, so $filePath reaches the task as literal text.
		project.setProperty("base", tmp.getRoot().getPath() + "/$filePath");
		project.setProperty("ends", "");
	}

	private void write( String path, String text ) throws Exception
	{
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	@Test
	public void runsTheCommandOncePerFileInItsFolder() throws Exception
	{
		tmp.newFolder("a");
		tmp.newFolder("b");
		// The list has five lines but only two distinct paths. The comment, the blank line and the
		// repeated a/One.java must not start runs, so exactly two runs are expected.
		write("list.txt", "# a comment\na/One.java\n\nb/Two.java\na/One.java\n");
		project.setProperty("file", tmp.getRoot().getPath() + "/list.txt");
		project.setProperty("cmd", "pwd");

		buildRule.executeTarget("filebatch");

		String out = buildRule.getOutput();
		assertEquals(out, 2, out.split("Excuting 'pwd'").length - 1);
		// pwd prints the folder the command runs in. Each folder's canonical path, indented by
		// four spaces, must appear, which proves the command ran inside that folder.
		assertTrue(out, out.contains("    " + new File(tmp.getRoot(), "a").getCanonicalPath() + "\n"));
		assertTrue(out, out.contains("    " + new File(tmp.getRoot(), "b").getCanonicalPath() + "\n"));
		assertTrue(out, out.contains("FileBatch end; success:2, failure:0"));
	}

	@Test
	public void succeedEndWithChecksTheLastOutputLine() throws Exception
	{
		write("a/One.txt", "building\nbuilt One.txt\n");
		write("b/Two.txt", "ok 42\n");
		write("c/Three.txt", "ok 42\nerror\n");
		write("list.txt", "a/One.txt\nb/Two.txt\nc/Three.txt\n");
		project.setProperty("file", tmp.getRoot().getPath() + "/list.txt");
		project.setProperty("cmd", "cat $fileName");
		// ends holds two alternatives split at "||". With $fileName filled in, "built One.txt"
		// matches One's last line, and the pattern ^ok \d+$ matches Two's "ok 42". Three ends with
		// "error", which matches neither, so the result is 2 successes and 1 failure.
		project.setProperty("ends", "built $fileName||^ok \\d+$");

		buildRule.executeTarget("filebatch");

		String out = buildRule.getOutput();
		assertTrue(out, out.contains("process failed; file->c/Three.txt"));
		assertTrue(out, out.contains("FileBatch end; success:2, failure:1"));
	}

	@Test(timeout = 30000)
	public void muchOutputOnStandardErrorDoesNotHangTheCommand() throws Exception
	{
		// The script writes a million bytes to standard error before printing done. If that stream
		// were not read, the process could block on a full pipe, and the 30-second timeout would
		// fail the test.
		write("a/noisy.sh", "head -c 1000000 /dev/zero >&2\necho done\n");
		write("list.txt", "a/noisy.sh\n");
		project.setProperty("file", tmp.getRoot().getPath() + "/list.txt");
		project.setProperty("cmd", "sh $fileName");
		project.setProperty("ends", "done");

		buildRule.executeTarget("filebatch");

		assertTrue(buildRule.getOutput(), buildRule.getOutput().contains("FileBatch end; success:1, failure:0"));
	}

	@Test
	public void noFileAttributeIsReported()
	{
		// The message is expected in the output, not as a thrown BuildException.
		buildRule.executeTarget("filebatch-nofile");

		assertTrue(buildRule.getOutput().contains("file property is not setted."));
	}
}
