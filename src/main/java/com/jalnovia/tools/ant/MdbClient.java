/*
 * Ant task that sends SQL statements over one TCP socket to a query server and prints the text
 * results. execute opens the socket through doInit, runs the statements read from sqlFile and then
 * those in the task's nested text, each through execText, which breaks the text into statements
 * and hands each to execSql. Every statement shares the one socket and the single reused
 * mdbQry/mdbRet pair, so the calls must run one after another on that connection. The socket is
 * closed on every path through execute, and execute turns any failure into a BuildException.
 */
package com.jalnovia.tools.ant;

import com.jalnovia.frame.util.FileUtil;
import com.jalnovia.frame.util.General;
import com.jalnovia.tools.mdb.MdbQuery;
import com.jalnovia.tools.mdb.MdbQueryReturn;
import com.jalnovia.tools.socket.SockNotify;

import java.net.Socket;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;

public class MdbClient extends org.apache.tools.ant.Task
{
    /**
     * Message type that tags every query sent through SockNotify.sendNotify.
     */
    public static int MDB_QUERY_MSG_TYPE=10200;

    Socket socket =null;
    private String mdbHost="127.0.0.1";
    private int mdbPort=37777;
    /**
     * Passed to Socket.setSoTimeout, so it is a read timeout in milliseconds; a value of 0 would
     * wait without limit.
     */
    private int mdbTimeout=10;

    private String sqlFile=null;
    private String textSql=null;

    /**
     * Request and reply objects shared by every execSql call; each call sets its SQL on mdbQry and
     * reads the reply text from mdbRet, so both reflect only the latest statement.
     */
    MdbQuery mdbQry=new MdbQuery();
    MdbQueryReturn mdbRet=new MdbQueryReturn();

    public String getMdbHost()
    {
        return mdbHost;
    }

    public void setMdbHost( String mdbHost )
    {
        this.mdbHost=mdbHost;
    }

    public int getMdbPort()
    {
        return mdbPort;
    }

    public void setMdbPort( int mdbPort )
    {
        this.mdbPort=mdbPort;
    }

    public int getMdbTimeout()
    {
        return mdbTimeout;
    }

    public void setMdbTimeout( int mdbTimeout )
    {
        this.mdbTimeout=mdbTimeout;
    }

    public String getSqlFile()
    {
        return sqlFile;
    }

    public void setSqlFile( String sqlFile )
    {
        this.sqlFile=sqlFile;
    }

    /**
     * Ant passes the element's nested character text here; a later call replaces the earlier text
     * rather than appending to it.
     */
    public void addText( String data )
    {
        textSql=data;
    }

    /**
     * Returns false and prints the stack trace if connecting or setting an option throws; if the
     * constructor itself throws, socket stays null.
     */
    private boolean doInit()
    {
        try
        {
            System.out.println("connecting to mdbHost "+mdbHost+":"+mdbPort);
            socket=new Socket(mdbHost,mdbPort);
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(mdbTimeout);
            // Linger is turned off, so close returns at once and the 1 second value has no effect.
            socket.setSoLinger(false,1);
            return true;
        }
        catch(Exception e)
        {
        	e.printStackTrace(System.err);
            return false;
        }
    }

    /**
     * Closes only a socket that exists and has connected; close errors are printed rather than
     * thrown, so cleanup never replaces the task's own result.
     */
    private void closeSocket()
    {
        if (socket!=null && socket.isConnected())
        {
            try
            {
                socket.close();
            }
            catch(Exception e)
            {
            	e.printStackTrace(System.err);
            }
        }
    }

    private boolean execSql( String execSql, StringBuffer sb )
    {
    	// Makes sure the statement ends with a semicolon: "select 1 " becomes "select 1;", while
    	// "select 1;" is left unchanged.
    	execSql = execSql.trim();
    	if( ! execSql.endsWith(";")) execSql = execSql + ";";
    	
        mdbQry.setFlag(4L);
        mdbQry.setQuerySql(execSql);
        
        boolean retVal=true;
        sb.append("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n");
    	sb.append("executing sql: "+execSql+"\n");
    	sb.append("\n");

        try
        {
            retVal=SockNotify.sendNotify(socket, MDB_QUERY_MSG_TYPE, mdbQry, mdbRet);
            // The reply text is appended whether sendNotify returned true or false; only an
            // exception skips it and the closing banner.
            sb.append(mdbRet.getQueryRes());
        	sb.append("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n");
        }
        catch(Exception e)
        {
        	e.printStackTrace(System.err);
            retVal=false;
        }

        return retVal;
    }

