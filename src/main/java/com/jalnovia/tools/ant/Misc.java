/*
 * Ant task that accepts do and para attributes and prints a begin banner and an end banner; apart
 * from that, execute only copies the do value so that both fields hold it.
 */
package com.jalnovia.tools.ant;

import org.apache.tools.ant.BuildException;

public class Misc extends org.apache.tools.ant.Task
{
	//	--------------------------------------------------------
	//	 Members
	//	--------------------------------------------------------
	private String para = null;
	private String subTask = null;
	//	--------------------------------------------------------
	//	 Functions of set parameter property.
	//	--------------------------------------------------------
	public void setDo( String subTask )
	{
		this.subTask = subTask;
	}
	
	public void setPara( String para )
	{
		this.para = para;
	}
	//	-------------------------------------------------------
	//	other functions
	//	-------------------------------------------------------
	private void doInit()
	{
	}
    
    private boolean isValid()
    {
        boolean isOK = true;
        
        return isOK;
    }
	//	-------------------------------------------------------
	//	 implement the function execute in abstract class Task
	//	-------------------------------------------------------
	public void execute() throws BuildException
	{
		doInit();

		isValid();
		
		// After these two assignments both fields hold the value given to do, and the earlier para
		// value is gone.
		this.para = this.subTask;
		this.subTask = this.para;
		
		System.out.println("***************** Misc bgn *****************");
				
		System.out.println("***************** Misc end *****************");
	}
}
