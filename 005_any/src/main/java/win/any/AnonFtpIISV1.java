package win.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * @name AnonFtpIISV1
 *
 * @desc Returns the anonymous FTP accessible directories
 *
 */
public class AnonFtpIISV1 extends CollectorV2
{

   // set up name of collector
   private final String COLLECTOR_NAME = this.getClass().getName();

   // indicates the common message catalog
   private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

   // indicate the collector-specific message catelog
   private final String COLLECTOR_MESSAGE_CATALOG =
      COLLECTOR_NAME + "Messages";

   // indicates the name of this method
   private final String EXECUTE_METHOD_NAME = "executeV2()";

   // O/S platforms(s) this collector will run under
   private static final String[] COMPATIBLE_OS = {"Windows"};

   // release of this collector
   private static final int RELEASE = 5;

   // indicates the name of the executable
   private static final String EXECUTABLE = "FilePerms.exe";

   // concatenating the name of the executable with the path, used for call to exec()
   private final String FILEPERM_COMMAND =
      "scripts\\" + COLLECTOR_NAME + "\\" + EXECUTABLE;

   // stipulates the column definitions
   private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION =
   {
      {
         new CollectorV2.CollectorTable.Column( "DIRECTORY", Types.VARCHAR, 256 ),
         new CollectorV2.CollectorTable.Column( "USER_NAME", Types.VARCHAR, 64 ),
         new CollectorV2.CollectorTable.Column( "FILE_READ_DATA", Types.SMALLINT, 0 ),
         new CollectorV2.CollectorTable.Column( "FILE_WRITE_DATA", Types.SMALLINT, 0 ),
         new CollectorV2.CollectorTable.Column( "FILE_APPEND_DATA", Types.SMALLINT, 0 ),
         new CollectorV2.CollectorTable.Column( "FILE_READ_EA", Types.SMALLINT, 0 ),
         new CollectorV2.CollectorTable.Column( "FILE_WRITE_EA", Types.SMALLINT, 0 ),
         new CollectorV2.CollectorTable.Column( "FILE_EXECUTE", Types.SMALLINT, 0 ),
         new CollectorV2.CollectorTable.Column( "FILE_DELETE_CHILD", Types.SMALLINT, 0 ),
         new CollectorV2.CollectorTable.Column( "FILE_READ_ATTRIBUTE", Types.SMALLINT, 0 ),
         new CollectorV2.CollectorTable.Column( "FILE_WRITE_ATTRIBUTE", Types.SMALLINT, 0 ),
         new CollectorV2.CollectorTable.Column( "DELETE", Types.SMALLINT, 0 ),
         new CollectorV2.CollectorTable.Column( "READ_CONTROL", Types.SMALLINT, 0 ),
         new CollectorV2.CollectorTable.Column( "WRITE_DAC", Types.SMALLINT, 0 ),
         new CollectorV2.CollectorTable.Column( "WRITE_OWNER", Types.SMALLINT, 0 ),
         new CollectorV2.CollectorTable.Column( "SYNCHRONIZE", Types.SMALLINT, 0 )
      }
   };

   // name of the table this collector fills
   private static final String[] TABLENAME =
   {
      "WIN_ANON_FTP_IIS_V1"
   };

   // string for indicating the location of the FTP virtual roots parameters section in the registry
   private final static String IIS_INSTALL_KEY =
      "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\MSftpsvc\\Parameters";

   // string for indicating the location of the FTP root information in the registry
   private final static String IIS_VIRTUAL_ROOT_KEY = "Virtual Roots";

   // the text that will be displayed when using 'identifytask'.
   private static final String DESCRIPTION =
      "Description: Returns the anonymous FTP accessible " +
      "directories with permissions." + "\n" +
      "Registry key: " +
      "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\" +
      "Services\\MSftpsvc\\Parameters" + "\n" +
      "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\" +
      "Services\\MSftpsvc\\Parameters\\Virtual Roots" + "\n" +
      "Command: " + EXECUTABLE;

