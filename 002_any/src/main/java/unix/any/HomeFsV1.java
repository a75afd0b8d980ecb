package unix.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import unix.utils.UnixFile;

/**
 * Summary: Collects the attributes of the files in the specified set that exist in the HOME directory of a user with a valid user account.
 * <P>
 * Usage: UNIX ONLY
 */
public class HomeFsV1 extends CollectorV2
{
  /*------------------------------------------------------------------------*/
  /** Release number */
  private final static int RELEASE = 6; 
    
    
  /*------------------------------------------------------------------------*/
  /** Name of the output table. */
  private final static String[] TABLENAME = { "UNIX_HOME_FS_V1" };
	           
                              
  /*------------------------------------------------------------------------*/
  /** Description of this collector. */
  private final static String DESCRIPTION = 
         "Description: Collects the attributes of the files in the specified set"+ 
         " that exist in the $HOME directory of a user with a valid user account.";
  
  /*------------------------------------------------------------------------*/
  /** Parameter IDs */
  private final static String[] PARAMETERS = {
  	                      "FILES", "IGNORED_USERS", "IGNORED_SHELLS", "PERM", 
  	                      "OWNER", "GROUP", "SCAN_LOCAL", "SCAN_REMOTE" };
  	                      
  
  /*------------------------------------------------------------------------*/  
  /** Table definitions. */
  private final static CollectorTable.Column[][] TABLE_DEFINITION = {
    { 
     new CollectorTable.Column("USER",               Types.VARCHAR, 100),     
     new CollectorTable.Column("FILE",               Types.VARCHAR, 256),  
     new CollectorTable.Column("TEXT_PERMISSIONS",   Types.VARCHAR, 10),
     new CollectorTable.Column("OCTAL_PERMISSIONS",  Types.VARCHAR, 4),     
     new CollectorTable.Column("OWNER",              Types.VARCHAR, 32),
     new CollectorTable.Column("GROUP",              Types.VARCHAR, 32),
     new CollectorTable.Column("SIZE",               Types.BIGINT, 0), 
    } 
  };
  
  
  /*-----------------------------------------------------------------------*/
  /** The supported operating systems for this collector */
  private final static String[] COMPATIBLE_OS = 
  {
  	"AIX", 
  	"HP-UX", 
  	"LINUX", 
  	"SUNOS" };

  	                        
  /*------------------------------------------------------------------------*/
  /** Default password file location */
  private final static String DEFAULT_PASSWD = "/etc/passwd";
  
  /*------------------------------------------------------------------------*/
  private final String COLLECTOR_NAME = getClass().getName();
  
  
  /*------------------------------------------------------------------------*/        
  /** Message catalog for common messages */
  private final static String COMMON_MESSAGE_CATALOG = 
  	  "com.ibm.jac.msg.CollectorMessages"; 
  /** Message catalog for this collector. */
  private final String COLLECTOR_MESSAGE_CATALOG = 
  	                   COLLECTOR_NAME + "Messages";


  /*------------------------------------------------------------------------*/
  /** The name of the <code>execute</code> or <code>executeV2</code> method.
   */
  private static final String EXECUTE_METHOD_NAME = "executeV2()";
  
  
  /** CollectorV2 inherited methods */
 
  public String[] getCompatibleOS()
  { 
  	return COMPATIBLE_OS; 
  }


  /*------------------------------------------------------------------------*/

  public int getReleaseNumber() 
  { 
  	return RELEASE; 
  }


  /*------------------------------------------------------------------------*/

  public String getDescription()
  { 
  	return DESCRIPTION;
  }


  /*-----------------------------------------------------------------------*/

  public java.util.Vector getParameters()
  {
  	java.util.Vector v = new java.util.Vector();
  	v.addAll(java.util.Arrays.asList(PARAMETERS));
  	return v;
  }


  /*------------------------------------------------------------------------*/

  public CollectorTable[] getTables()
  {
    // One table is built per entry of TABLENAME, and its columns come from the TABLE_DEFINITION
    // row with the same index, so both arrays must keep the same length and order.
    CollectorTable[] ct = new CollectorTable[TABLENAME.length];
    
    for (int i=0; i<TABLENAME.length; i++)
    {
      ct[i] = new CollectorTable(TABLENAME[i]);
      
      for (int j=0; j<TABLE_DEFINITION[i].length; j++)
      {
        ct[i].addColumn(TABLE_DEFINITION[i][j]);
      }
    }

    return ct;
  }


