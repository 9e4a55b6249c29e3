/*
 * Finds a remote host's login shell as an Ant task. It runs "echo $SHELL" through Ant's SSHExec
 * with password login and reads the captured output from a temporary project property. The shell
 * is classified as bash, csh or unknown, and the result is stored in the property named by the
 * property attribute.
 */
package com.jalnovia.tools.ant;

import com.jalnovia.frame.util.General;

import java.util.Date;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.optional.ssh.SSHExec;

/**
 * HostShell: detects the login shell of a remote host over SSH and stores it in a property.
 */
public class HostShell extends Task{		
	private String property = null;
	private String host = null;
	private String username = null;
	private String password = null;

	public HostShell()
	{
	}

	public void init()
	{		
	}
	
	public void setProperty( String value )
	{
		this.property = value;
	}

	public void setHost( String value )
	{
		this.host = value;
	}
	
	public void setUsername( String value )
	{
		this.username = value;
	}

	public void setPassword( String value )
	{
		this.password = value;	
	}
	
	/**
	 * Returns the message for the first blank attribute, checked in the order property, host,
	 * username, password, or null when all four are set.
	 */
	public String verifyInput()
	{
		String hintMsg = null;
		if( property == null || property.trim().length() == 0 )
		{
			hintMsg = "property field is empty";
		}
		else if( host == null || host.trim().length() == 0 )
		{
			hintMsg = "host field is empty";
		}
		else if( username == null || username.trim().length() == 0 )
		{
			hintMsg = "username field is empty";
		}		
		else if( password == null || password.trim().length() == 0 )
		{
			hintMsg = "password field is empty";
		}
		
		return hintMsg;
	}

	public void execute() throws BuildException {
		// check input
		String verifyMsg = this.verifyInput();
		if( verifyMsg != null )
			throw new BuildException( verifyMsg );

		String propVal = null;
				
		// The name includes the current time so each run gets its own property, because Ant will
		// not overwrite a property that is already set.
		String outputProp = "__TmpSshExecOut_" + General.getTime(new Date())+"__";
	    SSHExec sshExec = new SSHExec();
	    sshExec.setCommand( "echo $SHELL" );
	    sshExec.setHost( host );
	    sshExec.setUsername( username );
	    sshExec.setPassword( password );
	    sshExec.setOutputproperty( outputProp );
	    sshExec.setProject(getProject());
	    // init() points the host key check at ~/.ssh/known_hosts, as Ant does for an <sshexec>.
	    sshExec.init();

	    sshExec.perform();

		propVal = super.getProject().getProperty(outputProp).trim();
		System.out.println("HostShell_output:"+propVal);
		
		String shellName = null;
		// "/bin/bash" gives bash and "/bin/tcsh" gives csh because only the ending is checked;
		// "/bin/zsh" gives unknown.
		if( propVal.endsWith("bash") )
			shellName = "bash";
		else if( propVal.endsWith("csh") )
			shellName = "csh";
		else
			shellName = "unknown";

		// setNewProperty leaves an already-defined property unchanged, so the first value set
		// wins.
		getProject().setNewProperty( this.property, shellName);
	}
}