   /**
    * These values fill the SMALLINT permission columns.
    */
   private static final short TRUE = 1;
   private static final short FALSE = 0;

   // Indicators for processing output following the FAPI call to identify file permissions
   private static final int MAX_STRING_LEN = 255;
   /**
    * These are the line prefixes in the executable's output. Each line is matched by prefix, and
    * the text after the prefix is the value.
    */
   private static final String FILE_IND = "FILE:";
   private static final String USER_COUNT_IND = "USER_COUNT:";
   private static final String USER_IND = "USER:";
   private static final String PERMISSION_IND = "PERMISSION:";
   private static final String ERROR_IND = "ERROR:";

   // return mode
   private static final int RET_MODE = 1;

   // warning codes
   private static final int WARN_MEMERR       = 2;
   /**
    * Warning codes arrive as the last two digits of an ERROR value.
    */
   private static final int WARN_NODACL       = 3;
   private static final int WARN_INVALIDSID   = 4;
   private static final int WARN_INVALIDACE   = 5;
   private static final int WARN_NOUSERS      = 7;

   // APIs
   private static final int API_EFFRIGHTS = 11;
   /**
    * These are the API identifiers, also taken from the last two digits of an ERROR value, each
    * with the name used in the log message.
    */
   private static final String EFFRIGHTS = "GetEffectiveRightsFromAcl";
   private static final int API_ACL = 12;
   private static final String ACL = "GetAclInformation";
   private static final int API_ACE = 13;
   private static final String ACE = "GetAce";
   private static final int API_ACLOOKUP = 14;
   private static final String ACLOOKUP = "LookupAccount";
   private static final int API_SIDLOOKUP = 15;
   private static final String SIDLOOKUP = "LookupAccountSid";
   private static final int API_FILESEC = 16;
   private static final String FILESEC = "GetFileSecurity";
   private static final int API_SECDESDACL = 17;
   private static final String SECDESDACL = "GetSecurityDescriptorDacl";

   // Indices for the file permissions column
   private static final int GET_FILENAME = 0;
   private static final int GET_USERCOUNT = 1;
   private static final int GET_USERNAME = 2;
   private static final int GET_PERMISSIONS = 3;
   private static final int GET_ERROR = 4;

