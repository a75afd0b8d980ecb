/*
 * Provides the catalog that HomeFsV1 looks up by appending "Messages" to its class name, mapping
 * message keys to default texts through the standard ListResourceBundle lookup.
 */
package unix.any;

import java.util.ListResourceBundle;

public class HomeFsV1Messages extends ListResourceBundle 
{
  private static final String COPYRIGHT =
    "Example Corp Confidential OCO Source Materials 5724-F82 " +
    "(C) Copyright Example Corp. 2003, 2004 " +
    "The source code for this program is not published or otherwise" +
    " divested of its trade secrets, irrespective of what has been" + 
    " deposited with the U.S. Copyright Office.";
  
  public static final String CLASS_NAME = "unix.any.HomeFsV1Messages";
  public static final String description = "description";
  /**
   * Its {0} and {1} receive the password file path and the rejected line, matching the arguments
   * logged for records with fewer than six colons.
   */
  public static final String HCVUA0110W = "HCVUA0110W"; 
  
  private static final Object[][] contents_ = new Object[][]
  {
    { description,
      "Description: Collects the attributes of the files in the specified set"+ 
      " that exist in the $HOME directory of a user with a valid user account." },
    { HCVUA0110W,
      "HCVUA0110W An entry that is not valid was found in the password "+
       "configuration file: {0}. The unrecognized entry is: {1}." },
  };

  /**
   * Returns the shared array itself, not a copy.
   */
  public Object[][] getContents() { return contents_; }

}