	/*------------------------------------------------------------------------*/
  /** Collects the data.
   */
  public Message[] executeV2()
  {
  	BufferedReader br = null;     // Buffer
  	  
  	entry(this, EXECUTE_METHOD_NAME);
    
    // Determine if the required file is there
    File passwdFile = new File(DEFAULT_PASSWD);
    if (!passwdFile.exists())
    {  // start if
      exit(this, EXECUTE_METHOD_NAME); 
      return new Message[] 
      { errorMessage(
          "HCVHC0003E",                     // Message ID     
          COMMON_MESSAGE_CATALOG,           // Message catalog
          "File {0} does not exist.",       // Default text
          new Object[] { DEFAULT_PASSWD }   // One string parameter 
        ) 
      };  
    }  // end if
    
    // Get the FILES parameter
    Vector files = getParameterValues("FILES");
    // Return an error if the parameter was not specified
    if (files.isEmpty())
    {  // start if
      exit (this, EXECUTE_METHOD_NAME); 
      return new Message[] 
      { errorMessage(
          "HCVHC0008E",                     // Message ID
          COMMON_MESSAGE_CATALOG,           // Message catalog     
          "Required parameter {0} is missing.", // Message text
          new Object[] { PARAMETERS[0] }    // Parameters
        )
      };
    }  // end if
    
    // Table definition vector for each table, as declared and defined
    // above:   
    CollectorTable[] tables = getTables();
    
    // Column definition vector for each table, taken from the above vector
    Vector[] col      = new Vector[TABLENAME.length];
    
    // Output message each for each table from the collector
    Message[] message = new Message[TABLENAME.length];
    
    // Fill column headers
    for (int i=0; i<TABLENAME.length; i++)
    {
      // Find corresponding definition of this table
      message[i] = new Message(TABLENAME[i]);
      // Columns are read back from getTables() so that the header row always matches
      // TABLE_DEFINITION; executeV2 adds the data rows in that same column order.
      col[i] = tables[i].getColumns();
      
      String[] colHeads = new String[col[i].size()];
      for (int j=0; j<col[i].size(); j++)
      { // start for
        colHeads[j] = ((CollectorTable.Column)col[i].elementAt(j)).getName();
      } // end for        
      
      /* The data field is a Vector of data rows (the messages). The 0-th
       * data row holds the column headers and is not viewable with the
       * GUI, but is useful for mapping the column contents to column names.
       */
      message[i].getDataVector().addElement(colHeads);
    }
    
    // Every early return inside this block calls exit first, and the finally block closes the
    // password reader on every path, including error returns.
    try
    {  // start try
    	// Parameters to search for
  	  Vector permissions = getParameterValues("PERM");
  	  Vector owners = getParameterValues("OWNER");
  	  Vector groups = getParameterValues("GROUP");
      // Set value of scan local or remote flags
      Vector localFlags = getParameterValues("SCAN_LOCAL");
      Vector remoteFlags = getParameterValues("SCAN_REMOTE");
      // Return an error if more than one value is specified
      if (localFlags.size() > 1)
      {
        exit(this, EXECUTE_METHOD_NAME); 
        return new Message[] 
        { errorMessage(
          "HCVHC0010E",                     // Message ID         
          COMMON_MESSAGE_CATALOG,           // Message catalog     
          "Parameter {0} cannot have more than one value.", // Message text  
          new Object[] { PARAMETERS[6] }    // Parameters
        )};
      }
      
      if (remoteFlags.size() > 1)
      {
        exit(this, EXECUTE_METHOD_NAME); 
        return new Message[] 
        { errorMessage(
          "HCVHC0010E",                      // Message ID  
          COMMON_MESSAGE_CATALOG,            // Message catalog     
          "Parameter {0} cannot have more than one value.", // Message text     
          new Object[] { PARAMETERS[7] }     // Parameters
        )};
      }
      
      // Check for correct local parameter
      int localFlag = 1;
      try 
      {
        // With no SCAN_LOCAL value the flag stays 1, so local files are scanned by default; only
        // "0" or "1" are accepted after parsing.
        if (localFlags.size()!=0) localFlag = 
        	Integer.parseInt(localFlags.elementAt(0).toString());
      } // end try
      catch (NumberFormatException ne)
      {
        exit(this, EXECUTE_METHOD_NAME); 
        return new Message[] 
        { errorMessage(
          "HCVHC0009E",                             // Message ID
          COMMON_MESSAGE_CATALOG,                   // Message catalog
          "Incorrect values for parameter {0} were specified.", // Message text     
          new Object[] { PARAMETERS[6] }     // Parameters
        )};
      }        
      
      boolean local = true;
      if (localFlag==0) local = false;
      else if (localFlag!=1)
      {
        exit(this, EXECUTE_METHOD_NAME); 
        return new Message[] 
        { errorMessage(
          "HCVHC0009E",                             // Message ID
          COMMON_MESSAGE_CATALOG,                   // Message catalog
          "Incorrect values for parameter {0} were specified.", // Message text     
          new Object[] { PARAMETERS[6] }     // Parameters
        )};
      }
      
      // Check for correct remote parameter
      int remoteFlag = 1;
      try 
      {
        // With no SCAN_REMOTE value the flag stays 1; as with SCAN_LOCAL, any other number or text
        // is rejected with HCVHC0009E.
        if (remoteFlags.size()!=0) remoteFlag = 
          Integer.parseInt(remoteFlags.elementAt(0).toString());
      } // end try
      catch (NumberFormatException ne)
      {
        exit(this, EXECUTE_METHOD_NAME); 
        return new Message[] 
        { errorMessage(
          "HCVHC0009E",                             // Message ID
          COMMON_MESSAGE_CATALOG,                   // Message catalog
          "Incorrect values for parameter {0} were specified.", // Message text     
          new Object[] { PARAMETERS[7] }     // Parameters
        )};        	
      }
      
      boolean remote = true;
      if (remoteFlag==0) remote = false;
      else if (remoteFlag!=1)
      {
        exit(this, EXECUTE_METHOD_NAME); 
        return new Message[] 
        { errorMessage(
          "HCVHC0009E",                             // Message ID
          COMMON_MESSAGE_CATALOG,                   // Message catalog
          "Incorrect values for parameter {0} were specified.", // Message text     
          new Object[] { PARAMETERS[7] }     // Parameters
        )};
      }
          
          
      // Ensure at least one of the values of local or remote flags is true
      if (!local && !remote)
      {
        exit(this, EXECUTE_METHOD_NAME); 
        return new Message[] 
        { errorMessage(
            "HCVHC0015E",                        //  Message ID
            COMMON_MESSAGE_CATALOG,              //  Message catalog
            "Both the {0} and {1} parameters have been set to 0 (false). "+ 
            "At least one must be set to 1 (true).",
            new Object[] {
              PARAMETERS[6], PARAMETERS[7]
            }
        )};
      }
          
          
      // Process the PERM, OWNER and GROUP parameters - each value of the
      // parameter is produced individually; we join them comma-delimited.
      String perm = "";
      String owner = "";
      String group = "";
      // Multiple values are trimmed and joined with commas, for example " 755" and "644" give
      // "755,644"; the joined string is passed to UnixFile as a single filter.
      for (int i=0; i<permissions.size(); i++)
      {
        String t_perm = (String)permissions.elementAt(i);  
        if (!perm.equals("")) perm += ",";
        perm += t_perm.trim();
      }
      for (int i=0; i<owners.size(); i++)
      {
        String t_owner = (String)owners.elementAt(i);  
        if (!owner.equals("")) owner += ",";
        owner += t_owner.trim();
      }
      for (int i=0; i<groups.size(); i++)
      {
        String t_group = (String)groups.elementAt(i);  
        if (!group.equals("")) group += ",";
        group += t_group.trim();
      }  
      // An empty filter becomes null rather than "", so when PERM, OWNER or GROUP is omitted the
      // value passed on is null.
      if (perm.equals("")) perm = null;
      if (owner.equals("")) owner = null;
      if (group.equals("")) group = null;
      
          
      // Collect Data
      
      // Get the IGNORED_SHELLS and IGNORED_USERS parameter
      Vector ignoredShells = getParameterValues("IGNORED_SHELLS");
      Vector ignoredUsers  = getParameterValues("IGNORED_USERS");

      // Open the password file
      try
      {
        br = new BufferedReader(new FileReader(DEFAULT_PASSWD));      	
      } 	
      catch (Exception e)
      {
        exit(this, EXECUTE_METHOD_NAME); 
        stackTrace(e, this, EXECUTE_METHOD_NAME);
        return new Message[] {
          errorMessage("HCVHC0001E", // Message ID
                       COMMON_MESSAGE_CATALOG, // Message catalog
                       "An error occurred opening the file {0}.", // Default text
                       new Object [] {DEFAULT_PASSWD} // One string parameter 
                      ) 
        };
      }
              
      // Failures inside getHomeDirectories that are not IOExceptions are handled by the outer
      // catch blocks, not by HCVHC0002E.
      Hashtable users = null;
      try
      {
        users = getHomeDirectories(br, 
                                   ignoredShells, 
                                   ignoredUsers); 
        
      }
      catch (IOException e) 
      {
        exit(this, EXECUTE_METHOD_NAME); 
        stackTrace(e, this, EXECUTE_METHOD_NAME);
        return new Message[] {
          errorMessage(
            "HCVHC0002E", // Message ID
            COMMON_MESSAGE_CATALOG, // Message catalog
            "An error occurred reading the file {0}.", // Default text
            new Object[] { DEFAULT_PASSWD } // One string parameter 
          ) 
        };
      } // end try
      
      String key = null;
      // The keys are home directory paths that always end in "/", and each value is a comma-joined
      // list of the users who share that directory.
      Enumeration homeDirs = users.keys();
      while (homeDirs.hasMoreElements())
      {
        key = (String)homeDirs.nextElement();
        // Check to see if the directory exists
        File homeDir = new File(key);
        
        // Home directories that do not exist are skipped without a message, so a stale passwd
        // entry produces no rows.
        if (homeDir.exists())
        {  // start if
          // The user list is split back out so that each file found in a shared home directory
          // produces one row per user.
          StringTokenizer st = new StringTokenizer((String)users.get(key),",");
          
          // Parse all tokens for user names who share this home directory
          String[] tokens = new String[st.countTokens()];
          
          int k = 0;               // Current entry for the array
          while (st.hasMoreTokens())
          {   // start while
            tokens[k] = st.nextToken();
            k++;
          }   // end while
          
          
          for (int i = 0; i < files.size(); i++)
          { // start for
            File file = null;
            
            // The FILES value is appended directly to a path ending in "/", so "profile" under
            // "/home/a/" gives "/home/a/profile"; a value that starts with "/" therefore yields
            // "//" in the path.
            file = new File(key + files.get(i));
          
            // Get the attributes of the file
            /*
             * attributes[0]...attributes[5] correspond to the columns of message[0] after
             * the user name: file name, text permissions, octal permissions,
             * owner, group, size.
             */ 
            
            if (file.exists())
            {  // start if
              // A null result means the file did not match the filters or was not in scope for the
              // local or remote flags; in that case no row is added.
              Object[] attributes = UnixFile.getAttributesWithSize(file, perm, owner, 
              	                                              group, local, remote);
              Object[] row = null;
              
              if (attributes!=null)
              {  // start if
                for (int j = 0; j < tokens.length; j++)
                { // start for
                  // The row width follows TABLE_DEFINITION[0], which has seven columns: the user
                  // in slot 0, then the six attributes in the order UnixFile returns them.
                  row = new Object[TABLE_DEFINITION[0].length];
                  row[0] = tokens[j];
                  row[1] = attributes[0];
                  row[2] = attributes[1];
                  row[3] = attributes[2];
                  row[4] = attributes[3];
                  row[5] = attributes[4];
                  row[6] = attributes[5];
                  message[0].getDataVector().addElement(row);
                }   // end for
              }  // end if  
            } // end if
          }  // end for
        } // end if
      }
     
    } // end try
  	catch (LocalizedException le)
    {
      exit(this, EXECUTE_METHOD_NAME); 
      stackTrace(le, this, EXECUTE_METHOD_NAME); 
      return new Message[] { errorMessage(le) };
    }
  	catch (Exception e)
    {
      exit(this, EXECUTE_METHOD_NAME); 
      stackTrace(e, this, EXECUTE_METHOD_NAME);
      return new Message[] {
        errorMessage(
          "HCVHC0000E", // Message ID
          COMMON_MESSAGE_CATALOG, // Message catalog
          "The {0} collector encountered an exception in the {1} method. "+
          "The following exception was not handled: {2}.", // Default text
          new Object[] {
            COLLECTOR_NAME, EXECUTE_METHOD_NAME,
            e.getClass().getName()
          } 
        ) 
      };
    }
  	finally
  	{
  	  // Close errors are ignored so that they cannot replace the result or error message already
  	  // chosen.
  	  try {if (br != null) br.close();} catch (Exception e) {}
  	}	
    
    exit(this, EXECUTE_METHOD_NAME); 
    return message;
  }
  