   //----------------------------------------------------------------------------
   //----------------------------- Method execute -------------------------------
   //----------------------------------------------------------------------------
   /**
   * @desc Collects the anonymous FTP accessible directories with their
   *    permissions and returns an array of Message objects that are
   *    used to store information for the tables defined for
   *    this collector.
   *
   */
   public Message[] executeV2()
   {
      // instantiate some objects
      BufferedReader reader = null;
      Message[] msg = null;
      Process p = null;
      String line = "";
      String filename = null;
      ArrayList dirList = null;
      Message[] errorMessages = null;

      try
      {
    	entry( this, EXECUTE_METHOD_NAME );

    	// dynamically obtain the tables
    	CollectorV2.CollectorTable[] collectorTables = getTables();

    	// Create tables to hold the failed directories and the
    	// directories that have the file permissions and, user
    	// names and groups.
    	msg = new Message[TABLENAME.length];

    	// Create vector for orginizing columns
   		// assumption is that column definitions start at 0.
   		Vector[] colVector = new Vector[TABLENAME.length];

   		for (int i = 0; i < TABLENAME.length; i++)
   		{
   			// Row 0 of each table always holds the column names, and data rows follow it.
   			msg[i] = new Message( TABLENAME[i] );
   			colVector[i] = collectorTables[i].getColumns();

   			// obtain the column names from the returned object array and place
   			// in the first entry of the Message object record.
   			String[] colName = new String[colVector[i].size()];
   			for (int j = 0; j < colVector[i].size(); j++)
   				colName[j] = ( (CollectorV2.CollectorTable.Column)colVector[i].
					elementAt( j ) ).getName();

   			// the first record holds the column names
   			msg[i].getDataVector().addElement( colName );
		}

		// instantiate a key for the IIS installations parameter section in the registry.
		RegistryKey installsParameterKey = null;

		try
		{
			installsParameterKey =
				new RegistryKey( IIS_INSTALL_KEY ).
					getSubKey( IIS_VIRTUAL_ROOT_KEY );

      }
		catch ( NoSuchKeyException ex )
      {
      	stackTrace( ex, this, EXECUTE_METHOD_NAME );

        	exit( this, EXECUTE_METHOD_NAME );

			// Logging a warning here, rather than an error, because the IIS services
			// might not be installed on a particular machine.
        	logMessage( "HCVWA0028W",
				COLLECTOR_MESSAGE_CATALOG,
				"Microsoft IIS is not installed " +
				"or FTP service is not installed." );

        	// The Message array returned here holds only the column-name rows, so the result is an
        	// empty table rather than an error.
        	return (msg);
      }
      catch ( RegistryException ex )
      {
      	stackTrace( ex, this, EXECUTE_METHOD_NAME );

        	exit( this, EXECUTE_METHOD_NAME );

    		// On registry failure, the header tables are replaced by a single error message.
    		msg = new Message[1];

			msg[0] = errorMessage(ex);

        	return msg;
      }

		// Obtain a vector with all the virtual roots of the IIS FTP server instances.
		// These are in the form of "e:/inetpub/ftproot,,ftp".  We want to supply only the
		// ftp directory 'e:/inetpub/ftproot' to the exe, so this method
		// obtains the root directory without the "ftp".
		Vector rootsVector = getRegistryValues( installsParameterKey );

		// Without roots, the tables hold only their header rows, and a warning is logged instead
		// of an error.
		if (rootsVector == null)
		{
        	// Logging a warning here, rather than an error, because the IIS services
			// might not be installed on a particular machine.
        	logMessage( "HCVWA0028W",
				COLLECTOR_MESSAGE_CATALOG,
				"Microsoft IIS is not installed " +
				"or FTP service is not installed." );

        	return (msg);
		}

		// Create an ArrayList object.  dirList, has all the directories
		// that have been found for an FTP installation
		dirList = new ArrayList();

		// First, put the roots in the position before the recursion
		// commences to get the sub-directories.  This way, the root
		// directory permissions will be processed.  Also, record an
		// error here if a root cannot be found.
		for (int i = 0; i < rootsVector.size(); i++)
		{
			filename = (String)rootsVector.elementAt( i );

			File file = new File(filename);

			if(!file.exists())
			{
				// A missing root is still reported as a row holding only the directory name, with
				// every permission column null.
				Object[] row = new Object[colVector[GET_FILENAME].size()];
				row[GET_FILENAME] = filename;

				msg[0].getDataVector().addElement(row);

				logMessage( "HCVWA0027W",
					COLLECTOR_MESSAGE_CATALOG,
					"The {0} directory does not exist.",
					new Object[] { filename } );

				continue;
			}

			// Roots that exist but are not directories are logged but not written to the table.
			if(!file.isDirectory())
			{
				logMessage( "HCVWA0030W",
					COLLECTOR_MESSAGE_CATALOG,
					"File name {0} is not a directory.",
					new Object[] { filename } );

				continue;
			}

			// put the directory onto the ArrayList object
			// dirList, which array is used for
			// passing in the directories on the command line
			dirList.add(filename);

			// The root is added before its subdirectories, so the permissions of the root are
			// collected too.
			getSubdirectories(dirList,filename);
		}

		// Set up call to fileperms with the FAPI
		int index = 0;
		// The list is complete at this point, because all recursion finished in the loop above.
		int dirSize = dirList.size();
		String arg = null;
		int argLength = -1;

		while (index < dirSize)
		{
			StringBuffer argList = new StringBuffer(FILEPERM_COMMAND);

			// Directories are packed into one command line until it would pass MAX_STRING_LEN
			// (255) characters. j starts at the length of FILEPERM_COMMAND, and each argument adds
			// its quoted length plus a leading space. For example, an argument of e:\ftp adds 9
			// characters. An argument that does not fit leaves index unchanged, so the next pass
			// of the outer loop starts with it; one that does not fit even into a command that
			// holds no argument yet goes into that command alone.
			for(int j = argList.length();
				(j < MAX_STRING_LEN && index < dirSize);
				index++, j += argLength)
			{
				StringBuffer argListTmp =
					new StringBuffer("");

				// Get the next argument
				arg = (String)dirList.get(index);

				// Make the necessary adjustments to an argument
				if(arg.endsWith("\\"))
				{
					// This keeps a trailing backslash from sitting directly before the closing
					// quote. For example, "e:\ftp\" is passed as "e:\ftp". Only values of 2
					// characters or fewer keep their trailing backslash.
					if(arg.length() > 2)
					{
						arg = arg.substring(0,arg.length() -1);
					}
				}

				// Append the filename
				argListTmp.append(" \"").append(arg).append("\"");

				// Get the length of the argument + space
				argLength = argListTmp.length();

				// Will these two justify appending the fully
				// constructed filename to this string?
				if(j + argLength > MAX_STRING_LEN && j > FILEPERM_COMMAND.length())
				{
					// the guiding index (index) we want must
					// be at the current position after this
					// loop is exited so that we can
					// retrieve the current arg on the next
					// or any subsequent pass
					break;
				}

				// We have verified that we can safely add
				// this substring to the execution
				// string.  Update the index and continue.
				argList.append(argListTmp.toString());
			}

			// invoke FilePerms.exe
			try
			{
				p = Runtime.getRuntime().exec(argList.toString());

				// obtain a reader from the process
				reader =
					new BufferedReader( new InputStreamReader( p.getInputStream(),
								 "UTF-16LE" ) );


			}

			catch ( java.io.IOException ex )
			{
				stackTrace( ex, this, EXECUTE_METHOD_NAME );

				exit( this, EXECUTE_METHOD_NAME );

				msg = new Message[1];

				msg[0] = errorMessage( "HCVHC0012E",
					COMMON_MESSAGE_CATALOG,
					"An error occurred attempting to run the " +
					"following executable file: {0}.",
					new Object[] { argList.toString() });

				return msg;
			}

			// Read the output from the command.  If there is error
			// output, record the file name and the error code
			int userCount = 0;
			long errorCode = 0;
			String[][] users = null;
			int loop = 0;
			boolean doFinalProc = false;

			try
			{
				// Read in the Unicode marker
				reader.read();

				while ( (line = reader.readLine()) != null )
				{
					// Blank lines, including any left over from line-ending handling, are skipped
					// rather than treated as unexpected output.
					if (line.trim().equals(""))
						continue;

					// identify the type of line being passed back in, and
					// process appropriately

					boolean logThisError = false;
					if(line.startsWith(FILE_IND))
					{
						filename = line.substring(FILE_IND.length());
						// This resets the state for each FILE line, so rows for one directory are
						// never written under the next one.
						doFinalProc = false;
						logThisError = false;
					}
					else if (line.startsWith(USER_COUNT_IND))
					{
						// Get the user count and create a buffer
						userCount =
							Integer.parseInt(line.substring(USER_COUNT_IND.length()));

						// A fresh buffer is made for each file. Each USER line fills the current
						// slot, and the matching PERMISSION line fills its partner and moves to
						// the next slot. A USER line must therefore come before its PERMISSION
						// line.
						users = new String[userCount][2];
						loop = 0;
						if(userCount==0)
						{

							doFinalProc = true;
						}
					}
					else if(line.startsWith(USER_IND))
					{

						users[loop][0] =
							line.substring(USER_IND.length());

					}
					else if(line.startsWith(PERMISSION_IND))
					{
						users[loop][1] =
							line.substring(PERMISSION_IND.length());

						loop++;
						if (loop==userCount)
						{

							// The row is written only once every announced user has a permission
							// line.
							doFinalProc = true;
						}
					}
					else if(line.startsWith(ERROR_IND))
					{
						errorCode = Long.parseLong(line.substring(ERROR_IND.length()));

						// No users is not treated as a failure. The directory is still written, as
						// a row holding only its name, by the final processing below.
						switch((int)errorCode)
						{
							case WARN_NOUSERS:
								userCount = 0;
								doFinalProc = true;
								break;
							default:
								// Any other error code is logged. The current file then gets a row
								// with only its name, and no permission rows.
								logThisError = true;
								break;
						}
					}
					else
					{
						// Any line without a known prefix aborts the whole collection. All rows
						// gathered so far are discarded, and only the error is returned.
						exit( this, EXECUTE_METHOD_NAME );

						errorMessages = new Message[1];
						errorMessages[0] =
							errorMessage( "HCVHC0018E",
							COMMON_MESSAGE_CATALOG,
							"Unexpected output was returned by " +
							"the {0} command. The unexpected " +
							"data was: {1}.",
							new Object[] { argList.toString(),
								line });

						return errorMessages;
					}

					if(logThisError)
					{
						logErrorForCode(errorCode,filename);

						// filename is null only if an ERROR line arrives before any FILE line in
						// this run. The error is then logged, but no row is added.
						if(filename != null)
						{
							Object[] row = new Object[colVector[GET_FILENAME].size()];
							row[GET_FILENAME] =
								filename;

							msg[0].getDataVector().addElement(row);
						}

						continue;
					}

					if(doFinalProc)
					{
						// There should be at least one user that has permissions to the file system object
						for (int i = 0; i < userCount; i++)
						{
							String[] userData = users[i];

							// Create a row for the permissions table
							Object row[] =
								new Object[colVector[GET_FILENAME].size()];
							row[GET_FILENAME] =
								filename;
							row[1] = userData[0];
							for(int k = 2; k < 16; k++)
							{
								// Permission string characters 0 to 13 map to columns 2 to 15,
								// FILE_READ_DATA through SYNCHRONIZE, and only '1' sets a flag.
								// For example "11000000000001" sets FILE_READ_DATA,
								// FILE_WRITE_DATA and SYNCHRONIZE to 1 and the rest to 0. A string
								// shorter than 14 characters throws and ends the whole collection.
								row[k] = new Short(userData[1].charAt(k - 2) == '1'? TRUE : FALSE);
							}

							// place the record onto the Message object
							msg[0].getDataVector().addElement(row);
						}

						// no users, record the directory only
						if (userCount == 0)
						{
							Object[] row = new Object[colVector[GET_FILENAME].size()];
							row[GET_FILENAME] =
								filename;

							msg[0].getDataVector().addElement(row);
						}

					}
				}
			}
			catch (IOException ex)
			{
				stackTrace( ex, this, EXECUTE_METHOD_NAME );
				exit( this, EXECUTE_METHOD_NAME );

				errorMessages = new Message[1];

				errorMessages[0] =
					errorMessage( "HCVHC0013E",
					COMMON_MESSAGE_CATALOG,
					"An error occurred when attempting to read " +
					"the output from the following " +
					"executable file: {0}.",
					new Object[] { argList.toString() });

				return errorMessages;
			}

			// The process is waited on only after its output has been read to the end, so it
			// cannot block on a full output pipe.
			int exitCode = p.waitFor();

			// Exit codes 0 and 1 get past this check. Code 1 is reported separately just below.
			if ( exitCode != 0 && exitCode !=1)
			{
				exit( this, EXECUTE_METHOD_NAME );

				// there was a problem executing the executable file and
				// an error message is returned.
				errorMessages = new Message[1];
				errorMessages[0] =
					errorMessage( "HCVHC0012E",
					COMMON_MESSAGE_CATALOG,
					"An error occurred attempting to run the " +
					"following executable file: {0}.",
					new Object[] { FILEPERM_COMMAND });

				return errorMessages;

			}

			// There was a problem setting the io stream for the console as UNICODE.
			// This message is issued with a 1 return code.
			if ( exitCode == 1)
			{
				exit( this, EXECUTE_METHOD_NAME );
				errorMessages = new Message[1];

				errorMessages[0]
					= errorMessage( "HCVHC0016E",
					COMMON_MESSAGE_CATALOG,
					"An error occurred while setting the {0} to " +
					"binary mode in the following executable " +
					"file: {1}.",
					new Object[] { "stdout",
					argList.toString() } );

				return errorMessages;

			}
			// The reader and process are released after each batch. The finally block covers the
			// early returns and exceptions.
			try
			{
				if (reader != null)
				reader.close();
			}
			catch (Exception ex)
			{
				// do nothing
			}
			if ( p != null )
				p.destroy();
		}

	}
	catch ( RegistryException ex )
	{
		stackTrace( ex, this, EXECUTE_METHOD_NAME );
		exit( this, EXECUTE_METHOD_NAME );

		msg = new Message[1];
		msg[0] = errorMessage( ex );

		return msg;
	}
	catch (Exception ex)
	{
		stackTrace( ex, this, EXECUTE_METHOD_NAME );
		exit( this, EXECUTE_METHOD_NAME );

		msg = new Message[1];
		msg[0] =
		 errorMessage( "HCVHC0000E",
			  COMMON_MESSAGE_CATALOG,
			  "The {0} collector encountered an exception " +
			  "in the {1} method.  The following " +
			  "exception was not handled: {2}.",
			  new Object[] { COLLECTOR_NAME,EXECUTE_METHOD_NAME,
				 ex.getClass().getName() } );

		  return msg;
	 }
	 catch ( Throwable ex )
	 {
		 stackTrace( ex, this, EXECUTE_METHOD_NAME );
		 exit( this, EXECUTE_METHOD_NAME );

		 msg = new Message[1];
		 msg[0] =
			 errorMessage( "HCVHC0000E",
				  COMMON_MESSAGE_CATALOG,
				  "The {0} collector encountered an exception " +
				  "in the {1} method. The following " +
				  "exception was not handled: {2}",
				  new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME,
				  ex.getClass().getName() } );
		return msg;
	 }
	 // finally section which is always executed
	 finally
	 {
		 try
		 {
			 if (reader != null)
		 		reader.close();
		 }
		 catch (Exception ex)
		 {
		  // ignore
		 }
		 if ( p != null )
			p.destroy();
	 }

