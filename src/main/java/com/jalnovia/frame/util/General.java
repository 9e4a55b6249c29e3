package com.jalnovia.frame.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * General string, time and console helpers used by the Ant tasks.
 */
public class General
{
	/**
	 * true when the string is not null and not blank.
	 */
	public static boolean isValid( String value )
	{
		return value != null && value.trim().length() > 0;
	}

	/**
	 * "" for null, else the string itself.
	 */
	public static String getString( String value )
	{
		if( value == null )
			return "";

		return value;
	}

	/**
	 * Splits text at every occurrence of sep, taken literally; empty pieces are kept, and null
	 * text gives an empty list.
	 */
	public static List getStrList( String text, String sep )
	{
		List strList = new ArrayList();
		if( text == null )
			return strList;

		int bgnPos = 0;
		int sepPos = text.indexOf(sep);
		while( sepPos >= 0 )
		{
			// "a,,b," split at "," gives "a", "", "b", "": the piece after the last sep is always
			// added.
			strList.add( text.substring(bgnPos, sepPos) );
			bgnPos = sepPos + sep.length();
			sepPos = text.indexOf(sep, bgnPos);
		}
		strList.add( text.substring(bgnPos) );

		return strList;
	}

	public static String[] getStrArr( String text, String sep )
	{
		return (String[])getStrList(text, sep).toArray(new String[0]);
	}

	/**
	 * Replaces every literal occurrence of from in src by to.
	 */
	public static String getReplaceStr( String src, String from, String to )
	{
		if( src == null )
			return null;

		// Only a null src gives null; a null from or to throws NullPointerException.
		return src.replace(from, to);
	}

	/**
	 * The time as text down to the millisecond, e.g. "20261212145018123".
	 */
	public static String getTime( Date date )
	{
		// SimpleDateFormat is not thread-safe, so a new one per call keeps this usable from
		// several threads.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
	}

	/**
	 * Prints the prompt and returns the line typed on standard input, or null at its end.
	 */
	public static String getConsoleInput( String prompt ) throws IOException
	{
		System.out.print(prompt);
		System.out.flush();

		// A new reader wraps System.in on each call; input it buffered past the returned line is
		// lost.
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		return reader.readLine();
	}

	/**
	 * The number in value, or def when value is empty or not a number.
	 */
	public static short getShort( String value, short def )
	{
		if( !isValid(value) )
			return def;

		try
		{
			// Values outside -32768..32767, e.g. "40000", also give def; blanks around the number
			// are trimmed first.
			return Short.parseShort(value.trim());
		}
		catch( NumberFormatException e )
		{
			return def;
		}
	}
}