  /*------------------------------------------------------------------------*/ 
  /** Break up the password file and return a Hashtable describing the home
   * directories listed in the file.
   * @param br the Buffered Reader to use to scan the file
   * @param ignoredShells a vector of ignored shells
   * @param ignoredUsers a vector of ignored users
   * @return a Hashtable with home directories as keys, and user names as 
   * references
   */       
  public Hashtable getHomeDirectories(
    BufferedReader br,
    Vector ignoredShells,
    Vector ignoredUsers) throws Exception
  {    
    // Each line of the passwd file has the form name:pw:uid:gid:gecos:home:shell, which has six
    // colons.
    String currLine = null;
    String nextLine;
    Hashtable users = new Hashtable();
    int colonCount;
    int lastIndex;
    
    entry(this, "getHomeDirectories");
    
    // Read the file
    while ((currLine = br.readLine()) != null)
    { // start while
      nextLine = currLine.trim();
      // Skip any line that starts with "+" or "-", or any line that is
      // empty or blank
      if (nextLine.length() == 0) continue;
      // Lines starting with "+" or "-" are skipped, along with blank lines, so they never reach
      // the field count check.
      if (nextLine.startsWith("+")) continue;
      if (nextLine.startsWith("-")) continue;
    
      colonCount = 0;
      lastIndex = 0;
      // Check for validity of the record
      while ((lastIndex=nextLine.indexOf(":", lastIndex))!=-1)
      {
        colonCount++;
        lastIndex++;
      }
            
      if (colonCount < 6)
      {
        logMessage("HCVUA0110W", // Message ID
                   COLLECTOR_MESSAGE_CATALOG, // Message catalog
                   "An entry that is not valid was found in the password "+
                   "configuration file: {0}. The unrecognized entry is: {1}.",
                   new Object[] { DEFAULT_PASSWD, nextLine });
        continue;
      }
                
      // The shell is the text after the last colon, and the home directory is the text between the
      // second-to-last colon and the last one. For "u:x:1:1::/home/u:/bin/sh" this gives "/bin/sh"
      // and "/home/u".
      int shellIndex = nextLine.lastIndexOf(":");
      String userShell = nextLine.substring(shellIndex + 1);
      String userName = nextLine.substring(0, nextLine.indexOf(":"));
        
      // The comparisons are exact, so an entry in IGNORED_SHELLS or IGNORED_USERS must match the
      // field character for character, with no trimming.
      if (ignoredShells.contains(userShell)) 
      { // start if
          continue;   
      }          
    
      if (ignoredUsers.contains(userName)) 
      { // start if
        continue;
      }
            
      String userPath = nextLine.substring(nextLine.lastIndexOf(":",
                                            shellIndex - 1) + 1, shellIndex);
            
      // A trailing "/" is added so that "/home/u" and "/home/u/" map to the same key and the FILES
      // values can be appended directly. An empty home field becomes "/".
      if (!userPath.endsWith("/") &&
          !userPath.equals("/")) 
      { // start if
        userPath = userPath + "/";
      }   // end if    
            
      /* We need to keep track of whether or not each home directory we find
       * in /etc/passwd has a user. If multiple users share the same directory
       * we want to create a list of all the owners for that directory.
       */
      if (!users.containsKey(userPath)) 
      { // start if
        users.put(userPath, userName);
      }
      else 
      { // start else
        // Users who share a directory are joined as "a,b", and executeV2 splits them on the
        // commas; this assumes user names never contain commas.
        users.put(userPath, (String)users.get(userPath) + "," + userName);
      } // end else  
    } // end while
        
    exit(this, "getHomeDirectories");
  
    return users;
  } 
    

}
