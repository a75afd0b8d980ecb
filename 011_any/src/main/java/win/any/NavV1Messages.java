/*
 * Supplies English message texts for a check that reports antivirus scan information, keyed by a
 * description entry and three warning IDs. Each warning text starts with its own ID, and its {0}
 * and {1} placeholders are filled in by the caller's message formatting.
 */
package win.any;

import java.util.ListResourceBundle;

public class NavV1Messages  extends ListResourceBundle
 {
 	private final static String COPYRIGHT = "Examplesoft Confidential " + //$NON-NLS-1$
                                             "OCO Source Materials " + //$NON-NLS-1$
                                             "5724-F82 " + //$NON-NLS-1$
                                             "(C) Copyright Examplesoft Corp. 2003, 2005 " + //$NON-NLS-1$
                                             "The source code for this program is not published or otherwise " + //$NON-NLS-1$
                                             "divested of its trade secrets, irrespective of what has been " + //$NON-NLS-1$
                                             "deposited with the U.S. Copyright Office."; //$NON-NLS-1$

 	/**
 	 * The fully qualified class name, usable as the base name passed to ResourceBundle.getBundle.
 	 */
 	public static final String CLASS_NAME = "win.any.NavV1Messages";
 	public static final String description = "description";

 	/**
 	 * Each key's value equals its own name, so prefixing a text with the key repeats the message
 	 * ID.
 	 */
 	public static final String HCVWA0100W = "HCVWA0100W";
 	public static final String HCVWA0101W = "HCVWA0101W";
 	public static final String HCVWA0102W = "HCVWA0102W";
	/**
	 * Returns the shared static array itself, which ListResourceBundle reads to build its lookup
	 * table.
	 */
	public Object[][] getContents(){return contents_;}

 	/**
 	 * HCVWA0101W expects the value name as {0} and the registry key as {1}.
 	 */
 	private static final Object[][] contents_ = {
 		{description, "Description: Returns Norton AntiVirus or Symantec AntiVirus scan information.\nCommand: GetLongPathName.exe\nRegistry Keys: various"},

 		// Error messages

 		{HCVWA0100W, HCVWA0100W + " Registry key {0} was not found in the Windows registry."},
 		{HCVWA0101W, HCVWA0101W + " Registry value {0} does not exist for the key {1} in the Windows registry."},
 		{HCVWA0102W, HCVWA0102W + " Neither Norton AntiVirus nor Symantec AntiVirus software is installed on this system."},

 		};
 }
