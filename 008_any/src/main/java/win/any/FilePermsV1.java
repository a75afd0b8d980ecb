/*
 * Collects file metadata and Windows permissions for the FILENAME parameter values and returns
 * them as two tables. executeV2 validates the parameters first. If only one of local or remote
 * drives is to be scanned, it runs PartInfo.exe to classify drives. getFileNames then expands
 * %NAME% variables and * wildcards and drops excluded drives. FilePerms.exe is run on batches of
 * quoted names, and its tagged UTF-16LE output is parsed into one file row and per-user permission
 * rows per file, with VersionInfo.exe run once per file for the version column. Most helper or
 * parse failures replace the whole result with a single error Message.
 */
package win.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Obtains the file permissions and file version and size for file objects
 * specified in parameters.
 */
public class FilePermsV1 extends CollectorV2 {
	/**
	 * Runtime class name. It builds both the collector message catalog name and the helper paths
	 * "scripts\<class name>\<exe>", so a subclass would look in its own folder.
	 */
	private final String COLLECTOR_NAME   = getClass().getName();
	private final static String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
	private final String COLLECTOR_MESSAGE_CATALOG =COLLECTOR_NAME + "Messages";
	private final String EXECUTE_METHOD_NAME =  "executeV2()";
	private final static String[] COMPATIBLE_OS = {"Windows"};
	private final static String FILEPERM_EXECUTABLE   = "FilePerms.exe";
    /**
     * Relative helper path. The full string is also the base length of every FilePerms command
     * line measured against MAX_STRING_LEN.
     */
    private final String FILEPERM_COMMAND  = "scripts\\" + COLLECTOR_NAME + "\\" +
									FILEPERM_EXECUTABLE;
	private final static String PARTITION_EXECUTABLE  = "PartInfo.exe";
    private final String PARTITION_COMMAND = "scripts\\" + COLLECTOR_NAME + "\\" +
									PARTITION_EXECUTABLE;
	private final static String VERSION_EXECUTABLE    = "VersionInfo.exe";
    private final String VERSION_COMMAND   = "scripts\\" + COLLECTOR_NAME + "\\" +
									VERSION_EXECUTABLE;
	/**
	 * Value reported by getReleaseNumber.
	 */
	private final static int RELEASE = 11;
	/**
	 * Index 0 is the files table and index 1 the permissions table. The same index selects the row
	 * of TABLE_DEFINITION, the Message in msgs and the column vector in columnsVec.
	 */
	private final static String[] TABLENAME = { "WIN_FILES_V1",
											    "WIN_FILE_PERMS_V1"
											  };

	private final static String DESCRIPTION = 
		"Description: Returns all user permissions and version information " +
	   	"associated with the directories and files specified as parameters.\n" +
		"Commands: " +
						PARTITION_EXECUTABLE + ", " +
						VERSION_EXECUTABLE   + ", " +
						FILEPERM_EXECUTABLE  + "\n" +
		"Default Parameters:\n" +
		"Parameter Name:\n" +
		"SCAN_LOCAL" + " Default Value: 1 (true)\n" +
		"SCAN_REMOTE" + " Default Value: 1 (true)" 	;

	/**
	 * Order matters: executeV2 reads FILENAME through GET_FILENAME (0) and the two scan flags
	 * through the literal indexes 1 and 2.
	 */
	private final static String[] PARAMETERS = { "FILENAME",
												 "SCAN_LOCAL" ,
												 "SCAN_REMOTE"
							};

	/**
	 * Shorts stored in the SMALLINT permission columns, one per permission character.
	 */
	private final static short TRUE = 1;
	private final static short FALSE = 0;

	/**
	 * Column order fixes the array positions executeV2 fills. In a file row: 0 name, 1 timestamp,
	 * 2 version, 3 size, 4 error code. In a permission row: 0 name, 1 user, 2 to 15 the fourteen
	 * permission flags, 16 error code.
	 */
	private static final CollectorTable.Column[][] TABLE_DEFINITION = new CollectorV2.CollectorTable.Column[][] {
        // Files table: One row containing file information (time stamp, file version, size) for each file
		{
			new CollectorTable.Column("FILE_NAME", Types.VARCHAR, 256, "not null"),
			new CollectorTable.Column("TIMESTAMP",    Types.TIMESTAMP, 0),
			new CollectorTable.Column("VERSION",    Types.VARCHAR, 32),
			new CollectorTable.Column("SIZE", Types.BIGINT, 0),
			new CollectorTable.Column("ERROR_CODE", Types.INTEGER, 0)
		},
		// File permissions table: One row for each user for each file
		{
			new CollectorTable.Column("FILE_NAME",   Types.VARCHAR, 256, "not null"),
			new CollectorTable.Column("USER_NAME", Types.VARCHAR, 64),
			new CollectorTable.Column("FILE_READ_DATA", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_DATA", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_APPEND_DATA", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_READ_EA", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_EA", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_EXECUTE", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_DELETE_CHILD", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_READ_ATTRIBUTE", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_ATTRIBUTE", Types.SMALLINT, 0),
			new CollectorTable.Column("DELETE", Types.SMALLINT, 0),
			new CollectorTable.Column("READ_CONTROL", Types.SMALLINT, 0),
			new CollectorTable.Column("WRITE_DAC", Types.SMALLINT, 0),
			new CollectorTable.Column("WRITE_OWNER", Types.SMALLINT, 0),
			new CollectorTable.Column("SYNCHRONIZE", Types.SMALLINT, 0),
			new CollectorTable.Column("ERROR_CODE",  Types.INTEGER, 0)
		}
     };

	/**
	 * PartInfo.exe reports failure with an "ERROR:" line. PART_RET_* are its exit codes.
	 * PART_API_ERROR and PART_ALLOC_BUFFER are compared with the last two decimal digits of the
	 * number after "ERROR:".
	 */
	private final static String PART_ERROR_IND       = "ERROR:";
	private final static int PART_RET_FAILURE        = -1;
	private final static int PART_RET_MODE           = -2;
	private final static int PART_API_ERROR          = 1;
	private final static int PART_ALLOC_BUFFER         = 2;

	/**
	 * VersionInfo.exe exit codes. VER_API_ERROR and VER_GENERAL_ERROR are matched against the last
	 * two digits of its ERROR: value, in the same way as for PartInfo.
	 */
	private final static int VER_RET_FAILURE         = -1;
	private final static int VER_RET_MODE          = -2;
	private final static int VER_RET_MEM_ERROR       = -3;
	private final static int VER_API_ERROR            = 1;
	private final static int VER_GENERAL_ERROR       = 2;

	/**
	 * Partition type that marks a drive as remote. Every other type reported by PartInfo.exe
	 * counts as local.
	 */
	private final static String REMOTE               = "DRIVE_REMOTE";

	/**
	 * Upper bound on the length of one FilePerms command line. File names are split into as many
	 * batches as needed to stay within it.
	 */
	private final static int MAX_STRING_LEN          = 32700;