    /**
     * Returns false for null text; otherwise it runs each non-blank piece in order and stops at
     * the first failure, and it returns true when every piece is blank.
     */
    private boolean execText(String text, StringBuffer sb)
    {
    	if( text == null )
    	{
    		System.out.println("\t exec text is null");
    		return false;
    	}
    	
		List listSql = General.getStrList(text, ";");  
		
		boolean retVal = true;
		String sql;		
		Iterator itSql = listSql.iterator();
		while(itSql.hasNext())
		{
			sql = (String) itSql.next();
			if( sql.trim().length() == 0 ) continue;
    		retVal = execSql(sql, sb);
			
    		// as long as one sql failed, we stop
    		if( ! retVal ) break;
		}
		
		return retVal;
    }
    
    /**
     * The file stage runs before the nested text stage, and each stage's buffer is printed only
     * after that stage succeeds, so a failing stage prints none of its results. With neither
     * sqlFile nor text set, the task still connects and succeeds.
     */
    public void execute() throws BuildException
    {
    	System.out.println("{{{ ************************************ MdbClient bgn *********************************** }}}");

    	boolean execRes = false;
        if( doInit()==false)
        {
        	System.out.println("\t MdbClient init error.");
        	closeSocket();
        	
        	execRes = false; // failed
        }
        else
        {
        	// breaking out of the labeled try still runs the code after it.
        	//
        	execBlock:
        	try
            {
	        	StringBuffer sb = new StringBuffer();
	
	        	// sqlFile is optional; when it is set, a missing or empty file fails the task
	        	// before any statement from the nested text runs.
	        	if( General.isValid(sqlFile))
	        	{
	        		if( !FileUtil.isFileExist(sqlFile))
	    	    	{
	        			System.out.println("\t file not exist("+sqlFile+").");
	        			execRes = false;
	        			break execBlock;
	    	    	}
	    			
	    			String fileContent = FileUtil.getStrFromFile(sqlFile);
	    			if( !General.isValid(fileContent) )
	    			{
	    				System.out.println("\t file content is empty("+sqlFile+").");
	    				execRes = false;
	    				break execBlock;
	    			}
	    			
	    			execRes = execText(fileContent, sb);
	    			if( execRes==false)
	    			{
	    				System.err.println("\t texec file failed");
	    				execRes = false;
	    				break execBlock;
	    			}

	    			System.out.println(sb.toString());
	    			// Emptied so that the text stage's printout holds only its own results.
	    			sb.delete(0, sb.length());
	        	}

	        	if( General.isValid(textSql))
	    		{
	    			execRes = execText(textSql, sb);
	    			if( execRes==false)
	    			{
	    				System.err.println("\t exec task content failed");
	    				execRes = false;
	    				break execBlock;
	    			}
	    			System.out.println(sb.toString());
	    		}
	
	        	// finally, make sql exec ok, set true.
	        	execRes = true;
            }
            finally 
            {
            	closeSocket();
            }
        }

    	System.out.println("{{{ ************************************ MdbClient end *********************************** }}}");
    	if( !execRes )
    		throw new BuildException("MdbClient failed.");
    }

    // using to test
    //
    public static void main( String[] args ) throws Exception
    {
    	// Connects to a local server with a 100 ms read timeout and runs two fixed statements.
    	MdbClient mdbClient = new MdbClient();
    	mdbClient.setMdbHost("localhost");
    	mdbClient.setMdbPort(37777);
    	mdbClient.setMdbTimeout(100);

        if(mdbClient.doInit() ==false)
        {
            System.err.println("init mdb client err.");
            System.exit(-1);
        }

        StringBuffer sb = new StringBuffer();
        boolean retVal = true;
        retVal = mdbClient.execSql("insert into cabmmdbparam values ('test22', 10022)", sb);
        // retVal keeps only this second result, so the outcome of the insert does not decide what
        // is printed.
        retVal = mdbClient.execSql("select * from cabmmdbparam;", sb);
        if (retVal)
            System.out.println(sb.toString());
        else
            System.out.println("socket error.");

        mdbClient.closeSocket();
    }
}