	 exit( this, EXECUTE_METHOD_NAME );

	 return msg;
	}

	/**
	 *
	 * @name getRegistryValues
	 *
	 * @desc Returns a vector with all the virtual roots of the IIS FTP server instances.
	 *     These are in the form of "e:/inetpub/ftproot,,ftp".  We want to supply only the
	 *     ftp directory 'e:/inetpub/ftproot' to the exe, so this method
	 *     obtains the root directory without the "ftp".
	 *
	 * @return A vector with all the virtual roots of the IIS FTP server instances
	 *
	 */
	private Vector getRegistryValues (RegistryKey installsParameterKey)
		throws NoSuchKeyException, NoSuchValueException, RegistryException, Exception
	{
		entry(this,"getRegistryValues( RegistryKey AnonFtpIISVirtualRoots )");

		// Collect in a vector the virtual root information for each installation.
		Vector virtualRoots = new Vector();

		// A virtual root has the form "e:/inetpub/ftproot,,ftp"
		// The first part is the drive and path to the FTP root for
		// that installation.  The next two commas represent a null value for the
		// FTP alias, the last is the FTP alias.  In this case,
		// only "e:/inetpub/ftproot" is collected.
		String dirParamsDelimiter = ",,";

		// Get all the virtual roots.
		Enumeration eVirtualRoots = installsParameterKey.valueElements();
		String virtualRoot = null;
		String rootDir = null;

		while (eVirtualRoots.hasMoreElements())
		{
			// Every value under the Virtual Roots key is read as a string, whatever its name.
			virtualRoot = installsParameterKey.getStringValue(eVirtualRoots.nextElement().toString());

			// Cut off the extraneous information from the virtual root, collecting only
			// the root FTP directory path.
			StringBuffer sbvirtualRoot = new StringBuffer(virtualRoot);

			rootDir = null;

			int delimiterIndex = virtualRoot.indexOf(dirParamsDelimiter);

			// The text from the first ",," onward is dropped. For example,
			// "e:/inetpub/ftproot,,ftp" becomes "e:/inetpub/ftproot". A value without ",," is kept
			// whole and only trimmed.
			if (delimiterIndex != -1)
			{
				sbvirtualRoot = sbvirtualRoot.delete(delimiterIndex, virtualRoot.length());

				rootDir = sbvirtualRoot.toString().trim();

				virtualRoots.addElement(rootDir);

			}
			else
			{
				rootDir = sbvirtualRoot.toString().trim();

				virtualRoots.addElement(rootDir);
			}

		}

		exit(this,"getRegistryValues( RegistryKey AnonFtpIISVirtualRoots )");

		return virtualRoots;
	}

	/**
	 *
	 * @name getSubdirectories
	 *
	 * @desc Gets all the subdirectories in a path recursively.  In this case, they are the FTP
	 *   subdirectories.
	 *
	 *
	 */
	private void getSubdirectories (ArrayList dirList, String filename)
	{
		String tempDirString = null;

		entry(this,"getSubdirectories()");


		File file = new File(filename);

		// listFiles returns null for a path it cannot list, and such a directory simply adds no
		// children.
		File[] files = file.listFiles();

		if(files != null)
		{
			// loop through the files, if the file is a directory then place it
			// in a table of directories for further processing
			for (int i = 0; i < files.length; i++)
			{
				if ( files[i].isDirectory() )
				{
					// getting the absolute pathname and adding this pathname to the
					// list of directories
					tempDirString = files[i].getAbsolutePath();

					dirList.add(tempDirString);

					// This is a depth-first walk. Each directory is added before its children, and
					// the list order becomes the order in which directories are passed to the
					// executable.
					getSubdirectories(dirList, tempDirString);
				}
			}
		}

		exit(this, "getSubdirectories()");
		return;
	}

	/**
	 *
	 * @name logErrorForCode
	 *
	 * @desc This function is used to log error codes.  The last two
	 * 		digits of a code identify the warning or the failing API,
	 * 		the remaining digits hold the error code returned by
	 * 		that API.
	 *
	 */
	private void logErrorForCode(long errcode,String filename)
	{
		entryExit(this,"logErrorForCode(long errcode, String fileName)");

		// The code is split as API-or-warning number times 1 plus return code times 100. For
		// example, 512 gives errorCode 12 (GetAclInformation) and returnCode 5. 3 gives
		// WARN_NODACL with returnCode 0.
		int errorCode = (int)(errcode % 100);
		// Warning codes log their own message and return. The API codes only choose a name, and
		// all of them share the single message logged after the switch.
		int returnCode = (int)(errcode/100);

		String api = null;

		// the API errors share one message, so only the API name
		// is selected here.
		switch(errorCode)
		{
			case WARN_MEMERR:
			{
				logMessage( "HCVHC0051W",
					COMMON_MESSAGE_CATALOG,
					"A memory allocation error occurred in the " +
					"{0} executable file. The file being " +
					"processed was: {1}.",
					new Object[] { FILEPERM_COMMAND, filename });

				return;
			}
			case WARN_NODACL:
			{
				logMessage( "HCVHC0046W",
					COMMON_MESSAGE_CATALOG,
					"A security descriptor without a DACL was found " +
					"while obtaining the file permissions for file {0}.",
					new Object[] { filename });

				return;
			}

			case WARN_INVALIDSID:
			{
				logMessage( "HCVHC0047W",
					COMMON_MESSAGE_CATALOG,
					"An incorrect SID was encountered while obtaining " +
					"the file permissions for file {0}.",
					new Object[] { filename });

				return;
			}

			case WARN_INVALIDACE:
			{
				logMessage( "HCVHC0048W",
					COMMON_MESSAGE_CATALOG,
					"An unknown ACE type was encountered while obtaining " +
					"the file permissions for file {0}.",
					new Object[] { filename });

				return;
			}
			case API_EFFRIGHTS:
			{
				api = EFFRIGHTS;
				break;
			}
			case API_ACL:
			{
				api = ACL;
				break;
			}
			case API_ACE:
			{
				api = ACE;
				break;
			}
			case API_ACLOOKUP:
			{
				api = ACLOOKUP;
				break;
			}
			case API_SIDLOOKUP:
			{
				api = SIDLOOKUP;
				break;
			}
			case API_FILESEC:
			{
				api = FILESEC;
				break;
			}
			case API_SECDESDACL:
			{
				api = SECDESDACL;
				break;
			}
			default:
			{
				// This branch catches any code with no case of its own, such as 6, 8, 9 and 10, or
				// a remainder of 18 or more.
				logMessage( "HCVHC0050W",
					COMMON_MESSAGE_CATALOG,
					"An error occurred attempting to run the " +
					"{0} executable file. The file being processed was: " +
					"{1} file.",
					new Object[] { FILEPERM_COMMAND, filename });

				return;
			}
		}

		// The only way we'll have no valid value to pass to api is if
		// we've already returned.  This line is placed here so that
		// it is common to each of the API error messages.
		logMessage( "HCVHC0041W",
			COMMON_MESSAGE_CATALOG,
			"An error occurred during the {0} API call " +
			"in the {1} executable file. The file being " +
			"processed was {2}. The error code returned " +
			"was: {3}.",
			new Object[] { api, FILEPERM_COMMAND, filename, new Integer(returnCode) });
	}

	//----------------------------------------------------------------------------
	//----------------------------- Method getTables -----------------------------
	//----------------------------------------------------------------------------
	/**
	 * @desc mandatory method for CollectorV2 class
	 *
	 * @return the table definitions for this collector
	 *
	 */
	public CollectorTable[] getTables()
	{
		// declare and initialize an array of tables
		CollectorV2.CollectorTable[] collectorTables =
			new CollectorV2.CollectorTable[TABLENAME.length];

		for (int i = 0; i < TABLENAME.length; i++)
		{
			// Columns are added in TABLE_DEFINITION order. The rows built in executeV2 rely on
			// that order: directory, user name, then the 14 permission flags.
			collectorTables[i] = new CollectorV2.CollectorTable( TABLENAME[i] );

			for (int j = 0; j < TABLE_DEFINITION[i].length; j++)
			{
				collectorTables[i].addColumn( TABLE_DEFINITION[i][j] );
			}
		}

		return collectorTables;
	}

	//----------------------------------------------------------------------------
	//------------------------- Method getReleaseNumber --------------------------
	//----------------------------------------------------------------------------
	/**
	 * @desc mandatory method for Collector class
	 *
	 * @return the release identifier
	 *
	 */
	public int getReleaseNumber()
	{
		return RELEASE;
	}

	//----------------------------------------------------------------------------
	//------------------------- Method getDescription ----------------------------
	//----------------------------------------------------------------------------
	/**
	 * @desc mandatory method for Collector class
	 *
	 * Provide a description of the task that is returned during
	 *   identifytask collector
	 *
	 * @return the text with a description of this collector
	 *
	 */
	public String getDescription()
	{
		return( DESCRIPTION );
	}

	//----------------------------------------------------------------------------
	//----------------------------- Method getParameters -------------------------
	//----------------------------------------------------------------------------
	/**
	 * @desc mandatory method for CollectorV2 class
	 *
	 * @return a vector containing the parameters required for
	 *    this collector
	 *
	 */
	public Vector getParameters()
	{
		// create a vector to contain all the configuration parameters
		// for this collector
		Vector parmVec = new Vector();

		return parmVec;
	}

	//----------------------------------------------------------------------------
	//-------------------------- Method getCompatibleOS --------------------------
	//----------------------------------------------------------------------------
	/**
	 * @desc mandatory method for Collector class
	 *
	 * @return the platforms that this collector will run under
	 *
	 */
	public String[] getCompatibleOS()
	{
		return( COMPATIBLE_OS );
	}
}
