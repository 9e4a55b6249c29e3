/*
 * Runs one command per path listed in a control file, as an Ant task. execute reads the file,
 * keeps distinct non-blank lines, and skips comment lines and lines without a path separator. Each
 * remaining line is split into filePath and fileName, which are substituted into both command and
 * baseDir. doExecCmd then runs the command and judges success by exit code and, if succeedEndWith
 * is set, by the last output line. Failures are collected and printed at the end with a success
 * and failure count; none of them stops the build.
 */
package com.jalnovia.tools.ant;

import com.jalnovia.frame.util.FileUtil;
import com.jalnovia.frame.util.General;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * FileBatch:
 * 1. 建立一个批量处理的控制列表，控制列表存储在 file 属性指定的文件中。
 * 2. 在命令行中 给出一个命令，可以使用 $fileName, $filePath, $fullPath，这些“参数”，其值取自
 * 控制文件中的一个文件名。
 * 3. baseDir属性定义了执行命令的基准位置（文件路径），可以使用 $filePath 变量。
 * 
 */
public class FileBatch extends Task{
				
    private String file = null;
    private String baseDir = null;
    private String command = null;
    private String succeedEndWith = null;
    
    /**
     * Built by doInit from succeedEndWith split on "||". Each entry is tried against the last
     * output line, first as exact text and then as a regex.
     */
    private List succeedEndWithList = null;
    
    /**
     * execute calls this first so doExecCmd finds the list ready. When succeedEndWith is empty the
     * list stays null, and doExecCmd then skips the check that reads it.
     */
    private void doInit()
    {
    	if( General.isValid( succeedEndWith ) )
    	{
    		String[] strArr = General.getStrArr(succeedEndWith, "||");
    		succeedEndWithList = Arrays.asList( strArr );
    	}
    }
    
    /**
     * Runs every check instead of stopping at the first, so all problems are printed at once. A
     * false result makes execute return quietly rather than fail the build.
     */
    private boolean isValid( String fc )
    {
    	boolean bool = true;
    	
    	if( !General.isValid(fc) )
    	{
    		System.out.println("this file content is empty.");
    		bool = false;
    	}
    	
    	if( !General.isValid(this.file) )
    	{
    		System.out.println("file property is not setted.");
    		bool = false;    		
    	}
    	
    	if( !General.isValid(this.baseDir) )
    	{
    		System.out.println("baseDir property is not setted.");
    		bool = false;    		
    	}
    	
    	return bool;
    }
    
    /**
     * The separator is "\r\n" if it occurs anywhere in the text, else "\n". Lines are trimmed,
     * blanks dropped and duplicates dropped in first-seen order, so a path listed twice runs once.
     */
    private List getStrList( String fc )
    {
        String lineSepor = "\r\n";			// check whether is the default line_sepor
        if( fc.lastIndexOf(lineSepor) < 0 )
        	lineSepor = "\n";
        
        // get string arr 
    	List outList = new ArrayList();	
    	    	
    	List strList =  General.getStrList(fc, lineSepor);		
    	Iterator itr = strList.iterator();
    	
    	while( itr.hasNext() )
    	{
    		String curLine = General.getString((String)itr.next()).trim();
    		if( curLine.length() > 0 )
    		{
        		if( outList.contains(curLine) == false )
        			outList.add(curLine);
    		}
    	}
    	
    	return outList;
    }
    
	public void execute() throws BuildException {
		System.out.println("{{{ ************************************ FileBatch bgn *********************************** }}}");
		this.doInit();
		
		String fc = FileUtil.getStrFromFile(file);		
		if( !this.isValid(fc) )
			return;

		System.out.println("    command is \"" + command + "\"");
		System.out.println("    baseDir is \"" + baseDir + "\"");
		
		List strList = this.getStrList(fc);
		
		List failureList = new ArrayList();
		List succeedList = new ArrayList();
		int iRtn = 0;
		
		StringBuffer sbInfo = new StringBuffer();
		for(Iterator itr = strList.iterator(); itr.hasNext(); )
		{
			String curLine = (String)itr.next();
			// Lines beginning with # or // are treated as comments.
			if( curLine.indexOf("#") == 0 )
				continue;
			if( curLine.indexOf("//") == 0 )
				continue;
				
	        // Splits at whichever separator comes last. "src/a/b.txt" gives filePath "src/a" and
	        // fileName "b.txt"; a bare name with no separator is skipped.
	        int sc1 = curLine.lastIndexOf("\\");	// the last separator
	        int sc2 = curLine.lastIndexOf("/");
	        int sc = sc1 > sc2 ? sc1 : sc2;
	        
	        if( sc < 0 )
	        {
	        	System.out.println("ignore non path line:" + curLine);
	        	continue;
	        }
	        
	        String filePath = curLine.substring(0, sc);
	        String fileName = curLine.substring(sc+1);
	        
	        String execDir = this.getExecPath(baseDir, filePath);
	        
	        String cmdLine = getRealCmdLine( this.command, curLine, filePath, fileName);
	        
	        // The buffer is cleared for each line, so a failure's reason describes only that line.
	        sbInfo.delete(0, sbInfo.length());

	        try {
				iRtn = this.doExecCmd( cmdLine, execDir, fileName, sbInfo );
			} catch (Exception e) {
				// -9999 marks a command that threw, for example one that could not be started or
				// whose directory does not exist.
				iRtn = -9999;
				sbInfo.append("exception happend");
    	        System.out.println("    Message：" + e.getMessage());
    	        System.out.println("    Command：" + cmdLine);
    	        System.out.println("    ExecDir：" + execDir);				
			}
						
	        if( iRtn != 0 )
	        {
	        	failureList.add( new String[]{curLine, sbInfo.toString()} );
	        	continue;
	        }
	        
	        succeedList.add( new String[]{curLine} );
		}
	
		for(int i=0; i < failureList.size(); i++)
		{
			String[] curArr = (String[])failureList.get(i);
			System.out.println("    process failed; file->" + curArr[0] + "                 (" + curArr[1] + ")");
		}

		System.out.println("{{{ ************************ FileBatch end; success:" + succeedList.size() + ", failure:" + failureList.size() + " ************************ }}}");
	}

