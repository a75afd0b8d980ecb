/*
 * Validates a wizard input field as an integer that may be limited to an inclusive range. An empty
 * field fails. Without validator data, any non-empty text passes, even text that is not a number.
 * With a range, a value outside it fails like an empty field, and text that is not a number parses
 * to -1. On failure a localized message is shown when a user interface exists.
 */
package com.ibm.scm.install;

import com.installshield.wizardx.panels.UserInputFieldValidator;

public class IntRangeFieldValidator
	extends UserInputFieldValidator
{
	final static private String bundleName = "com.ibm.jac.install.jacinstall";
	
	/**
	 * Returns -1 for text that does not parse, e.g. "abc" or "".
	 */
	private int getValue(String value)
	{
		int intValue;
		
		try
		{
			intValue = Integer.parseInt(value);
		}
		catch(Exception e)
		{
			intValue = -1;
		}

		return intValue;
	}
	
	
	public boolean validate()
	{
		boolean valid = false;
		boolean isEmpty = false;
		boolean useRange = false;
		String minString = null;
		String maxString = null;
		int minInt = -1;
		int maxInt = -1;

		int value = -1;
		String caption = null;
		String valValue = null;
		int commaLoc;
		
		caption = getField().getCaption();
		valValue = getField().getValue();
		
		if( valValue == null || valValue.equals(""))
		{
			isEmpty = true;
		}
		else
		{
			value = getValue(valValue);
		}
		
		// Get range values
		valValue = getField().getValidatorData();
				
		if( valValue != null && ! valValue.equals("") )
		{
			// The validator data has the form "min,max". For example, "1,65535" accepts 1 through
			// 65535, both ends included.
			commaLoc = valValue.indexOf(",");
			minString = valValue.substring(0,commaLoc); 
			maxString = valValue.substring(commaLoc+1); 
			minInt = getValue(minString);
			maxInt = getValue(maxString);
			useRange = true;
		}
		
		if( isEmpty == false )
		{
			if( useRange )
			{
				// Check range
				if( value < minInt || value > maxInt )
				{
					isEmpty = true; // Out of range is same as empty
				}
			}
		}
		
		if( isEmpty == false )
		{
			valid = true;
		}
		else
		{
			// Display error message
			if( getUserInterface() != null )
			{
				String title = resolveString("$L("+bundleName+",InvalidDataTitle)");
				String msg = null;
				
				if( useRange )
				{
					// Specify value between %1 and %2 for %3
					msg = resolveString("$L("+bundleName+",SpecifyIntBetween,"+minString+","+maxString+","+caption+")");
				}
				else
				{
					// Specify value for %1
					msg = resolveString("$L("+bundleName+",SpecifyValue,"+caption+")");
				}
				// The message text names the range when there is one, and otherwise only the field
				// caption.
				getUserInterface().displayUserMessage(title,msg,3);
			}
			valid = false;
		}
					
		return valid;
	}
}
