/*
 * Runs the codetoolkit targets on a struct text written in setUp and checks the assign lines
 * printed for its member declarations.
 */
package com.jalnovia.tools.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildFileRule;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodeToolkitTest
{
	@Rule
	public BuildFileRule buildRule = new BuildFileRule();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception
	{
		buildRule.configureProject("src/test/resources/tasks.xml");
		File struct = tmp.newFile("struct.txt");
		// The struct has five members. Only id, user_name and parent_user are expected to produce
		// lines: no_semicolon lacks its semicolon, and the char member is left out.
		Files.writeString(struct.toPath(), "struct SUser\n{\n\tint32 id;\n\tstring user_name;\n\tSUser parent_user;\n"
				+ "\tint64 no_semicolon\n\tchar other_word;\n};\n");
		buildRule.getProject().setProperty("file", struct.getPath());
	}

	@Test
	public void printsOneAssignLinePerDeclaration()
	{
		buildRule.executeTarget("codetoolkit");

		String out = buildRule.getOutput();
		// Each line carries the member name upper-cased and its lower camel case form, e.g.
		// user_name gives USER_NAME and userName. The block ends with a blank line.
		assertTrue(out, out.contains("__ASSIGN_OBD_ITEM__(sStructPmgr, sStruct, ID, id);\n"
				+ "__ASSIGN_OBD_ITEM__(sStructPmgr, sStruct, USER_NAME, userName);\n"
				+ "__ASSIGN_OBD_ITEM__(sStructPmgr, sStruct, PARENT_USER, parentUser);\n\n"));
		// Splitting at the marker and subtracting one counts its occurrences, so exactly three
		// lines are allowed.
		assertEquals(out, 3, out.split("__ASSIGN_OBD_ITEM__").length - 1);
	}

	@Test
	public void cvtFromAndCvtToReplaceTheVariableNames()
	{
		buildRule.executeTarget("codetoolkit-names");

		// This target is expected to print pmgr and obj where the default output has sStructPmgr
		// and sStruct.
		assertTrue(buildRule.getOutput().contains("__ASSIGN_OBD_ITEM__(pmgr, obj, USER_NAME, userName);"));
	}
}
