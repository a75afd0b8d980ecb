/*
 * Supplies the English message texts for a scan of file permissions and version information, as a
 * ListResourceBundle. Public string constants name each key, the static contents_ table pairs
 * those keys with their texts, and getContents hands that table to the bundle machinery, which
 * then looks texts up by key. Several texts carry numbered placeholders that the caller fills, in
 * order, when formatting.
 */
package win.any;

import java.util.ListResourceBundle;

/**
 * Messages class for <code>FilePermsV1</code>.
 * <p>
 */
public class FilePermsV1Messages extends ListResourceBundle
{
    // -------------------------------------------------------------------------
    // Message properties
    // -------------------------------------------------------------------------

    private static final String COPYRIGHT = ""
            + "Examplesoft Confidential "
            + "OCO Source Materials "
            + "5724-F82 "
            + "(C) Copyright Examplesoft Corp. 2003, 2004 "
            + "The source code for this program is not published or otherwise "
            + "divested of its trade secrets, irrespective of what has been "
            + "deposited with the U.S. Copyright Office.";
    
    /**
     * Holds this class's fully qualified name, the form ResourceBundle.getBundle accepts as a base
     * name when loading these messages.
     */
    public static final String CLASS_NAME = "win.any.FilePermsV1Messages";
    
    // Message Properties
    public static final String description = "description";
    /**
     * Each key constant's value is its own name, and each matching text in contents_ begins with
     * that same code, so a formatted message still shows which key produced it. The 0203 and 0204
     * texts take two arguments, an object then a file; 0210 takes an environment variable then a
     * file; 0201 and 0202 take none; the rest take one.
     */
    public static final String HCVWA0201E = "HCVWA0201E";
    public static final String HCVWA0202E = "HCVWA0202E";
    public static final String HCVWA0203E = "HCVWA0203E";
    public static final String HCVWA0204E = "HCVWA0204E";
    public static final String HCVWA0205E = "HCVWA0205E";
    public static final String HCVWA0206E = "HCVWA0206E";
    public static final String HCVWA0207E = "HCVWA0207E";
    public static final String HCVWA0208E = "HCVWA0208E";
    /**
     * The rule that these parameters take only 0 or 1 matches the SCAN_LOCAL and SCAN_REMOTE
     * defaults of 1 listed in the description entry.
     */
    public static final String HCVWA0209E = "HCVWA0209E";
    public static final String HCVWA0210E = "HCVWA0210E";
    public static final String HCVWA0211E = "HCVWA0211E";
    /**
     * The last two keys end in W rather than E, and both of their texts take a single file
     * argument.
     */
    public static final String HCVWA0212W = "HCVWA0212W";
    public static final String HCVWA0213W = "HCVWA0213W";

    /**
     * Implementation of getContents to return information for this class.
     * 
     * @return Object[][] Data for this class.
     */
    public Object[][] getContents()
    {
        // Returns the shared static table itself, not a copy. ListResourceBundle reads these pairs
        // into its own key lookup, so a repeated key in contents_ would leave only its later text
        // reachable.
        return contents_;
    }
    
    // -------------------------------------------------------------------------
    // Translatable Message Contents
    // -------------------------------------------------------------------------
    private static final Object[][] contents_ = 
    {
        { description,
            "Description: "
                + "Returns all user permissions and version information "
                + "associated with the directories and files specified as "
            + "parameters.\n"
            + "Commands: PartInfo.exe, VersionInfo.exe, FilePerms.exe\n"
            + "Default Parameters:\n"
            + "Parameter Name:\n"
            + "SCAN_LOCAL "
            + "Default Value: 1 (true)\n"
            + "SCAN_REMOTE "                
            + "Default Value: 1 (true)"},
        {HCVWA0201E, "HCVWA0201E An error occurred when allocating the " +
        		"buffer used for partition information."},
        {HCVWA0202E, "HCVWA0202E Logical drive information could not be " +
                "retrieved while obtaining the partition information."},
        {HCVWA0203E, "HCVWA0203E An unexpected error occurred when getting " +
                "object {0} while obtaining the file permissions for " +
                "file: {1}."},
        {HCVWA0204E, "HCVWA0204E An out of memory condition occurred when " +
                "processing object {0} while getting the file permissions " +
                "for file: {1}."},
        {HCVWA0205E, "HCVWA0205E A security descriptor without a DACL was " +
                "found while getting the file permissions for file: {0}."},
        {HCVWA0206E, "HCVWA0206E Incorrect SID encountered while obtaining " +
                "the file permissions for file {0}."},
        {HCVWA0207E, "HCVWA0207E Unknown ACE type encountered while " +
                "obtaining the file permissions for file: {0}."},
        {HCVWA0208E, "HCVWA0208E An error occurred when retrieving the " +
                "account name while obtaining the file permissions for " +
                "file: {0}."},
        {HCVWA0209E, "HCVWA0209E Incorrect value for parameter {0} " +
                "specified. Valid values are 0 or 1."},
        {HCVWA0210E, "HCVWA0210E An unknown environment variable {0} was " +
                 "found in the path of file {1}."},
        {HCVWA0211E, "HCVWA0211E The RPC server was not available while " +
                "getting file permissions for file: {0}."},
        {HCVWA0212W, "HCVWA0212W An exception occurred when obtaining the " +
                "version of file: {0}."},
        {HCVWA0213W, "HCVWA0213W File {0} should have fully qualified path " +
                "and a drive letter that exists on the system."},
    };
}
