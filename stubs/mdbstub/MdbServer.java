package mdbstub;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * STAND-IN for the MDB server, which can't be had here: a loopback socket server that takes the
 * requests MdbClient sends through SockNotify and runs their SQL on one in-memory H2 database.
 * Request: three ints (message type, body length, 0), then the MdbQuery body (long flag, 128-byte
 * table name, 1024-byte SQL). Answer: three ints (message type, 7200, 0), then 7200 bytes of text,
 * ISO-8859-1 and NUL-padded: a query's column names and rows, another statement's update count, or
 * the SQL error's message.
 * Start: java -cp <h2 jar> stubs/mdbstub/MdbServer.java [port, default 37777]
 */
public class MdbServer
{
	public static final int RETURN_LENGTH = 7200;

	private static Connection conn = null;

	public static synchronized ServerSocket start( int port ) throws Exception
	{
		if( conn == null )
		{
			conn = DriverManager.getConnection("jdbc:h2:mem:mdb;DB_CLOSE_DELAY=-1");
			execute("create table cabmmdbparam (name varchar(64), num int)");
			// a first query loads H2's query classes, so that MdbClient's short timeout holds later
			execute("select * from cabmmdbparam");
		}

		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread()
		{
			public void run()
			{
				try
				{
					while( true )
						serve( server.accept() );
				}
				catch( IOException e )
				{
					// the server socket was closed
				}
			}
		}.start();

		return server;
	}

	private static void serve( final Socket socket )
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					DataInputStream in = new DataInputStream(socket.getInputStream());
					// buffered, so that each answer leaves in one write at the flush
					DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
					while( true )
					{
						int msgType = in.readInt();
						byte[] body = new byte[in.readInt()];
						in.readInt();
						in.readFully(body);

						String sql = new String(body, 136, body.length - 136, "ISO-8859-1");
						if( sql.indexOf('\0') >= 0 )
							sql = sql.substring(0, sql.indexOf('\0'));
						sql = sql.trim();
						if( sql.endsWith(";") )
							sql = sql.substring(0, sql.length() - 1);

						byte[] res = new byte[RETURN_LENGTH];
						byte[] text = execute(sql).getBytes("ISO-8859-1");
						System.arraycopy(text, 0, res, 0, Math.min(text.length, RETURN_LENGTH));

						out.writeInt(msgType);
						out.writeInt(RETURN_LENGTH);
						out.writeInt(0);
						out.write(res);
						out.flush();
					}
				}
				catch( IOException e )
				{
					// the client closed the connection
				}
				finally
				{
					try
					{
						socket.close();
					}
					catch( IOException e )
					{
					}
				}
			}
		}.start();
	}

	private static synchronized String execute( String sql )
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			Statement stmt = conn.createStatement();
			if( stmt.execute(sql) )
			{
				ResultSet rs = stmt.getResultSet();
				ResultSetMetaData meta = rs.getMetaData();
				for(int i=1; i <= meta.getColumnCount(); i++)
					sb.append(i > 1 ? "\t" : "").append(meta.getColumnName(i));
				sb.append("\n");

				while( rs.next() )
				{
					for(int i=1; i <= meta.getColumnCount(); i++)
						sb.append(i > 1 ? "\t" : "").append(rs.getString(i));
					sb.append("\n");
				}
			}
			else
			{
				sb.append(stmt.getUpdateCount()).append("\n");
			}
			stmt.close();
		}
		catch( SQLException e )
		{
			sb.append(e.getMessage()).append("\n");
		}

		return sb.toString();
	}

	public static void main( String[] args ) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 37777;
		start(port);
		System.out.println("MDB stand-in listening on 127.0.0.1:" + port);
	}
}
