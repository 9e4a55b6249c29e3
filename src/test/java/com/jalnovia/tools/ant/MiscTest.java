/*
 * Checks that the misc target prints only its opening and closing banners, each on its own line.
 */
package com.jalnovia.tools.ant;

import static org.junit.Assert.assertEquals;

import org.apache.tools.ant.BuildFileRule;
import org.junit.Rule;
import org.junit.Test;

public class MiscTest
{
	@Rule
	public BuildFileRule buildRule = new BuildFileRule();

	@Test
	public void printsItsBanners()
	{
		buildRule.configureProject("src/test/resources/tasks.xml");
		buildRule.executeTarget("misc");

		assertEquals("***************** Misc bgn *****************\n***************** Misc end *****************\n",
				buildRule.getOutput());
	}
}
