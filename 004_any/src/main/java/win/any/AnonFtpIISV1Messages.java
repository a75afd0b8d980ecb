package win.any;

import java.util.ListResourceBundle;

/**
 * Messages for AnonFtpIISV1
 */
public class AnonFtpIISV1Messages extends ListResourceBundle {

    /**
     * Held only as a string constant; no method in this class reads it.
     */
    private static final String COPYRIGHT = "Sample Vendor Confidential OCO Source Materials 5724-F82 (C) Copyright Sample Vendor Inc. 2003, 2004 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

    /**
     * Fully qualified name of this bundle, matching the package and class, for use as the base
     * name when loading it.
     */
    public static final String CLASS_NAME = "win.any.AnonFtpIISV1Messages";  //$NON-NLS-1$


    /**
     * Key for the bundle's description entry, which lists the registry keys read and the
     * executable run to collect permissions.
     */
    public static final String description                  = "description"; //$NON-NLS-1$

    /**
     * 0020E  An error occurred obtaining the {0} object while retrieving file permissions for file: {1}.
     */
    public static final String HCVWA0020E = "HCVWA0020E"; //$NON-NLS-1$
    /**
     * 0021E  An out of memory condition occurred when processing object {0} while getting the file permissions for file: {1}.
     */
    public static final String HCVWA0021E = "HCVWA0021E"; //$NON-NLS-1$

    /**
     * 0022E  A security descriptor without a DACL was found while getting the file permissions for file: {0}.
     */
    public static final String HCVWA0022E = "HCVWA0022E"; //$NON-NLS-1$

    /**
     * 0023E  Incorrect SID encountered while obtaining the file permissions for file {0}.
     */
    public static final String HCVWA0023E = "HCVWA0023E"; //$NON-NLS-1$


    /**
     * 0024E  Unknown ACE type encountered while obtaining the file permissions for file: {0}.
     */
    public static final String HCVWA0024E = "HCVWA0024E"; //$NON-NLS-1$

    /**
     * 0025E  An error occurred retrieving the account name while obtaining file permissions for file {0}.
     */
    public static final String HCVWA0025E = "HCVWA0025E"; //$NON-NLS-1$

    /**
     * 0026E  The RPC server was not available while getting file permissions for file: {0}.
     */
    public static final String HCVWA0026E = "HCVWA0026E"; //$NON-NLS-1$

    /**
     * 0027W  The {0} directory does not exist.
     */
    public static final String HCVWA0027W = "HCVWA0027W";

    /**
     * 0028W  Microsoft IIS is not installed or FTP service is not installed.
     */
    public static final String HCVWA0028W = "HCVWA0028W";

    /**
     * 0029W  Invalid format for permissions for directory: {0} for user: {1} from executable file: {2}
     */
    public static final String HCVWA0029W = "HCVWA0029W";

    /**
     * 0030W  File name {0} is not a directory.
     */
    public static final String HCVWA0030W = "HCVWA0030W";

    /**
     * Returns the message table.
     */

    public Object[][] getContents()
    {
        // Returns the shared static table itself, not a copy, so callers must not modify the rows.
        return contents_;
    }

    /**
     * Each row pairs a key constant with its text; ListResourceBundle looks messages up by that
     * key, so a constant whose row is missing here makes getBundle lookups throw
     * MissingResourceException. Locale variants must reuse the same keys.
     */
    private static final Object contents_[][] = {
        {description,            // description tag
         "Description: Returns the anonymous FTP accessible directories with permissions.\n" +
         "Registry key: HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\msftpsvc\\Parameters\n" + //$NON-NLS-1$
         "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\msftpsvc\\Parameters\\Virtual Roots\n" + //$NON-NLS-1$
         "Command: FilePerms.exe"}, //$NON-NLS-1$

        {HCVWA0020E,  "HCVWA0020E An error occurred obtaining the {0} object while retrieving file permissions for file: {1}."}, //$NON-NLS-1$
        {HCVWA0021E,  "HCVWA0021E An out of memory condition occurred when processing object {0} while getting the file permissions for file: {1}."}, //$NON-NLS-1$
        {HCVWA0022E,  "HCVWA0022E A security descriptor without a DACL was found while getting the file permissions for file: {0}."}, //$NON-NLS-1$
        {HCVWA0023E,  "HCVWA0023E Incorrect SID encountered while obtaining the file permissions for file {0}."}, //$NON-NLS-1$
        {HCVWA0024E,  "HCVWA0024E Unknown ACE type encountered while obtaining the file permissions for file: {0}."}, //$NON-NLS-1$
        {HCVWA0025E,  "HCVWA0025E An error occurred retrieving the account name while obtaining file permissions for file {0}."}, //$NON-NLS-1$
        {HCVWA0026E,  "HCVWA0026E The RPC server was not available while getting file permissions for file: {0}."}, //$NON-NLS-1$
        {HCVWA0027W,  "HCVWA0027W The {0} directory does not exist."}, //$NON-NLS-1$
        {HCVWA0028W,  "HCVWA0028W Microsoft IIS is not installed or FTP service is not installed."}, //$NON-NLS-1$
        {HCVWA0029W,  "HCVWA0029W Invalid format for permissions for directory: {0} for user: {1} from executable file: {2} "}, //$NON-NLS-1$
        {HCVWA0030W,  "HCVWA0030W File name {0} is not a directory."}, //$NON-NLS-1$
    };

}
