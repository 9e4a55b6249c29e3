/*
 * Runs the aicoder target of the shared build file inside a temporary folder and checks its
 * createContext and generateFiles methods and its build errors. setUp writes a properties file and
 * passes its path as conf. Each test then writes the template or context files it needs and sets
 * method before running the target.
 */
package com.jalnovia.tools.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildFileRule;
import org.apache.tools.ant.Project;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AiCoderTest
{
	@Rule
	public BuildFileRule buildRule = new BuildFileRule();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Project project;
	private File contextFile;

	@Before
	public void setUp() throws Exception
	{
		buildRule.configureProject("src/test/resources/tasks.xml");
		project = buildRule.getProject();
		// work holds the temporary root, and the conf text below refers to it as ${work} instead
		// of spelling out the path.
		project.setProperty("work", tmp.getRoot().getPath());
		project.setProperty("conf", write("conf.properties", "contextRoot=${work}/ctx\nobdSrcName=src\nobdName=user\n"
				+ "tblName=User\ncontextName=dev\ncontextTmplDir=${work}/tmpl\ndefaultTmpl=default.ctt\n"
				+ "templateFile=${work}/tmpl/Obd.tmpl\noutputFolder=${work}/out\noutputFile=SUser.java\n").getPath());
		// Where createContext is expected to write the context for this conf: contextRoot, then
		// the obdSrcName and obdName folders, then SUser_dev.ctt.
		contextFile = new File(tmp.getRoot(), "ctx/src/user/SUser_dev.ctt");
	}

	private File write( String path, String text ) throws Exception
	{
		// Parent folders are created first, so nested paths such as tmpl/default.ctt or
		// ctx/src/user/SUser_dev.ctt can be written directly.
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	public void createContextCopiesTheDefaultTemplateOnce() throws Exception
	{
		write("tmpl/default.ctt", "className=\n");
		project.setProperty("method", "createContext");

		// The first run has no context yet, so the default template's text is copied unchanged.
		buildRule.executeTarget("aicoder");
		assertEquals("className=\n", Files.readString(contextFile.toPath()));

		// After the context is edited, a second run must leave it as it is. createContext
		// therefore never replaces an existing context.
		write("ctx/src/user/SUser_dev.ctt", "className=SUser\n");
		buildRule.executeTarget("aicoder");
		assertEquals("className=SUser\n", Files.readString(contextFile.toPath()));
	}

	@Test
	public void generateFilesFillsTheTemplateFromTheContext() throws Exception
	{
		write("ctx/src/user/SUser_dev.ctt", "className=SUser\nfield=userName\n");
		// className and field have values in the context and are filled in. ${other} has none and
		// is expected to stay literally in the output.
		write("tmpl/Obd.tmpl", "class ${className} { String ${field}; ${other} }\n");
		project.setProperty("method", "generateFiles");

		buildRule.executeTarget("aicoder");

		assertEquals("class SUser { String userName; ${other} }\n",
				Files.readString(new File(tmp.getRoot(), "out/SUser.java").toPath()));
	}

	@Test
	public void aMissingOrUnknownMethodOrTemplateFailsTheBuild()
	{
		// The checks run in order. An empty method gives the exact message, and an unknown name
		// gives a message with a fixed prefix. createContext with no default.ctt written in this
		// test fails with a message ending in the template's name.
		project.setProperty("method", "");
		assertEquals("the method property is not setted.",
				assertThrows(BuildException.class, () -> buildRule.executeTarget("aicoder")).getMessage());

		project.setProperty("method", "other");
		assertTrue(assertThrows(BuildException.class, () -> buildRule.executeTarget("aicoder")).getMessage()
				.startsWith("the method property is not valid"));

		project.setProperty("method", "createContext");
		assertTrue(assertThrows(BuildException.class, () -> buildRule.executeTarget("aicoder")).getMessage()
				.endsWith("default.ctt"));
	}
}
