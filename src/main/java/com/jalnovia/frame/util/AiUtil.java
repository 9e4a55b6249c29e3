package com.jalnovia.frame.util;

/**
 * Naming helpers for generated code.
 */
public class AiUtil
{
	/**
	 * A lower-case db column name to its object field name in lower camel case:
	 * "user_name" gives "userName", "id" gives "id".
	 */
	public static String getObdNameFromDbName( String dbName )
	{
		StringBuffer sb = new StringBuffer();
		boolean toUpper = false;

		for(int i=0; i < dbName.length(); i++)
		{
			char c = dbName.charAt(i);
			// Underscores are dropped and only upper-case the next char, so "a__b" gives "aB" and
			// "_id" gives "Id".
			if( c == '_' )
			{
				toUpper = true;
				continue;
			}

			if( toUpper )
				c = Character.toUpperCase(c);
			sb.append(c);
			toUpper = false;
		}

		return sb.toString();
	}
}
