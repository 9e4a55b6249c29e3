/*
 * Runs the runif targets and checks when their nested tasks run, which attribute combinations
 * fail, and how failOnError false records a failure and lets the build continue.
 */
package com.jalnovia.tools.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildFileRule;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class RunIfTest
{
	@Rule
	public BuildFileRule buildRule = new BuildFileRule();

	@Before
	public void setUp()
	{
		buildRule.configureProject("src/test/resources/tasks.xml");
	}

	@Test
	public void propertiesDecideWhetherTheNestedTasksRun()
	{
		buildRule.executeTarget("runif");

		String log = buildRule.getLog();
		// getLog joins messages without separators. The expected string is the four messages "if
		// set", "if set is x", "ifNot unset" and "if blank" in order.
		assertEquals("if setif set is xifNot unsetif blank", log);
	}

	@Test
	public void exactlyOneOfIfAndIfNotMustBeSet()
	{
		// Setting both attributes and setting neither must each fail with its own message.
		BuildException both = assertThrows(BuildException.class, () -> buildRule.executeTarget("runif-both"));
		assertEquals("You can not set both of 'if' and 'ifNot' properties.", both.getMessage());

		BuildException neither = assertThrows(BuildException.class, () -> buildRule.executeTarget("runif-neither"));
		assertEquals("You should set one of 'if' and 'ifNot' properties.", neither.getMessage());
	}

	@Test
	public void failOnErrorFalseSetsFailPropertyAndGoesOn()
	{
		buildRule.executeTarget("runif-failonerror");

		// The nested task after the failing one must not run. The build continues with failed set
		// to "true", and later tasks can read it.
		assertEquals("true", buildRule.getProject().getProperty("failed"));
		assertFalse(buildRule.getLog().contains("after the failure"));
		assertTrue(buildRule.getLog().contains("build goes on, failed=true"));
	}
}
