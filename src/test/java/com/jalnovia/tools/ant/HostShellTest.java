/*
 * Runs the hostshell target against a real login and checks the shell property it sets, keeps or
 * refuses to set.
 */
package com.jalnovia.tools.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildFileRule;
import org.apache.tools.ant.Project;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Needs the sshd on 127.0.0.1:22 and the test accounts jtbash (/bin/bash) and jtsh (/bin/sh)
 * that .ci/run sets up.
 */
public class HostShellTest
{
	@Rule
	public BuildFileRule buildRule = new BuildFileRule();

	private Project project;

	@Before
	public void setUp()
	{
		buildRule.configureProject("src/test/resources/tasks.xml");
		project = buildRule.getProject();
		project.setProperty("host", "localhost");
	}

	/**
	 * The password follows the pattern user plus "-pw". The result is read back from the project
	 * after the target runs.
	 */
	private String shellOf( String user )
	{
		project.setProperty("user", user);
		project.setProperty("password", user + "-pw");
		buildRule.executeTarget("hostshell");
		return project.getProperty("shell");
	}

	@Test
	public void detectsTheLoginShell()
	{
		assertEquals("bash", shellOf("jtbash"));
	}

	@Test
	public void anotherShellIsUnknown()
	{
		assertEquals("unknown", shellOf("jtsh"));
	}

	@Test
	public void aPropertyAlreadySetKeepsItsValue()
	{
		// A value set before the task runs must survive it.
		project.setProperty("shell", "preset");
		assertEquals("preset", shellOf("jtbash"));
	}

	@Test
	public void anEmptyFieldFailsTheBuild()
	{
		// Fields are checked in the order host, user, password. In each step, the earlier fields
		// are valid again and only one field is empty, so each message shows one check. The
		// password left from the first step carries over into the second.
		project.setProperty("host", "");
		assertEquals("host field is empty",
				assertThrows(BuildException.class, () -> shellOf("jtbash")).getMessage());

		project.setProperty("host", "localhost");
		project.setProperty("user", "");
		assertEquals("username field is empty",
				assertThrows(BuildException.class, () -> buildRule.executeTarget("hostshell")).getMessage());

		project.setProperty("user", "jtbash");
		project.setProperty("password", "");
		assertEquals("password field is empty",
				assertThrows(BuildException.class, () -> buildRule.executeTarget("hostshell")).getMessage());
	}
}
