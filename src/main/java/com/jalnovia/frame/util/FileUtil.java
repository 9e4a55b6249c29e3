package com.jalnovia.frame.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * File helpers used by the Ant tasks.
 */
public class FileUtil
{
	/**
	 * The file's whole text, or null when path is null or the file can't be read.
	 */
	public static String getStrFromFile( String path )
	{
		if( path == null )
			return null;

		try
		{
			FileInputStream fis = new FileInputStream(path);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int num = 0;
			while( (num = fis.read(buf)) != -1 )
			{
				baos.write(buf, 0, num);
			}
			fis.close();

			// Decodes with the platform's default charset, so non-ASCII text reads differently
			// from machine to machine.
			return baos.toString();
		}
		catch( IOException e )
		{
			return null;
		}
	}

	public static boolean isFileExist( String path )
	{
		// false for a directory as well as for a missing path.
		return path != null && new File(path).isFile();
	}
}
