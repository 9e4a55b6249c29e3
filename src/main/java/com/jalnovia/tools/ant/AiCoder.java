/*
 * Runs one of two code-generation steps as an Ant task, chosen by the method attribute.
 * createContext copies a default template into a per-table context file, and generateFiles fills a
 * template with that context file's key=value pairs and writes the result. Both steps build the
 * same context file path, so createContext has to run first for a given table and context name.
 * Every path attribute that is not set falls back to the same-named key in confFile, whose ${name}
 * references are resolved against the Ant project. execute calls validate before any getter,
 * because validate is where confFile gets loaded.
 */
package com.jalnovia.tools.ant;

import com.jalnovia.frame.util.FileUtil;
import com.jalnovia.frame.util.General;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Code generation task; unset attributes are read from the properties in confFile,
 * where ${name} references are resolved against the project properties.
 */
public class AiCoder extends Task{	
	
	/**
	 * Selects the action: only "generateFiles" or "createContext" get past validate.
	 */
	private String method = null;
		
	private String confFile = null;
	/**
	 * Loaded in validate from confFile; getters whose attribute is unset read from it, so they
	 * need validate to have run first.
	 */
	private Properties confProps = null;
	
	private String contextRoot = null;
	private String obdSrcName = null;
	private String obdName = null;
	private String tblName = null;
	private String contextName = null;		
	private String outputFolder = null;
	private String outputFile = null;	
	private String templateFile = null;	
	private String defaultTmpl = null;
	private String contextTmplDir = null;
	
	public void setMethod( String value )
	{
		this.method = value;
	}
	public void setContextRoot( String value )
	{
		this.contextRoot = value;
	}
	public void setContextName( String value )
	{
		this.contextName = value;
	}
	public void setContextTmplDir( String value )
	{
		this.contextTmplDir = value;
	}	
	public void setDefaultTmpl( String value )
	{
		this.defaultTmpl = value;
	}	
	public void setObdName( String value )
	{
		this.obdName = value;
	}
	public void setObdSrcName( String value )
	{
		this.obdSrcName = value;
	}
	public void setTblName( String value )
	{
		this.tblName = value;
	}
	public void setOutputFile( String value )
	{
		this.outputFile = value;
	}
	public void setOutputFolder( String value )
	{
		this.outputFolder = value;
	}	
	public void setTemplateFile( String value )
	{
		this.templateFile = value;
	}
	public void setConfFile( String value )
	{
		this.confFile = value;
	}
	
	/**
	 * Each getter below returns the Ant attribute when it was set, and otherwise the same-named
	 * key from the conf file, run through getProp.
	 */
	public String getContextName()
	{		
		if( contextName != null )
			return contextName;
			
		return getProp("contextName");
	}
	
	public String getContextRoot()
	{
		if( contextRoot != null )
			return contextRoot;

		return getProp("contextRoot");
	}
	
	public String getContextTmplDir()
	{
		if( contextTmplDir != null )
			return contextTmplDir;

		return getProp("contextTmplDir");
	}
	
	public String getDefaultTmpl()
	{
		if( defaultTmpl != null )
			return defaultTmpl;

		return getProp("defaultTmpl");
	}	
	
	public String getObdName()
	{
		if( obdName != null )
			return obdName;

		return getProp("obdName");
	}
	public String getObdSrcName()
	{
		if( obdSrcName != null )
			return obdSrcName;

		return getProp("obdSrcName");
	}
	
	public String getOutputFile()
	{
		if ( outputFile != null )
			return outputFile;
			
		return getProp("outputFile");
	}
	public String getOutputFolder()
	{
		if ( outputFolder != null )
			return outputFolder;
			
		return getProp("outputFolder");
	}
	public String getTblName()
	{
		if( tblName != null )
			return tblName;

		return getProp("tblName");
	}
	
	public String getTemplateFile()
	{
		if ( templateFile != null )
			return templateFile;
			
		return getProp("templateFile");
	}
	
	/**
	 * For example, contextRoot "ctx", obdSrcName "src", obdName "Order", tblName "Item" and
	 * contextName "dev" give ctx/src/Order/SItem_dev.ctt. createContext writes this file and
	 * generateFiles reads it.
	 */
	private String getContextFile()
	{
		String contextFile = getContextRoot() + File.separator + getObdSrcName() + File.separator + getObdName()
				+ File.separator + "S" + getTblName() + "_" + getContextName() + ".ctt";
				
		return contextFile;
	}
		
	/**
	 * validate comes first because it loads confProps, which the getters used by both actions
	 * depend on.
	 */
	public void execute() throws BuildException {
		this.validate();
				
		if( this.method.equals("generateFiles") ) {
			this.generateFiles();
		} else if( this.method.equals("createContext") ) {
			this.createContext();
		}  else {
			throw new BuildException("something wrong.");
		}
	}
	
