/*
 * Ant container task that runs its nested tasks only when a condition on a project property holds.
 * Ant passes each nested task to addTask and the attributes to the setters; execute asks
 * isRunTask, which requires exactly one of if or ifNot and compares the property with an optional
 * value, then performs the nested tasks in order. When failonerror is off, a nested failure sets
 * failProperty, prints a message unless quiet, and skips the remaining tasks.
 */
package com.jalnovia.tools.ant;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class RunIf extends org.apache.tools.ant.Task implements org.apache.tools.ant.TaskContainer
{
	private List nestedTasks = new ArrayList();
	private String strIf=null;
	private String strIfNot=null;
	private String strVal=null;
	private boolean failOnError=true;

	private boolean quiet = false;
	private String taskName = null;
	private String failProperty = null;
	
	// when no value is given, a property that is undefined or blank
	// (null, "" or spaces) counts as not set.
	private boolean igoreEmpty=false;

	/**
	 * Resets the condition and output settings; taskName and igoreEmpty keep their values.
	 */
	public void init()
	{
		nestedTasks.clear();
		strIf = null;
		strIfNot = null;
		strVal = null;
		failOnError = true;
		quiet = false;
		failProperty = null;
	}
	
	public void setFailProperty(String failProperty)
	{
		this.failProperty = failProperty;
	}
	
	public void setQuiet(String quiet)
	{
		this.quiet = (quiet != null && quiet.equalsIgnoreCase("true"));
	}
	
	public void setTaskName(String taskName)
	{
		this.taskName = taskName;
	}
	
	/**
	 * Example: if="env" value="prod" runs only when env equals "prod"; ifNot="env" value="prod"
	 * also runs when env is undefined, because equals against null is false.
	 */
	private boolean isRunTask() throws BuildException
	{
		if( strIf!=null && strIfNot!=null ) throw new BuildException("You can not set both of 'if' and 'ifNot' properties.");
		if( strIf==null && strIfNot==null) throw new BuildException("You should set one of 'if' and 'ifNot' properties.");
		
		boolean boolVal = false;
		if( strIf!=null )
		{
			String propVal = super.getProject().getProperty(strIf);
			
			if( strVal!=null)
			{
				boolVal = strVal.equals(propVal);
			}
			else
			{
				if( igoreEmpty)
				{
					boolVal = (propVal != null && propVal.trim().length() > 0);
				}
				else
				{
					boolVal = (propVal != null);
				}
			}
		}
		else
		{
			String propVal = super.getProject().getProperty(strIfNot);

			if( strVal!=null)
			{
				boolVal = ! strVal.equals(propVal);
			}
			else
			{
				if( igoreEmpty)
				{
					boolVal = (propVal == null || propVal.trim().length() == 0);
				}
				else
				{
					boolVal = (propVal == null);
				}
			}
		}
		
		return boolVal;
	}

	public boolean isIgoreEmpty()
	{
		return igoreEmpty;
	}
	/**
	 * Only "true" or "TRUE" turn it on, unlike setQuiet, which ignores case; "True" leaves it off.
	 */
	public void setIgoreEmpty(String igoreEmpty)
	{
		this.igoreEmpty = "true".equals(igoreEmpty) || "TRUE".equals(igoreEmpty);
	}
	public void setIf(String strIf)
	{
		this.strIf = strIf;
	}
	public void setIfNot(String strIfNot)
	{
		this.strIfNot = strIfNot;
	}
	public void setValue(String strVal)
	{
		this.strVal = strVal;
	}
	
	public void addTask(Task innerTask)
	{
		nestedTasks.add(innerTask);
	}

	public void setFailonerror(String failOnError)
	{
		setFailOnError(failOnError);
	}

	/**
	 * Fail-on-error stays on for null or any text other than "false" or "FALSE".
	 */
	public void setFailOnError(String failOnError)
	{
		this.failOnError = ! ("false".equals(failOnError) || "FALSE".equals(failOnError));
	}
	
	public void execute() throws BuildException
	{
		// The empty check comes first, so an element with no nested tasks returns without checking
		// that if or ifNot is set.
		if( nestedTasks.size()==0 )
		{
			if( ! quiet ) // not quiet, output sth.
			    System.out.println("the inner task is empty.");
			
			return;
		}
		
		if( isRunTask() )
		{
			Task nestedTask = null;

			for( int i=0; i<nestedTasks.size(); i++ )
			{
				nestedTask = (Task) nestedTasks.get(i);
				try
				{
					nestedTask.perform();				
				}
				catch(Exception e)
				{
					// A BuildException is rethrown unchanged, while any other exception is
					// rewrapped keeping only its message text.
					if(failOnError)
					{
						// throw ant exception.
						if( e instanceof BuildException )
							throw (BuildException) e;
						else
							throw new BuildException(e.getMessage());
					}
					else
					{
						// The failure is recorded and the loop then breaks, so the tasks after the
						// failing one are skipped and the build goes on.
						if( failProperty != null)
							super.getProject().setProperty(failProperty, "true");
						
						// break task running, but not throw exception.
						if( ! quiet ) // not quiet, output sth. 
						{
							// The message joins the failing task's name, a fixed error label and
							// the exception message, with taskName and an underscore in front when
							// taskName is set.
							String errMsg = (nestedTask.getTaskName() + "错误:" + e.getMessage()); 
							
							if( taskName != null && taskName.trim().length() > 0 )
								errMsg = taskName + "_" + errMsg;
								
							System.out.println(errMsg);
						}
						
						break;
					}
				}
			}			
		}
		else
		{
			if( ! quiet ) // not quiet, output sth.
			{
				if( taskName != null && taskName.trim().length() > 0 )
					System.out.println("the inner tasks in "+taskName+" are ignored.");
				else
					System.out.println("the inner tasks are ignored.");
			}
		}
	}
}