	/**
	 * Line prefixes in FilePerms.exe output. A file is reported as FILE:, then USER_COUNT:, then
	 * that many USER:/PERMISSION: pairs, or an ERROR: line instead.
	 */
	private final static String FILE_IND             = "FILE:";
	private final static String USER_COUNT_IND       = "USER_COUNT:";
	private final static String USER_IND             = "USER:";
	private final static String PERMISSION_IND       = "PERMISSION:";
	private final static String ERROR_IND            = "ERROR:";

	/**
	 * logErrorForCode compares these with the last two digits of an ERROR: value. RET_MODE is also
	 * the FilePerms exit code for a binary-mode failure. WARN_NOUSERS is compared in executeV2
	 * with the whole value, so only an exact 7 matches.
	 */
	private final static int RET_MODE         = 1;
	private final static int WARN_MEMERR      = 2;
	private final static int WARN_NODACL      = 3;
	private final static int WARN_INVALIDSID  = 4;
	private final static int WARN_INVALIDACE  = 5;
	private final static int WARN_NOUSERS   = 7;

	/**
	 * Each API_* code maps to the API name printed in warning HCVHC0041W by logErrorForCode.
	 */
	private final static int API_EFFRIGHTS    = 11;
	private final static String EFFRIGHTS     = "GetEffectiveRightsFromAcl";
	private final static int API_ACL          = 12;
	private final static String ACL           = "GetAclInformation";
	private final static int API_ACE          = 13;
	private final static String ACE           = "GetAce";
	private final static int API_ACLOOKUP     = 14;
	private final static String ACLOOKUP      = "LookupAccount";
	private final static int API_SIDLOOKUP    = 15;
	private final static String SIDLOOKUP     = "LookupAccountSid";
	private final static int API_FILESEC      = 16;
	private final static String FILESEC       = "GetFileSecurity";
	private final static int API_SECDESDACL   = 17;
	private final static String SECDESDACL    = "GetSecurityDescriptorDacl";

	/**
	 * GET_FILENAME is both the PARAMETERS index of FILENAME and the base column offset (0) used
	 * when filling file and permission rows.
	 */
	private final static int GET_FILENAME     = 0;
	private final static int GET_USERCOUNT    = 1;
	private final static int GET_USENAME      = 2;
	private final static int GET_PERMISSIONS  = 3;
	private final static int GET_ERROR        = 4;

	/**
	 * VERSION: prefixes the version line of VersionInfo.exe. ENV_COMMAND lists the environment as
	 * NAME=VALUE lines for getEnvironVars.
	 */
	private final static String VERSION_IND    = "VERSION:";
	private final static String ENV_COMMAND    = "cmd /C set";

	public FilePermsV1() {
	}

	public String[] getCompatibleOS()
	{
		return COMPATIBLE_OS;
	}

	public int getReleaseNumber()
	{
		return RELEASE;
	}

	/** Description of this collector 
	 * @return String  */
	public String getDescription()
	{
		return DESCRIPTION;
	}

	/** Array of parameter names used by this collector 
	 * @return Vector  */
	public Vector getParameters()
	{
		// Copies the names into a new Vector on each call, so callers can change the result
		// without touching PARAMETERS.
		Vector tmpVec = new Vector();
		tmpVec.addAll(Arrays.asList(PARAMETERS));
		return tmpVec;
	}

