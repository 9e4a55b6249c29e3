/*
 * Turns a text file of field declarations into __ASSIGN_OBD_ITEM__ macro calls and prints them to
 * standard output. Only lines that start with a recognized data type followed by a space and a
 * name ending in ';' are used. The first two macro arguments come from the conversion mode, unless
 * cvtFrom or cvtTo overrides them. The third is the upper-cased field name and the fourth comes
 * from AiUtil.getObdNameFromDbName.
 */
package com.jalnovia.tools.ant;

import com.jalnovia.frame.util.AiUtil;
import com.jalnovia.frame.util.FileUtil;
import com.jalnovia.frame.util.General;

import java.util.Arrays;
import java.util.Collection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Reads struct field declarations from a file and prints matching
 * __ASSIGN_OBD_ITEM__ lines.
 */
public class CodeToolkit extends Task{		
	/**
	 * Built-in type names. isDataType also accepts any word that is 'S' followed by an uppercase
	 * letter.
	 */
	public static Collection paraTypes = null;
	
	static{
		paraTypes = Arrays.asList(new String[]{"int16","int32","int64","string","datetime"});
	}

	/**
	 * Has no Ant setter, so the task always uses mode 1 under Ant; only main changes it, from
	 * console input.
	 */
	private short cvtMode = CVT_MODE_STRUCT_TO_PMGR;
	private String file = null;
	private String cvtFrom = null;
	private String cvtTo = null;
	
	public static final short CVT_MODE_STRUCT_TO_PMGR = 1;	
	public static final short CVT_MODE_LIST_FROM_PMGR = 2;

	public void setFile( String value )
	{
		this.file = value;
	}
	
	public void setCvtFrom( String value )
	{
		this.cvtFrom = value;
	}

	public void setCvtTo( String value )
	{
		this.cvtTo = value;
	}
	
	public CodeToolkit()
	{
	}
	
	/**
	 * Examples: "int32" and "SOrder" are accepted; "String" is rejected because its second letter
	 * is lowercase, and "S" is rejected as too short.
	 */
	protected boolean isDataType( String dataType )
	{
		if( paraTypes.contains(dataType) == false )
		{
			if( dataType.length() < 2 || dataType.charAt(0) != 'S' )
				return false;
			if( Character.isUpperCase(dataType.charAt(1)) == false  )
				return false;
		}
		
		return true;
	}
	
	public void execute() throws BuildException {
		System.out.println("***************** CodeToolkit bgn *****************");

    	String inputContent = FileUtil.getStrFromFile( file );

    	String[] strArr = General.getStrArr( inputContent, "\n" );
		StringBuffer sb = new StringBuffer();
		
		String fstPara = null;
		String scdPara = null;
		
		if( cvtMode == CVT_MODE_STRUCT_TO_PMGR )
		{
			fstPara = "sStructPmgr";
			scdPara = "sStruct";
		}
		else if( cvtMode == CVT_MODE_LIST_FROM_PMGR )		//list obtained by pmgr.
		{
			fstPara = "(*itr)";
			scdPara = "(*itr_pmgr)";
		}
		else
			throw new IllegalArgumentException("cvtMode is not recognized:"+cvtMode);
				
		// Non-empty cvtFrom and cvtTo take precedence over the mode's default operands.
		if( General.isValid(cvtFrom) )
			fstPara = cvtFrom;
		if( General.isValid(cvtTo) )
			scdPara = cvtTo;

		for(int i=0; i < strArr.length; i++)
		{
			String curLine = strArr[i];
			if( curLine == null )
				continue;
			
			curLine = curLine.trim();
			if( curLine.length() == 0 )
				continue;
						
			// continue only when the line is begin with a data_type
			int spacePos = curLine.indexOf(" ");
			if( spacePos < 0 )
				continue;

			String bgnWord = curLine.substring(0, spacePos);
			if( this.isDataType( bgnWord ) == false )
				continue;

			// get the db field_name
			int semicolonPos = curLine.indexOf(";",spacePos);
			if( semicolonPos < 0 )
				continue;
			
			// Example: "int32 ORDER_ID;" gives dbName "order_id" and emits
			// __ASSIGN_OBD_ITEM__(sStructPmgr, sStruct, ORDER_ID, <name from AiUtil>); in mode 1.
			String dbName = curLine.substring(spacePos, semicolonPos).trim().toLowerCase();
			String fldName = AiUtil.getObdNameFromDbName(dbName);
						
			System.out.println("find a field: " + fldName);
	
			sb.append("__ASSIGN_OBD_ITEM__(");
			
			sb.append(fstPara).append(", ").append(scdPara).append(", ");
			sb.append(dbName.toUpperCase()).append(", ").append(fldName).append(");");

			sb.append("\n");
		}
		
		System.out.println();
		System.out.println(sb.toString());
		
		
		System.out.println("***************** CodeToolkit end *****************");
	}
		
	public static void main(String[] args) throws Exception
	{
		CodeToolkit instance = new CodeToolkit();
		instance.setFile("D:\\obdStruct.txt");
		
		String cvtMode = General.getConsoleInput("请输入转换模式，[1]:struct to pmgr; [2]:list from pmgr, default[1]->");
		// General.getShort falls back to mode 1 on unusable input; a number other than 1 or 2
		// makes execute throw IllegalArgumentException.
		instance.cvtMode = General.getShort(cvtMode, CVT_MODE_STRUCT_TO_PMGR);
		
		instance.execute();
	}
}