    public void setFile( String value )
    {
    	this.file = value;
    }
    public void setBaseDir( String value )
    {
    	this.baseDir = value;
    }
    public void setCommand( String value )
    {
    	this.command = value;
    }  
    public void setSucceedEndWith( String value ) 
    {
    	this.succeedEndWith = value;
    }

    /**
     * strCmd, a line from batchControlFile.
     */
    protected String getRealCmdLine( String strCmd, String fullPath, String filePath, String fileName )
    {
    	String cmdLine = null;
    	
    	cmdLine = General.getReplaceStr(strCmd, "$fileName", fileName);
    	cmdLine = General.getReplaceStr(cmdLine, "$filePath", filePath);
    	cmdLine = General.getReplaceStr(cmdLine, "$fullPath", fullPath);
    	
    	return cmdLine;
    }
    
    /**
     * baseDir:	execution base path of command;  the $filePath may exists in baseDir
     */
    protected String getExecPath( String baseDir, String filePath )
    {
    	String execPath = null;
    	
        if( baseDir.indexOf("$filePath") >= 0 )
        	execPath = General.getReplaceStr(baseDir, "$filePath", filePath);
        else
        	execPath = baseDir;
        
        return execPath;
    }
    
    /**
     * @param sbInfo - for return
     */
    protected int doExecCmd( String cmdLine, String execDir, String fileName, StringBuffer sbInfo ) throws Exception
    {
        Process cmd = null;
        
        // Standard error is discarded, so a command that writes much to it can't block on a full
        // pipe.
        cmd = new ProcessBuilder( cmdLine.trim().split("\\s+") ).directory( new File(execDir) )
                .redirectError( ProcessBuilder.Redirect.DISCARD ).start();
        // Standard output is read to its end before waitFor, so the child never waits on a full
        // output pipe. Blank lines are skipped and the last non-blank line is kept for the success
        // check.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(cmd.getInputStream()), 4096);
        String strLine;
        System.out.println();
        System.out.println("    Excuting '" + cmdLine + "' in path ");
        System.out.println("        '" + execDir + "';");
        
        System.out.println("-------------------------------------------------------------------------------------------{{{");
        String lastLine = "";
        while ((strLine = bufferedReader.readLine()) != null) {
        	if( strLine == null || strLine.trim().length() == 0 )
        	{
        		continue;
        	}
        	
            if (strLine.endsWith("\n")) {
               strLine.substring(0, strLine.length() - 1);
            }
            if( strLine.trim().length() > 0 )
            {
            	lastLine = strLine;
                System.out.println("    "+strLine);
            }
        }
        System.out.println("-------------------------------------------------------------------------------------------}}}");
        
        bufferedReader.close();
        cmd.waitFor();

        // A non-zero exit code is returned as the failure itself; the output check runs only after
        // a zero exit.
        int iRtn = cmd.exitValue();
		if( iRtn != 0 )
		{
			sbInfo.append("返回码不为0");
		}
		else if( General.isValid(this.succeedEndWith) )
		{			
			// Occurrences of the current file name are turned into "$fileName", so one entry can
			// match output for every file.
			if( lastLine.indexOf(fileName) >= 0 )
				lastLine = General.getReplaceStr(lastLine, fileName, "$fileName");
		    
			iRtn = 9998;			
			for(Iterator itr = succeedEndWithList.iterator(); itr.hasNext(); )
			{
				String strItr = (String)itr.next();
				
				if( lastLine.equals(strItr) )
				{
					iRtn = 0;
					break;
				}
				
				// A match anywhere in the line counts, because find is used. An entry that is not
				// a valid regex throws, and execute then records -9999 for that line.
				Pattern p = Pattern.compile ( strItr );

			    Matcher m = p.matcher( lastLine );

			    if ( m.find() )
			    {
			    	iRtn = 0;
			    	break;
			    }
			}
			
			if( iRtn == 9998 )
				sbInfo.append("输出信息不正确");
		}
       
        return iRtn;
    }
    
    /**
     * Shows a succeedEndWith-style pattern: find on "Committed revision 648." matches, and
     * group(0) prints the whole matched text.
     */
    public static void main( String[] args)
    {
    	String ps = "Committed revision ([\\d]+).";
    	
    	Pattern p = Pattern.compile(ps);
    	Matcher m = p.matcher("Committed revision 648.");
    	
    	if( m.find() )
    	{
    		System.out.println(m.group(0));
    	}
    	else
    		System.out.println("none");
    }
}