	/** Tables used by this collector 
	 * @return CollectorTable[]  */
	public CollectorTable[] getTables() {
		// Builds new table objects on each call. executeV2 uses them only to read column names for
		// the header row of each Message.
		CollectorTable[] tables = new CollectorTable[TABLENAME.length];
		for (int i = 0; i < TABLENAME.length; i++) {
			tables[i] = new CollectorTable(TABLENAME[i]);
			for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
				tables[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}
		return tables;
	}

	/** Execute the Collector and return the collector Messages
	 * @return Message[]  */
	public Message[] executeV2() {
		// Declared before the try so the outer finally can close the last FilePerms reader and
		// destroy its process on every return path.
		Process cmdProc = null;
		Process getPartVerProc = null;
		BufferedReader cmdOutput = null;
		BufferedReader getPartVerOutput = null;
		boolean local = true;
		boolean remote = true;
		Vector partVec = null;

		try {
			entry(this,EXECUTE_METHOD_NAME);
			//verify that the FILENAME parameter is given
			Vector<String> filenames = removeEmptyStrings(this.getParameterValues(PARAMETERS[GET_FILENAME]));
			if (filenames.isEmpty())
			{
				exit(this, EXECUTE_METHOD_NAME);
				return new Message[] { errorMessage("HCVHC0008E", COMMON_MESSAGE_CATALOG,"Required parameter {0} is missing.",new Object[] { new String
						(PARAMETERS[GET_FILENAME])}) };
			}		
			
			//verify that SCAN_LOCAL parameter is valid
			Vector scan_localVec = removeEmptyStrings(this.getParameterValues(PARAMETERS[1]));
			if (!scan_localVec.isEmpty()) {
				if (scan_localVec.size() > 1) {
					exit(this,EXECUTE_METHOD_NAME);
					return (new Message[] { errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG,
					  "Parameter {0} cannot have more than one value.",
					   new Object[] { PARAMETERS[1] }) });

				} else {
					if (((String) scan_localVec.elementAt(0)).trim().equals("0")) {
						local = false;
					} else {
						if (((String) scan_localVec.elementAt(0)).trim().equals("1")) {
							local = true;
						} else {
							exit(this,EXECUTE_METHOD_NAME);
							return (new Message[] { errorMessage("HCVWA0209E", COLLECTOR_MESSAGE_CATALOG,
							  "Incorrect value for parameter {0} specified. Valid values are 0 or 1.",
							  new Object[] { PARAMETERS[1] }) });
						}
					}
				}
			}
			//verify that SCAN_REMOTE parameter is valid
			Vector scan_remoteVec = removeEmptyStrings(this.getParameterValues(PARAMETERS[2]));
			if (!scan_remoteVec.isEmpty()) {
				if (scan_remoteVec.size() > 1) {
					exit(this,EXECUTE_METHOD_NAME);
					return (new Message[] { errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG,
					 "Parameter {0} cannot have more than one value.",
					  new Object[] { PARAMETERS[2] }) });

				} else {
					if (((String) scan_remoteVec.elementAt(0)).trim().equals("0")) {
						remote = false;
					} else {
						if (((String) scan_remoteVec.elementAt(0)).trim().equals("1")) {
							remote = true;
						}else {
							exit(this,EXECUTE_METHOD_NAME);
							return (new Message[] { errorMessage("HCVWA0209E", COLLECTOR_MESSAGE_CATALOG,
							  "Incorrect value for parameter {0} specified. Valid values are 0 or 1.",
							  new Object[] { PARAMETERS[2] }) });
						}
						
					}
				}
			}
			//throw an error as both SCAN_LOCAL and SCAN_REMOTE were set to 0
			if (!remote && !local) {
			  exit(this,EXECUTE_METHOD_NAME);
			  return (new Message[] { errorMessage("HCVHC0015E", COMMON_MESSAGE_CATALOG,
				"Both the {0} and {1} parameters have been set to 0 (false). " +
				"At least one must be set to 1 (true).",
				new Object[] { PARAMETERS[1],
							   PARAMETERS[2] }) });
			}
			
		   	// Each Message starts with a String[] of column names, so data rows are always
		   	// appended after this header row.
		   	CollectorTable[] tables = getTables();
			Vector[] columnsVec = new Vector[TABLENAME.length];
			Message[] msgs = new Message[TABLENAME.length];
			for (int ii = 0; ii < TABLENAME.length; ++ii) {
				msgs[ii] = new Message(TABLENAME[ii]);
				columnsVec[ii] = tables[ii].getColumns();
				String[] formatLine = new String[columnsVec[ii].size()];
				for (int jj = 0; jj < columnsVec[ii].size(); ++jj) {
					formatLine[jj] = ((CollectorTable.Column) columnsVec[ii].elementAt(jj)).getName();
				}
				msgs[ii].getDataVector().addElement(formatLine);
			}
			// PartInfo.exe runs only when one drive type is excluded. Otherwise partVec stays
			// null, and getFileNames reads it only under the same condition.
			if (!local || !remote) {
				partVec = new Vector();
				BufferedReader bufferReader   = null;
				String retCodeInd     = null;
				try {
					getPartVerProc = Runtime.getRuntime().exec(PARTITION_COMMAND);
					// Helper output is decoded as UTF-16LE. Each helper's first character is read
					// and discarded before line parsing, here and for FilePerms and VersionInfo.
					bufferReader = new BufferedReader(new InputStreamReader(getPartVerProc.getInputStream(), "UTF-16LE"));
				}
				catch (IOException ioe) {
					stackTrace(ioe, this, EXECUTE_METHOD_NAME);
					exit(this,EXECUTE_METHOD_NAME);
					return (new Message[] { errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG,
						"An error occurred attempting to run the following executable file: {0}.",
						 new Object[] { PARTITION_COMMAND }) });
				}

				try {
					// discard the first character of the output
					bufferReader.read();
					String line   = null;
					// Each data line holds "~"-separated tokens. Only the upper-cased first
					// character of token one (the drive letter) and token two (the type) are kept,
					// e.g. a line beginning "d" with type DRIVE_REMOTE gives {"D",
					// "DRIVE_REMOTE"}. A line without "~" throws NoSuchElementException, which the
					// outer catch turns into HCVHC0000E.
					while ((line = bufferReader.readLine()) != null) {
					  if (line.trim().equals("")) {
						  continue;
					  }

					  // An ERROR: line stops reading. Its text is decoded only after the exit code
					  // shows a failure.
					  if (line.startsWith(PART_ERROR_IND)) {
						  retCodeInd = line.substring(PART_ERROR_IND.length());
						  break;
					  }
					  else {
						  StringTokenizer strTok = new StringTokenizer(line.trim(), "~");

						  String drive = strTok.nextToken().substring(0, 1).toUpperCase();
						  line = strTok.nextToken();

						  String[] partArr = new String[2];
						  partArr[0] = drive;
						  partArr[1] = line;
						  partVec.add(partArr);
					  }

					}
					// The output is fully drained before waiting, so the helper cannot stall on a
					// full pipe. A non-zero code returns an error. Any exit or location code not
					// matched below falls through to the generic HCVHC0012E return.
					int retCode = getPartVerProc.waitFor();

					if (retCode != 0) {
						int errCode;
						String funcName = null;
						switch (retCode) {
						case PART_RET_MODE:
		        	exit(this,EXECUTE_METHOD_NAME);
        	  return (new Message[] { errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG,
							 "An error occurred while setting the {0} to binary mode " +
							 "in the following executable file: {1}.",
							 new Object[] { "stdout",
											PARTITION_COMMAND }) });
						case PART_RET_FAILURE:
							// The text is "<number> [function]". The number splits into system
							// code and location, e.g. "502" gives errCode 5 and locCode 2
							// (allocation error), and "1701 F" gives code 17 from API F. A -1 exit
							// with no ERROR: line leaves retCodeInd null, and the resulting
							// exception reaches the outer handler.
							StringTokenizer strTok = new StringTokenizer(retCodeInd.trim(), " ");

							int retVal     = Integer.parseInt(strTok.nextToken());
							errCode      = retVal / 100;
							int locCode  = retVal % 100;

							if (strTok.hasMoreTokens()) {
								funcName     = strTok.nextToken();
							}

							switch (locCode) {
							case PART_API_ERROR:
								exit(this,EXECUTE_METHOD_NAME);
								return (new Message[] { errorMessage("HCVHC0017E", COMMON_MESSAGE_CATALOG,
								  "An error occurred while running the {0} API in the {1} " +
								  "executable file. The following system error code was returned: {2}.",
								  new Object[] { new String(funcName),
												 PARTITION_COMMAND,
												 new Integer(errCode) }) });

							case PART_ALLOC_BUFFER:
								exit(this,EXECUTE_METHOD_NAME);
          			return (new Message[] { errorMessage("HCVHC0025E", COMMON_MESSAGE_CATALOG,
							  "A memory allocation error occurred in the {0} executable file.",
							  new Object[] { PARTITION_COMMAND }) });
							} // end of locCode case
						} // end of retCode case

					  exit(this,EXECUTE_METHOD_NAME);
					  return (new Message[] { errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG,
						"An error occurred attempting to run the following executable file: {0}.",
						  new Object[] { PARTITION_COMMAND }) });
					} // end of retCode != 0

				} catch (IOException ioex) {
					stackTrace(ioex, this, EXECUTE_METHOD_NAME);
					exit(this,EXECUTE_METHOD_NAME);
					return (new Message[] { errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG,
						"An error occurred when attempting to read the output from the following executable file: {0}.",
						  new Object[] { PARTITION_COMMAND }) });
				} finally {
					// Runs on every exit from the PartInfo block, including the error returns
					// above. getPartVerProc is later reused for VersionInfo.
					try {
						if (bufferReader != null) {
							bufferReader.close();
						}
					} catch (Exception exx) {}

					if (getPartVerProc != null) {
						getPartVerProc.destroy();
					}
				}
			}

			// Returns absolute, variable-expanded, wildcard-expanded names, already filtered by
			// drive type.
			Vector fileNames = getFileNames(filenames, partVec, local, remote);
			int endLen       = fileNames.size();
			int fileCount    = 0;

			String cmdStr    = null;
			int bufLen       = 0;
			int cmdBufLen    = 0;
			int baseLen      = 0;
			String fileName   = null;
			String user      = null;

			// Each pass of the outer loop builds one FilePerms command from the next names in
			// order, runs it and parses its output into msgs.
			WhileLoop: while (fileCount < endLen) {
				boolean getPerms = false;

				fileName = null;
				StringBuffer cmdBuf = new StringBuffer(FILEPERM_COMMAND);
				baseLen = cmdBuf.length();
				cmdBufLen = 0;

				// put as many quoted file names on the command line as fit
				while ((cmdBufLen + baseLen) < MAX_STRING_LEN &&
							fileCount < endLen) {
					fileName = (String) fileNames.get(fileCount);

					getPerms = true;

					StringBuffer buffer = new StringBuffer("");

					buffer.append(" \"" + fileName + "\"");

					bufLen = buffer.length();
					// A name is appended only if it fits whole. It costs its length plus 3 for the
					// space and two quotes, e.g. a 20-character name adds 23 to cmdBufLen.
					if ((cmdBufLen + bufLen + baseLen) > MAX_STRING_LEN) {
						break;
					}
					cmdBuf.append(buffer.toString());
					cmdBufLen += bufLen;
					fileCount++;
				}
				if (!getPerms) {
					break WhileLoop;
				}
				cmdStr = cmdBuf.toString();

				try {
					cmdProc = Runtime.getRuntime().exec(cmdStr);
					cmdOutput = new BufferedReader(new InputStreamReader(cmdProc.getInputStream(), "UTF-16LE"));
				} catch (IOException ioex) {
					stackTrace(ioex, this, EXECUTE_METHOD_NAME);
					exit(this,EXECUTE_METHOD_NAME);
					return (new Message[] { errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG,
						"An error occurred attempting to run the following executable file: {0}.",
						  new Object[] { cmdStr }) });
				}
				// currentFile starts as the last name added to the batch. The helper's FILE: lines then
				// replace it, so every row is keyed by the name the helper reports.
				String currentFile     = fileName;
				// Parse state for one batch. writeRecord means all users of currentFile have been
				// read. errorFound means an ERROR: other than WARN_NOUSERS was seen for
				// currentFile. users holds {name, permission string} pairs.
				String errorInd       = null;
				String funcName       = null;
				long errorCode     = 0;
				long errorVal      = 0;
				boolean writeRecord   = false;
				boolean errorFound    = false;
				String[][] users      = null;
				int numUsers          = 0;
				int userCount         = 0;
				long fileSize = 0;

				try {
					// Parsing is line-driven. Each non-blank line must start with one of the five
					// known prefixes, or the whole run ends with HCVHC0018E.
					cmdOutput.read();
					String line   = null;
					while ((line = cmdOutput.readLine()) != null) {
					  if (line.trim().equals("")) {
						  continue;
					  }
					  if (line.startsWith(FILE_IND)) {
						  // A FILE: line starts the next file. If the previous file failed before
						  // its permission rows were written, only an error file row is written
						  // for it, plus a permission row for the last user seen if any. All
						  // per-file state is then reset.
						  String prevFile = currentFile;
						  currentFile = line.substring(FILE_IND.length());
						  userCount = 0;
						  users = null;

						  // the previous file ended with an error: record only the error
						  if (errorFound && !writeRecord && prevFile != null) {
							Object[] fileRecord = new Object[ columnsVec[0].size()];
							fileRecord[0] = prevFile;
							fileRecord[4] = new Long(errorCode);
							msgs[0].getDataVector().addElement(fileRecord);

							if (user != null) {
								Object[] userPermRecord = new Object[columnsVec[1].size()];
								userPermRecord[0] = prevFile;
								userPermRecord[1] = user;
								userPermRecord[16] = new Long(errorCode);
								msgs[1].getDataVector().addElement(userPermRecord);
							}
						  }
						  errorFound = false;
						  writeRecord = false;
						  user = null;
					  } else {
						  if (line.startsWith(USER_COUNT_IND)) {
							  // Allocates one slot per reported user. A non-numeric count throws
							  // and reaches the outer handler as HCVHC0000E. With a count of 0, no
							  // row is written unless an ERROR: line follows.
							  numUsers = Integer.parseInt(line.substring(USER_COUNT_IND.length()));
							  users = new String[numUsers][2];
							  userCount = 0;
						  }
						  else {
							  // USER: is accepted only after USER_COUNT:. If the current slot
							  // already has a name (two USER: lines in a row), the index moves on,
							  // so the earlier user keeps a null permission string.
							  if (line.startsWith(USER_IND) && users != null) {
								  if (users[userCount][0] != null) {
									  userCount++;
								  }
								  user = users[userCount][0] = line.substring(USER_IND.length());
							  }
							  else {
								  // Storing a permission string completes one user. When the count
								  // reaches numUsers, the file and permission rows are written at
								  // the bottom of this iteration.
								  if (line.startsWith(PERMISSION_IND) && users != null) {
									users[userCount][1] = line.substring(PERMISSION_IND.length());

									userCount++;

									if (userCount == numUsers) {
										writeRecord = true;
									}

								  } else {
									// The value's last two digits are a location code and the rest
									// a system code, e.g. "1203" logs the no-DACL warning (locCode
									// 3) and stores errorCode 12. Exactly 7 is the no-users case
									// instead.
									if (line.startsWith(ERROR_IND)) {
										errorInd = line.substring(ERROR_IND.length());
										errorVal = Long.parseLong(errorInd);

										switch ((int) errorVal) {

										 // WARN_NOUSERS is not treated as a failure. numUsers
										 // becomes 0, so the file gets a file row but no user
										 // rows.
										 case WARN_NOUSERS:
												numUsers = 0;
												writeRecord = true;
												break;
										 default:
											 	logErrorForCode(errorVal, currentFile);
												errorFound = true;
										}
										errorCode = (int)(errorVal / 100);
									} else {
										exit(this,EXECUTE_METHOD_NAME);
										String temp = line;
										if (temp == null) {
											temp = "Null";
										}
										return (new Message[] { errorMessage("HCVHC0018E", COMMON_MESSAGE_CATALOG,
											"Unexpected output was returned by the {0} command. " +
											"The unexpected data was: {1}.",
											 new Object[] { cmdStr,
														  temp }) });
						  			}
								  }
							  }
						  }
					  }
					  // Writes the rows for currentFile. Both flags are cleared first, so the
					  // error-only record at the next FILE: line or at the end is not also written
					  // for this file.
					  if (writeRecord) {
						  writeRecord = false;
						  errorFound = false;
						  File file;
						  // A bare drive such as "C:" gets a backslash so that File refers to the
						  // drive root rather than the drive's current directory.
						  if (currentFile.length() == 2) {
							file = new File(currentFile + "\\");
						  } else {
							file = new File(currentFile);
						  }
						  // File.lastModified and File.length return 0 for a missing file, so such
						  // a file gets a zero-time timestamp and size 0 instead of an error.
						  Timestamp time = new Timestamp(file.lastModified());
						  fileSize = file.length();

						  String versionInfo  = null;
						  String versionError = null;

						  try {
							// VersionInfo.exe runs once per completed file, with the name quoted.
							// getPartVerProc and getPartVerOutput are reused for each run.
							getPartVerProc  = Runtime.getRuntime().exec(VERSION_COMMAND + " " + "\"" + currentFile + "\"");
							getPartVerOutput    = new BufferedReader(new InputStreamReader(getPartVerProc.getInputStream(), "UTF-16LE"));
						  }
						  catch (IOException ioe) {
							stackTrace(ioe, this, EXECUTE_METHOD_NAME);
							exit(this,EXECUTE_METHOD_NAME);
							return (new Message[] { errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG,
							  "An error occurred attempting to run the following executable file: {0}.",
							   new Object[] { VERSION_COMMAND }) });
						  }

						  try {
							getPartVerOutput.read();
							String verLine   = null;
							int retCode    = 0;
							int errCode    = 0;

							while ((verLine = getPartVerOutput.readLine()) != null) {

							  if (verLine.trim().equals("")) {
								  continue;
							  }
							  // A later VERSION: line overwrites an earlier one. ERROR: stops
							  // reading. Any other non-blank line ends the whole run with
							  // HCVHC0018E.
							  if (verLine.startsWith(VERSION_IND)) {
								  versionInfo = verLine.substring(VERSION_IND.length());
							  } else {
								  if (verLine.startsWith(PART_ERROR_IND)) {
									versionError = verLine.substring(PART_ERROR_IND.length());

									break;

								  } else {
									exit(this,EXECUTE_METHOD_NAME);
									return (new Message[] { errorMessage("HCVHC0018E", COMMON_MESSAGE_CATALOG,
										"Unexpected output was returned by the {0} command. " +
										"The unexpected data was: {1}.",
										 new Object[] { VERSION_COMMAND + " " +
											"\"" + currentFile + "\"",
											verLine }) });

								  }
							  }

							}
							// The helper must produce either a version or an error. Empty output
							// is treated as unexpected data and reported as "Null".
							if ((versionInfo == null && versionError == null)) {
								exit(this,EXECUTE_METHOD_NAME);
								return (new Message[] { errorMessage("HCVHC0018E", COMMON_MESSAGE_CATALOG,
									"Unexpected output was returned by the {0} command. " +
									"The unexpected data was: {1}.",
									new Object[] { VERSION_COMMAND + " " +
										"\"" + currentFile + "\"",
										"Null" }) });
							}

							// The exit code is checked only after the output has been consumed.
							retCode = getPartVerProc.waitFor();
							getPartVerOutput.close();
							getPartVerProc.destroy();

							if(retCode != 0) {

								switch (retCode) {

								case VER_RET_MODE:
									  exit(this,EXECUTE_METHOD_NAME);
		          				return (new Message[] { errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG,
									  "An error occurred while setting the {0} to binary mode " +
									  "in the following executable file: {1}.",
									  new Object[] { "stdout", VERSION_EXECUTABLE }) });
								case VER_RET_MEM_ERROR:
									exit(this,EXECUTE_METHOD_NAME);
		          				return (new Message[] { errorMessage("HCVHC0025E", COMMON_MESSAGE_CATALOG,
									 "A memory allocation error occurred in the {0} executable file.",
									 new Object[] { VERSION_EXECUTABLE }) });
								// Decoded like the PartInfo error, e.g. "1701 F" gives API F and
								// code 17. API and general errors are only logged, and the break
								// below lets the file row still be written with a null version.
								case VER_RET_FAILURE:
									StringTokenizer strTok = new StringTokenizer(versionError.trim(), " ");
									int retVal = Integer.parseInt(strTok.nextToken());

									errCode = retVal / 100;
									int locCode = (int)(retVal % 100);

									if (strTok.hasMoreTokens()) {
										funcName     = strTok.nextToken();
									}
									switch (locCode) {

									case VER_API_ERROR:
										logMessage("HCVHC0041W", COMMON_MESSAGE_CATALOG,
										  "An error occurred during the {0} API call in the {1} executable file. " +
										  "The file being processed was {2}. The error code returned was: {3}.",
										  new Object[] { new String(funcName),
														 VERSION_COMMAND,
														 currentFile,
														 new Integer(errCode)});
										break;

									case VER_GENERAL_ERROR:
										logMessage("HCVWA0212W", COLLECTOR_MESSAGE_CATALOG,
										  "An exception occurred when obtaining the version of file: {0}.",
										  new Object[] { currentFile });

										break;

									default:
									  exit(this,EXECUTE_METHOD_NAME);
				        		return (new Message[] { errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG,
											"An error occurred attempting to run the following executable file: {0}.",
											new Object[] { VERSION_EXECUTABLE }) });
									} // end of locCode case

									break;
								default:
									exit(this,EXECUTE_METHOD_NAME);
									return (new Message[] { errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG,
										"An error occurred attempting to run the following executable file: {0}.",
										new Object[] { VERSION_EXECUTABLE }) });
								} // end of retCode case
							}

						  } catch (IOException ioex) {
							  stackTrace(ioex, this, EXECUTE_METHOD_NAME);
							  exit(this,EXECUTE_METHOD_NAME);
							  return (new Message[] { errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG,
								"An error occurred when attempting to read the output from the following executable file: {0}.",
								new Object[] { VERSION_EXECUTABLE }) });
						  }

						  // Successful file rows leave column 4 (ERROR_CODE) null.
						  Object[] columns = new Object[columnsVec[0].size()];
						  columns[GET_FILENAME] = currentFile;
						  columns[GET_FILENAME + 1] = time;
						  columns[GET_FILENAME + 2] = versionInfo;
						  columns[GET_FILENAME + 3] = new Long(fileSize);
						  msgs[0].getDataVector().addElement(columns);

						  // One permission row per user. After WARN_NOUSERS, numUsers is 0, so no
						  // permission rows are written for the file.
						  for (int ii = 0; ii < numUsers; ++ii) {
							  columns = new Object[columnsVec[1].size()];
							  columns[GET_FILENAME] = currentFile;
							  columns[GET_FILENAME + 1] = users[ii][0];

							  // Column jj takes character jj-2 of the permission string, '1'
							  // giving TRUE and anything else FALSE, e.g. "10000000000001" sets
							  // FILE_READ_DATA and SYNCHRONIZE. A non-empty string must therefore
							  // hold at least 14 characters. An empty or missing one leaves every
							  // flag null.
							  if (users[ii][1] != null && !users[ii][1].equals("")) {
								  for (int jj = 2; jj < 16; ++jj) {
									  columns[jj] = new Short((users[ii][1].charAt(jj - 2) == '1')?TRUE:FALSE);
								  }
							  }
							  msgs[1].getDataVector().addElement(columns);
						  }
					  }
					}

					// the last file ended with an error: record only the error
					if (errorFound && !writeRecord && currentFile != null) {
					  Object errFileInfo[] = new Object[columnsVec[0].size()];
					  errFileInfo[0] = currentFile;
					  errFileInfo[4] = new Long(errorCode);
					  msgs[0].getDataVector().addElement(errFileInfo);

					  // Unlike the flush at a FILE: line, this end-of-output case always adds a
					  // permission row, with USER_NAME left null if no user was read.
					  Object[] userPermRecord = new Object[columnsVec[1].size()];
					  userPermRecord[0] = currentFile;
					  if (user != null) {
						  userPermRecord[1] = user;
					  }
					  userPermRecord[16] = new Long(errorCode);
					  msgs[1].getDataVector().addElement(userPermRecord);
					}
				} catch (IOException ioex) {
					stackTrace(ioex, this, EXECUTE_METHOD_NAME);
					exit(this,EXECUTE_METHOD_NAME);
					return (new Message[] { errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG,
						"An error occurred when attempting to read the output from the following executable file: {0}.",
						new Object[] { FILEPERM_EXECUTABLE }) });
				}

				// The exit code is checked after the batch has been parsed. A non-zero code
				// returns only an error, and every row collected so far, from this and earlier
				// batches, is dropped.
				int permRetCode = cmdProc.waitFor();
				if (permRetCode != 0) {
					if (permRetCode == RET_MODE) {
						exit(this,EXECUTE_METHOD_NAME);
						return (new Message[] { errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG,
							"An error occurred while setting the {0} to binary mode " +
							"in the following executable file: {1}.",
							new Object[] { "stdout", FILEPERM_EXECUTABLE }) });
					}
					exit(this,EXECUTE_METHOD_NAME);
					return (new Message[] { errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG,
						"An error occurred attempting to run the following executable file: {0}.",
						new Object[] { FILEPERM_EXECUTABLE }) });
				}
				// Each batch's reader and process are released here. The outer finally covers only
				// the last batch, on early returns.
				try {
					if (cmdOutput != null) {
						cmdOutput.close();
					}
				} catch (Exception exx) {}
				if (cmdProc != null) {
					cmdProc.destroy();
				}
			}
	  // Normal result: two Messages, each a header row followed by the collected rows.
	  exit(this,EXECUTE_METHOD_NAME);
	  return msgs;
	}
	catch (LocalizedException le) {
	  // LocalizedException comes from getFileNames or getEnvironVars and is returned with its own
	  // message.
	  stackTrace(le, this, EXECUTE_METHOD_NAME);
	  exit(this,EXECUTE_METHOD_NAME);
	  return new Message[] { errorMessage(le) };
	} catch (Exception ex) {
	  // Any other exception, such as a number or index failure while parsing helper output, is
	  // reported by its class name.
	  stackTrace(ex, this, EXECUTE_METHOD_NAME);
	  exit(this,EXECUTE_METHOD_NAME);
	  return (new Message[] { errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
		"The {0} collector encountered an exception in the {1} method.  " +
		"The following exception was not handled: {2}.",
		new Object[] { this.getClass().getName(),
					   EXECUTE_METHOD_NAME,
					   ex.getClass().getName() }) });
	}
	catch (Throwable tex) {
		stackTrace(tex, this, EXECUTE_METHOD_NAME);
		exit(this, EXECUTE_METHOD_NAME);
		return new Message[] { errorMessage("Unrecoverable error.") };
	} finally {
		try {
		if (cmdOutput != null) {
			cmdOutput.close();
		}
		} catch (Exception ex1) {}


		if (cmdProc != null) {
			cmdProc.destroy();
		}
	}
  }

  /**
   * Returns a new Vector holding each non-null value trimmed, with empty results left out and
   * order kept, e.g. [" a ", "", null, "b"] gives ["a", "b"]. The input Vector is not changed.
   */
  private Vector removeEmptyStrings(Vector vecStr) {
	  entry(this, "removeEmptyStrings(Vector vecStr)");
	  String str = null;
	  Vector retVec = new Vector();
	  for (int ii = 0; ii < vecStr.size(); ++ii) {
		str = (String) vecStr.elementAt(ii);
		if (str != null) {
			str = str.trim();
		  if (str.length() > 0) {
			retVec.add(str);
		  }
		}
	  }
	  exit(this, "removeEmptyStrings(Vector vecStr)");
	  return retVec;
	}

  /**
   * Works on a copy in three passes. First it substitutes %NAME% variables and makes the paths
   * absolute. Then it drops excluded drives. Finally it expands * patterns, appending matches at
   * the end so that the same loop visits them later.
   */
  private Vector getFileNames(Vector vecfilenames, Vector partVector,
							  boolean scan_local, boolean scan_remote) throws
	  LocalizedException {
	  entry(this, "getFileNames(Vector vecfilenames, Vector partVector," +
				  " boolean scan_local, boolean scan_remote)");

	  // Vector.clone is shallow, but the strings are immutable, so edits below never reach the
	  // caller's Vector.
	  Vector retVec = (Vector) vecfilenames.clone();
	  String fileName = null;
	  StringBuffer strBuf = null;
	  int nIndex = 0;
	  boolean loadVars = false;
	  Hashtable nameVal = null;

	  // replace %NAME% environment variables and make the paths absolute
	  for (int aa = 0; aa < retVec.size(); ++aa) {

		fileName = (String) retVec.elementAt(aa);

		// Replaces the first %NAME% pair until no pair is left. The name is upper-cased for
		// lookup, e.g. "%windir%\x.dll" with WINDIR = "C:\W" becomes "C:\W\x.dll". A single
		// unmatched % is left in place.
		while (fileName.indexOf("%") >= 0) {

		  nIndex = fileName.indexOf("%");
		  int secondPerInd = fileName.indexOf("%", nIndex + 1);
		  if (secondPerInd < 0) {
			break;
		  }

		  // The environment is read at most once per call, and only when some name contains a
		  // %...% pair.
		  if (loadVars == false) {
			loadVars = true;
			nameVal = this.getEnvironVars();
		  }

		  String varName = fileName.substring(nIndex + 1, secondPerInd).
			  toUpperCase();
		  String valueStr = (String) nameVal.get(varName);

		  if (valueStr == null) {
			logMessage("HCVHC0038W", COMMON_MESSAGE_CATALOG,
			  "An unknown environment variable, {0}, was found in the path of file {1}.",
			  new Object[] { varName,
                              fileName });
			// Unknown variable: the entry is removed and aa is decremented, so the entry that
			// shifts into this slot is processed next.
			retVec.remove(aa--);

			fileName = null;

			break;
		  } else {
			strBuf = new StringBuffer("");
			if (nIndex > 0) {
			  strBuf.append(fileName.substring(0, nIndex));
			}
			strBuf.append(valueStr);
			strBuf.append(fileName.substring(secondPerInd + 1));
		  }
		  fileName = strBuf.toString();

		}
		// A path ending in ":" (a bare drive) is kept as given, because getAbsolutePath would turn
		// it into that drive's current directory. Other paths are resolved against the JVM working
		// directory.
		if (fileName != null) {
		  File file = new File(fileName);

		  if (file.getPath().endsWith(":")) {
			fileName = file.getPath();
		  }
		  else {
			fileName = file.getAbsolutePath();
		  }

		  retVec.setElementAt(fileName, aa);

		}
	  }

		// drop files on drives whose file system type is not to be scanned
		if (scan_local == false || scan_remote == false) {
		  // Holds the drive letters whose files are skipped. If local scanning is off, these are
		  // all non-remote drives. Otherwise remote scanning must be the one that is off, and
		  // these are the remote drives.
		  Vector excDriveVec = new Vector();
		  String[] partStr = null;
		  String message = null;
		  String driveChar = null;
		  if(scan_local == false) {
		  	message = "Local";
			for (int aa = 0; aa < partVector.size(); ++aa) {
			partStr = (String[])partVector.elementAt(aa);
			if(!partStr[1].equalsIgnoreCase(REMOTE)) {
				excDriveVec.add(partStr[0]);
				}
			}
		  }
		  else {
			message = "Remote";
			for (int aa = 0; aa < partVector.size(); ++aa) {
				partStr = (String[])partVector.elementAt(aa);
				if(partStr[1].equalsIgnoreCase(REMOTE)) {
					excDriveVec.add(partStr[0]);
				}
		    }
		  }
		  // Compares the upper-cased first character, e.g. "c:\a.txt" gives "C". A path that does
		  // not start with a drive letter, such as a UNC path, is never excluded.
		  for(int bb = 0; bb < retVec.size(); ++bb) {
			fileName = (String)retVec.elementAt(bb);
			driveChar = fileName.substring(0,1);
			driveChar = driveChar.toUpperCase();
			if(excDriveVec.contains(driveChar)) {
			  logMessage("HCVHC0049W", COMMON_MESSAGE_CATALOG,
				"Unable to process the specified file: {0}. The file is located " +
				"on a {1} file system and processing for that type of file " +
				"system is not enabled.",
				new Object[] { retVec.elementAt(bb),
							   message });
				retVec.remove(bb--);
			}
		  }
		}

	  // expand file names containing the * wild card character
	  for (int aa = 0; aa < retVec.size(); ++aa) {
	    int len = retVec.size();
	    int fileLen = 0;
		String filePart = null;
		String[] matchFiles = null;
		fileName = (String) retVec.elementAt(aa);
		fileLen = fileName.length();
		nIndex = fileName.indexOf("*");
		int lastDirInd = fileName.lastIndexOf("\\");

	// A name without * only loses a trailing backslash, e.g. "C:\dir\" becomes "C:\dir".
	if (nIndex == -1) {
	  if (lastDirInd == fileLen-1){
		String temp = fileName.substring(0, fileLen-1);
		retVec.setElementAt(temp, aa);
	  } // end  of lastDirInd check
	} else {
	  // A * in a directory part, such as "C:\a*\b", is rejected with a warning and the entry is
	  // dropped.
	  if (nIndex < lastDirInd) {
		logMessage("HCVHC0036W", COMMON_MESSAGE_CATALOG,
               "An incorrect value of {0} was specified for the {1} parameter.",
			    new Object[] {retVec.elementAt(aa),PARAMETERS[GET_FILENAME]});
		retVec.remove(aa--);
		--len;
	   } else {

		// Three patterns are accepted. "dir\*" keeps dir and recurses into it. "dir\*.*" lists
		// dir's entries without recursion. Otherwise one * at the start or end of the last
		// component filters names, e.g. "*.dll" or "ab*". "a*b" and "*x*" are rejected.
		boolean endsWithStar = false;
		boolean filterNames = false;
		if (fileName.endsWith("\\*")) {
		  endsWithStar = true;
		} else if (fileName.endsWith("\\*.*")) {
		  endsWithStar = false;
		} else {

		  // only a single * at the start or at the end of the name is allowed
		  if (nIndex > lastDirInd + 1 && nIndex < fileLen - 1) {
			logMessage("HCVHC0036W", COMMON_MESSAGE_CATALOG,
			"An incorrect value of {0} was specified for the {1} parameter.",
			new Object[] {retVec.elementAt(aa),PARAMETERS[GET_FILENAME] });
			retVec.remove(aa--);
			--len;
			continue;
		  }
		  if (nIndex < fileLen - 1 && fileName.substring(nIndex + 1).indexOf("*") >= 0) {
			logMessage("HCVHC0036W", COMMON_MESSAGE_CATALOG,
			"An incorrect value of {0} was specified for the {1} parameter.",
			new Object[] {retVec.elementAt(aa),PARAMETERS[GET_FILENAME] });
			retVec.remove(aa--);
			--len;
			continue;
		  }
		  filterNames = true;
		}

		// Keeps the backslash for a drive root, e.g. "C:\*.dll" lists "C:\" and not "C:". "C:\W\*"
		// gives "C:\W".
		if (lastDirInd > 2) {
		  filePart = fileName.substring(0, lastDirInd);
		}else {
		  filePart = fileName.substring(0, lastDirInd+1);
		}

		// With "\*" the directory itself stays as an entry, e.g. "C:\W\*" becomes "C:\W". A root
		// such as "C:\*" becomes "C:", which executeV2 later turns back into "C:\". Other patterns
		// are removed and only their matches remain.
		if (endsWithStar == true) {
		  retVec.set(aa, fileName.substring(0, lastDirInd));
		} else {
		  retVec.remove(aa--);
		  --len;
		}

		// File.list returns null when the path is not a readable directory, and in that case
		// nothing is added.
		if (!filterNames) {
		  matchFiles = new File(filePart).list();
		} else {
		  final File fullPath = new File(filePart);
		  if (fullPath.exists()) {
			// Matching is case-insensitive because both pattern and names are upper-cased. starInd
			// is the position of the single star in the last component.
			final String namePattern = fileName.substring(lastDirInd + 1).toUpperCase();
			final int starInd = namePattern.indexOf("*");

			FilenameFilter wildFilter = new FilenameFilter() {

			  public boolean accept(File currWorkDir, String name) {
				// Accepts only names directly in fullPath. A leading * matches on suffix ("*.DLL"
				// against "X.DLL"), and a trailing * matches on the prefix before it ("AB*"
				// against "ABC").
				if (fullPath.equals(currWorkDir)) {
				  String currFile = name.toUpperCase();
				  if (namePattern.startsWith("*")) {
					return currFile.endsWith(namePattern.substring(1));
				  }
				  if (namePattern.endsWith("*")) {
					return currFile.startsWith(namePattern.substring(0, starInd));
				  }
				  return false;
				}

				return false;
			  }
			};

			matchFiles = fullPath.list(wildFilter);
		  } else {
			matchFiles = null;
		  }
		}

        if (matchFiles != null) {
		  // For "\*" patterns, each subdirectory is re-added as "sub\*", so the whole tree is
		  // expanded recursively and every directory also appears as its own entry.
		  if (endsWithStar) {
			for (int bb = 0; bb < matchFiles.length; ++bb) {
			  String matchName = fileName.substring(0, lastDirInd + 1) + matchFiles[bb];
			  File file = new File(matchName);

			  // sub directories are expanded again later in this loop
			  if (file.exists() && file.isDirectory()) {
				retVec.add(len, matchName + "\\*");
			  }
			  else {
				retVec.add(len, matchName);
			  }
			  ++len;
			}
		  }
		  else {
			// For "*.*" and filtered patterns, every match, including a directory, is added as a
			// plain name with no further expansion.
			for (int bb = 0; bb < matchFiles.length; ++bb) {
			  retVec.add(len, fileName.substring(0, lastDirInd + 1) + matchFiles[bb]);
			  ++len;
			}
		  }
		} // end of matchFiles != null
	  }
	}
  } // end of for loop

	  exit(this, "getFileNames(Vector vecfilenames, Vector partVector," +
				  " boolean scan_local, boolean scan_remote)");
	  return retVec;
	}

	/**
	 * Splits errValue into a location code (last two digits) and a system code (the rest), e.g.
	 * 1614 gives locCode 14 (LookupAccount) and errCode 16. Warning codes 2 to 5 log their own
	 * message without the system code.
	 */
	private void logErrorForCode(long errValue, String currFile) {
		entryExit(this, "logErrorForCode(long errcode, String fileName)");

		int locCode        = (int)(errValue % 100);
		int errCode        = (int)(errValue / 100);
		String errorStr    = null;

		// The default label placed beside RET_MODE still catches only unmatched values. Any code
		// outside the listed cases logs the generic HCVHC0050W and returns.
		switch (locCode) {

		case RET_MODE:
		default:
			logMessage("HCVHC0050W", COMMON_MESSAGE_CATALOG,
			  "An error occurred attempting to run the {0} executable " +
			  "file. The file being processed was: {1} file.",
			  new Object[] { FILEPERM_COMMAND,
							 currFile });

			return;

		case WARN_MEMERR:
		  logMessage("HCVHC0051W", COMMON_MESSAGE_CATALOG,
			"A memory allocation error occurred in the {0} executable file. " +
			"The file being processed was: {1}.",
			new Object[] { FILEPERM_COMMAND,
						   currFile });

		  return;

		case WARN_NODACL:
		  logMessage("HCVHC0046W", COMMON_MESSAGE_CATALOG,
			"A security descriptor without a DACL was found while " +
			"obtaining the file permissions for file {0}.",
			new Object[] { currFile });

		  return;

		case WARN_INVALIDSID:
		  logMessage("HCVHC0047W", COMMON_MESSAGE_CATALOG,
			"An incorrect SID was encountered while obtaining the file " +
			"permissions for file {0}.",
			 new Object[] { currFile });

		  return;

		case WARN_INVALIDACE:
		  logMessage("HCVHC0048W", COMMON_MESSAGE_CATALOG,
			"An unknown ACE type was encountered while obtaining the file " +
			"permissions for file {0}.",
			new Object[] { currFile });

		  return;

		case API_EFFRIGHTS:
		  errorStr = EFFRIGHTS;
		  break;
		case API_ACL:
		  errorStr = ACL;
		  break;
		case API_ACE:
		  errorStr = ACE;
		  break;
		case API_ACLOOKUP:
		  errorStr = ACLOOKUP;
		  break;
		case API_SIDLOOKUP:
		  errorStr = SIDLOOKUP;
		  break;
		case API_FILESEC:
		  errorStr = FILESEC;
		  break;
		case API_SECDESDACL:
		  errorStr = SECDESDACL;
		  break;
		} // end of locCode switch

		// Reached only through the API cases, so errorStr always holds the API name here.
		logMessage("HCVHC0041W", COMMON_MESSAGE_CATALOG,
		  "An error occurred during the {0} API call in the {1} executable file. " +
		  "The file being processed was {2}. The error code returned was: {3}.",
		  new Object[] { errorStr,
						 FILEPERM_COMMAND,
						 currFile,
						 new Integer(errCode) });
	}

  /*
	The method stores the environment variables of the client as Key/Value
	pairs in a Hashtable
	@Input void
	@Output Hashtable - a hashtable containing the environment variables as
			 Key/Value pairs
	@exception - if running the command or reading its output fails, or if
				 a line of the output is not of the form NAME=VALUE
   */

  private Hashtable getEnvironVars() throws LocalizedException {
	// The output is read with the platform default charset, unlike the UTF-16LE helpers. The
	// command's exit code is not checked.
	entry(this, "getEnvironVars()");
	Hashtable environVariables = new Hashtable();
	Process p = null;
	BufferedReader reader = null;
	try {
	  //getting the environment variables for the client

	  p = Runtime.getRuntime().exec(ENV_COMMAND);
	  reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
	}
	catch (IOException ioex) {
	  stackTrace(ioex, this, "getEnvironVars()");
	  exit(this, "getEnvironVars()");
	  throw new LocalizedException("HCVHC0006E", COMMON_MESSAGE_CATALOG,
		"An error occurred running the {0} command.",
		new Object[] { ENV_COMMAND });
	}

	try {
	  String envRetStr = null;
	  int indexOfEqualSign = -1;

	  // Each line is trimmed and split at the first "=", and names are upper-cased to match the
	  // upper-cased lookup in getFileNames. A later duplicate name overwrites the earlier value.
	  while ((envRetStr = reader.readLine()) != null) {
		envRetStr = envRetStr.trim();
		if (envRetStr.length() == 0) {
		  continue;
		}

		indexOfEqualSign = envRetStr.indexOf("=");

		if (indexOfEqualSign > 0) {
		  //puts the Environment variable and its corresponding value in the hashtable

		  environVariables.put(envRetStr.substring(0,
			  indexOfEqualSign).toUpperCase(),
							   envRetStr.substring(
			  indexOfEqualSign + 1));
		}
		else {
		  // A non-blank line with no "=", or starting with "=", aborts with an exception that
		  // getFileNames passes up, so executeV2 returns that error instead of any rows.
		  exit(this, "getEnvironVars()");
		  throw new LocalizedException("HCVHC0018E", COMMON_MESSAGE_CATALOG,
			"Unexpected output was returned by the {0} command. " +
			"The unexpected data was: {1}.", new Object[] { ENV_COMMAND, envRetStr });
		}

	  }
	}
	catch (IOException ioex) {
	  stackTrace(ioex, this, "getEnvironVars()");
	  exit(this, "getEnvironVars()");
	  throw new LocalizedException("HCVHC0007E", COMMON_MESSAGE_CATALOG,
		"An error occurred while reading the output from the {0} command.",
		new Object[] { ENV_COMMAND });

	}
	finally {
	  try {
		if (reader != null) {
		  reader.close();
		}
	  }
	  catch (Exception exx) {

	  }

	  if (p != null) {
		p.destroy();
	  }
	}
	exit(this, "getEnvironVars()");
	return environVariables;
  }
}
