/*
 * Supplies the English texts for a file-audit collector through Java's ListResourceBundle lookup:
 * callers ask for a string by one of the public key constants, and getContents gives the bundle
 * its key/text pairs. The warning texts use MessageFormat placeholders, {0} for a file and {1} for
 * a drive or file-system type.
 */
package win.any;

import java.util.ListResourceBundle;

public class FileAuditV1Messages extends ListResourceBundle
{
    private static final String COPYRIGHT = "Northwind Confidential OCO Source Materials 5724-F82 (C) Copyright Northwind Ltd. 2004 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

    /**
     * Fully qualified name of this class, usable as the base name for ResourceBundle.getBundle.
     */
    public static final String CLASS_NAME = "win.any.FileAuditV1Messages";
    ////////////////////////////////////////////////////////////////
    // Command description.
    ////////////////////////////////////////////////////////////////
    public static final String description = "description";

    /**
     * Each warning key equals its own identifier, and each text starts with that identifier, so
     * the code shows in the formatted message.
     */
    public static final String HCVWA0220W = "HCVWA0220W";

    public static final String HCVWA0221W = "HCVWA0221W";

    public static final String HCVWA0222W = "HCVWA0222W";

    public static final String HCVWA0223W = "HCVWA0223W";

    ////////////////////////////////////////////////////////////////
    // Definition of resources.
    ////////////////////////////////////////////////////////////////
    private static final Object[][] contents_ =
        {
        // Description
        { description, "Description: Returns all User Audit settings of the files and folders specified as parameters.\n"
                           + "Commands: FileAudit.exe, PartInfo.exe\n" }, { HCVWA0220W,
            "HCVWA0220W Incorrect Security Identifier (SID) encountered while obtaining the file audit settings for file {0}." }, { HCVWA0221W,
            "HCVWA0221W Unknown Access Control Entry (ACE) type encountered while obtaining the file audit settings for file: {0}." }, { HCVWA0222W,
            "HCVWA0222W Unable to process the specified file: {0}. The file is located on a {1} drive and this collector "
                + "does not support processing for this drive type." },
        { HCVWA0223W, "HCVWA0223W File {0} is located on a {1} file system, which does not support file auditing." } };

    /**
     * Returns the array itself, not a copy; ListResourceBundle builds its key lookup from it on
     * first use.
     */
    public Object[][] getContents()
    {
        return contents_;
    } // getContents()

} // Messages definition