	private void validate() throws BuildException {
		String message = null;
		
		// The conf file is reloaded on every execute; a read failure stops the build as a
		// BuildException.
		if( confFile != null ) {
			confProps = new Properties();
			try (FileInputStream confIs = new FileInputStream(confFile)) {
				confProps.load( confIs );
			} catch (IOException e) {
				throw new BuildException(e);
			}
		}
		
		// check method
		if( method == null || method.trim().length() == 0 ) {
			message = "the method property is not setted.";
		} else if( method.equals("generateFiles") ||  method.equals("createContext") ) {
			if( method.equals("generateFiles") )
				;
			else if( method.equals("createContext") )
				;
		} else {
			message = "the method property is not valid, it should be one of [generateFiles, createContext].";
		}

		if( message != null )
			throw new BuildException(message);
	}
	
	/**
	 * Trims the value and replaces each ${name} with the Ant project property of that name. After
	 * a replacement the search restarts at the start, so references brought in by the inserted
	 * value are resolved too. An unknown name is left in place and the search moves past its
	 * closing brace. Example: "${a}/${b}" with only b=x set gives "${a}/x".
	 */
	private String getProp( String propName )
	{
		String propVal = confProps.getProperty(propName).trim();
		
		int iPos1 = propVal.indexOf("${");
		int iPos2 = propVal.indexOf("}", iPos1);
		
		while( iPos1 >= 0 && iPos2 > iPos1 )
		{
			String otherPropName = propVal.substring(iPos1 + 2 , iPos2);
			String otherPropVal = super.getProject().getProperty(otherPropName);
			if( otherPropVal != null )
			{
				propVal = propVal.substring(0, iPos1) + otherPropVal + propVal.substring(iPos2 + 1);
				
				iPos1 = propVal.indexOf("${");
				iPos2 = propVal.indexOf("}", iPos1);
			}
			else
			{
				iPos1 = propVal.indexOf("${", iPos2+1);
				iPos2 = propVal.indexOf("}", iPos1);
			}
		}
		
		return propVal;
	}
		
	/**
	 * Fills the template with the context: every ${key} is replaced by the context's value.
	 */
	private void generateFiles()
	{
		// Both files have to exist, or readFile stops the build. The context file is parsed as a
		// properties file, and each key's ${key} in the template is replaced by its value. For
		// example, "name=Foo" turns "class ${name}" into "class Foo"; placeholders without a key
		// stay as written.
		String contextContent = readFile( getContextFile() );
		String content = readFile( getTemplateFile() );

		Properties contextProps = new Properties();
		try {
			contextProps.load( new StringReader(contextContent) );
		} catch (IOException e) {
			throw new BuildException(e);
		}

		for( Iterator itr = contextProps.keySet().iterator(); itr.hasNext(); )
		{
			String key = (String)itr.next();
			content = General.getReplaceStr(content, "${" + key + "}", contextProps.getProperty(key));
		}

		// The output path is outputFolder and outputFile joined by the platform separator; an
		// existing file there is overwritten.
		File outFile = new File( getOutputFolder() + File.separator + getOutputFile() );
		writeFile( outFile, content );
		System.out.println("generated file: " + outFile.getPath());
	}
	
	/**
	 * Creates the context file from the default context template; an existing one is kept.
	 */
	private void createContext()
	{		
		File contextFile = new File( getContextFile() );
		// An existing context file is never overwritten, so hand edits to it survive repeated
		// runs.
		if( contextFile.exists() )
		{
			System.out.println("the context file exists already: " + contextFile.getPath());
			return;
		}

		String content = readFile( getContextTmplDir() + File.separator + getDefaultTmpl() );
		writeFile( contextFile, content );
		System.out.println("created context file: " + contextFile.getPath());
	}

	/**
	 * A null result from FileUtil.getStrFromFile becomes a BuildException that names the file.
	 */
	private String readFile( String fileName )
	{
		String content = FileUtil.getStrFromFile( fileName );
		if( content == null )
			throw new BuildException("the file is missing: " + fileName);

		return content;
	}

	private void writeFile( File file, String content )
	{
		try {
			// Parent folders are created first, so output can go into folders that do not exist
			// yet. content.getBytes() encodes with the platform default charset.
			file.getAbsoluteFile().getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream( file );
			fos.write( content.getBytes() );
			fos.close();
		} catch (IOException e) {
			throw new BuildException(e);
		}
	}
	
	/**
	 * Runs the task with no attributes set, so validate rejects the missing method with a
	 * BuildException.
	 */
	public static void main(String[] args) throws Exception
	{	
		AiCoder aiCoder = new AiCoder();
		aiCoder.execute();
	}
}
