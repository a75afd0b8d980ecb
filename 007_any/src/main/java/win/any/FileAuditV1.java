/*
 * Collects per-user audit flags for Windows files and folders named in the FILE_NAME parameter and
 * returns them as rows of the WIN_FILE_AUDIT_V1 table. executeV2 first runs PartInfo.exe to build
 * a map from drive root to drive type and file system. replaceEnvVars then returns an expanded
 * copy of the names, and fileCheck, resolveWildcardChar and getNTFSFileNames edit that list in
 * place, in that order, each dropping names it cannot handle. Missing and non-NTFS files get rows
 * at once; the rest go to FileAudit.exe in batches below the command-line limit, and its output
 * lines become the remaining rows of the single returned Message, after a header row.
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
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class FileAuditV1 extends CollectorV2 {

	/**
	 * Taken from getClass(), so it is the runtime class name. Both the message catalog name and
	 * the script directory of the two executables are built from it.
	 */
	private final String COLLECTOR_NAME = getClass().getName();

	private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";

	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	//Name of the collector method, used for tracing. If this method name changes, the method name in this string must
	//also be changed. 
	private static final String EXECUTE_METHOD_NAME = "executeV2()";

	//Collector release number. Each time a change is made to this collector increment this release
	//number.
	private static final int RELEASE = 2;

	//table name, column name and column type
	private static final String[] TABLENAME = { "WIN_FILE_AUDIT_V1" };

	/**
	 * Free-form text returned by getDescription; nothing in this class parses it.
	 */
	private static final String DESCRIPTION = "Description: Returns all User Audit settings of the files and folders "
			+ "specified as parameters. \n Commands: FileAudit.exe, PartInfo.exe";

	private static final String[] PARAMETERS = { "FILE_NAME" };

	private static final String[] COMPATIBLE_OS = { "Windows" };

	/**
	 * Column order is the record layout used everywhere below: index 0 file name, 1 exists flag, 2
	 * user name, and 3 to 28 the 26 success/failure flags. The flags follow the order of the
	 * characters in the FileAudit.exe mask. Must stay parallel to TABLENAME, one inner array per
	 * table.
	 */
	private static final CollectorTable.Column[][] TABLE_DEFINITION = { {
			new CollectorTable.Column("FILE_NAME", Types.VARCHAR, 256),
			new CollectorTable.Column("FILE_EXISTS", Types.SMALLINT, 0),
			new CollectorTable.Column("USER_NAME", Types.VARCHAR, 64),
			new CollectorTable.Column("FILE_EXECUTE_SUCCESS", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_EXECUTE_FAILURE", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_READ_DATA_SUCCESS",
					Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_READ_DATA_FAILURE",
					Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_READ_ATTRIBUTE_SUCCESS",
					Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_READ_ATTRIBUTE_FAILURE",
					Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_READ_EA_SUCCESS", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_READ_EA_FAILURE", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_DATA_SUCCESS",
					Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_DATA_FAILURE",
					Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_APPEND_DATA_SUCCESS",
					Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_APPEND_DATA_FAILURE",
					Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_ATTRIBUTE_SUCCESS",
					Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_ATTRIBUTE_FAILURE",
					Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_EA_SUCCESS", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_EA_FAILURE", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_DELETE_CHILD_SUCCESS",
					Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_DELETE_CHILD_FAILURE",
					Types.SMALLINT, 0),
			new CollectorTable.Column("DELETE_SUCCESS", Types.SMALLINT, 0),
			new CollectorTable.Column("DELETE_FAILURE", Types.SMALLINT, 0),
			new CollectorTable.Column("READ_CONTROL_SUCCESS", Types.SMALLINT, 0),
			new CollectorTable.Column("READ_CONTROL_FAILURE", Types.SMALLINT, 0),
			new CollectorTable.Column("WRITE_DAC_SUCCESS", Types.SMALLINT, 0),
			new CollectorTable.Column("WRITE_DAC_FAILURE", Types.SMALLINT, 0),
			new CollectorTable.Column("WRITE_OWNER_SUCCESS", Types.SMALLINT, 0),
			new CollectorTable.Column("WRITE_OWNER_FAILURE", Types.SMALLINT, 0) } };

	/**
	 * Relative path, so it is resolved against the working directory of the collector process.
	 */
	private final String FILE_AUDIT_COMMAND = "scripts\\" + COLLECTOR_NAME + "\\FileAudit.exe";

	private final String PARTITION_COMMAND = "scripts\\" + COLLECTOR_NAME + "\\PartInfo.exe";

	private static final String ENV_COMMAND = "cmd /C set";

	/**
	 * Values written into the SMALLINT flag columns as Short objects.
	 */
	private static final short TRUE = 1;

	private static final short FALSE = 0;

	// Return codes from the FileAudit.exe command
	private static final int RET_SUCCESS = 0;

	/**
	 * FileAudit.exe codes are combined as systemError * 100 + code. For example, 1413 means code
	 * 13 (RET_SID_LOOKUP) with system error 14. The same scheme is used for its exit status and
	 * for the "E:" lines in its output.
	 */
	private static final int RET_MODE = 1;

	private static final int RET_MEMORY_ERROR = 2;

	private static final int RET_INVALID_SID = 3;

	private static final int RET_INVALID_ACE = 4;

	private static final int RET_ACE = 12;

	private static final int RET_SID_LOOKUP = 13;

	private static final int RET_NAMED_SECURITY_INFO = 14;

	private static final int RET_OPEN_PROCESS_TOKEN = 15;

	private static final int RET_PRIV_LOOKUP = 16;

	private static final int RET_ADJUST_TOKEN_PRIV = 17;

	private static final int RET_MBYTE_WCHAR = 18;

	private static final int RET_WCHAR_MBYTE = 19;

	private static final int RET_NET_USER_LGRPS = 20;

	private static final int RET_NET_USER_GGRPS = 21;

	private static final int RET_COPY_SID = 22;

	/**
	 * Indexes into the two-element String arrays stored as values of the partition map.
	 */
	private static final int DRIVE_TYPE = 0;

	private static final int DRIVE_FILE_SYSTEM = 1;

	private static final String NTFS = "NTFS";

	private static final String FIXED_DRIVE = "DRIVE_FIXED";

	/**
	 * Upper bound for the whole FileAudit.exe command line; batches are cut before reaching it.
	 */
	private static final int CMDLINE_UPPER_LIMIT = 32700;

	private static final char SYSTEM_VAR_SYMBOL = '%';

	private static final String OUTPUT_SEPERATOR = "|";

	//Constants related to PartInfo command. 

	private static final int PART_RET_FAILURE = -1;

	/**
	 * PartInfo.exe uses negative exit codes: -2 for the mode error, -1 when it has printed an
	 * "ERROR:" line. The last number in that line packs systemError * 100 + one of the PART_ codes
	 * below.
	 */
	private static final int PART_RET_MODE = -2;

	private static final int PART_API_ERROR = 1;

	private static final int PART_ALLOC_BUFFER = 2;

	private static final String PART_ERROR_IND = "ERROR:";

	/**
	 * Returns the operating systems supported by this collector
	 * 
	 */
	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}

	/**
	 * Returns the release number of this collector
	 * 
	 */
	public int getReleaseNumber() {
		return RELEASE;
	}

	/**
	 * Returns the description of this collector
	 * 
	 */
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Returns the parameters associated with this collector
	 * 
	 */
	public Vector getParameters() {
		// A fresh Vector per call, so callers may change it without touching PARAMETERS.
		Vector params = new Vector();
		params.addAll(Arrays.asList(PARAMETERS));
		return params;
	}

	/**
	 * Returns the CollectorTable objects associated with this collector
	 * 
	 */
	public CollectorTable[] getTables() {
		// One table per entry of TABLENAME, filled with the column definitions at the same index
		// of TABLE_DEFINITION.
		CollectorTable[] tables = new CollectorTable[TABLENAME.length];
		for (int i = 0; i < TABLENAME.length; i++) {

			tables[i] = new CollectorTable(TABLENAME[i]);

			for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
				tables[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}

		return tables;
	}

	/**
	 * Collects the user audit settings of the files and folders given in the
	 * FILE_NAME parameter. The returned messages hold:
	 * <UL>
	 * <LI>Table name
	 * <LI>Column name
	 * <LI>Column type
	 * </UL>
	 * 
	 */
	public Message[] executeV2() {
		//local variable definition
		Message[] stats = null;
		Vector[] columns = null;
		CollectorTable[] tables = null;
		Object[] record = null;
		String[] headers = null;
		String[] driveInfo = null;
		HashMap partitionInfo = new HashMap();

		//Trace the entry to this method
		entry(this, EXECUTE_METHOD_NAME);
		Vector files = null;

		// Only the first parameter name is read; each value is one file, folder, drive or wildcard
		// pattern.
		files = getParameterValues(PARAMETERS[0]);
		// Null and whitespace-only entries are dropped first, so a parameter made only of blanks
		// also gets the missing-parameter error.
		removeEmptyStrings(files);
		//if there are no parameters passed, then return an error message 
		if (files.isEmpty() == true) { // When no value is passed for FILE_NAME
			exit(this, EXECUTE_METHOD_NAME);
			return new Message[] { errorMessage(
					"HCVHC0008E",
					COMMON_MESSAGE_CATALOG,
					"Required parameter {0} is missing.",
					new Object[] { PARAMETERS[0] }) };
		}

		
		//create a Message object for storing the result set to be returned
		//and prepare a message record with attribute names followed by actual data
		tables = getTables();
		columns = new Vector[TABLENAME.length];
		stats = new Message[TABLENAME.length];
		//put the column names in the first record
		for (int i = 0; i < TABLENAME.length; i++) {
			// The first element of each Message data vector is the header row of column names;
			// data rows are appended after it, and rows added later must match its width.
			stats[i] = new Message(TABLENAME[i]);
			columns[i] = tables[i].getColumns();
			headers = new String[columns[i].size()];

			for (int j = 0; j < columns[i].size(); j++) {
				headers[j] = ((CollectorTable.Column) columns[i].elementAt(j))
						.getName();
			}

			stats[i].getDataVector().addElement(headers); // add the array of
			// headers to the
			// Data Vector
		}
		Process process = null;
		BufferedReader processOutput = null;
		// Get the partition information using PartInfo.exe. Each output line
		// holds the drive letter, the drive type and the file system,
		// separated by '~'.

		try {
			try {
				// Both the output and the file check need the partition map. A failure to start
				// PartInfo.exe therefore ends the whole run rather than skipping files.
				process = Runtime.getRuntime().exec(PARTITION_COMMAND);
				processOutput = new BufferedReader(new InputStreamReader(process
						.getInputStream(), "UTF-16LE"));
			} catch (IOException ioe) {
				stackTrace(ioe, this, EXECUTE_METHOD_NAME);
				exit(this, EXECUTE_METHOD_NAME);
				return new Message[] { errorMessage(
						"HCVHC0012E",
						COMMON_MESSAGE_CATALOG,
						"An error occurred attempting to run the following executable file: {0}.",
						new Object[] { PARTITION_COMMAND }) };
			}

			try {
				String output_data = null;
				String error_data = null;
				int ret;
				// The stream is decoded as UTF-16LE, so the byte order mark arrives as one leading
				// char; read() consumes it so it does not stick to the first drive letter.
				processOutput.read(); // read Unicode byte order mark
				while ((output_data = processOutput.readLine()) != null) {
					if (output_data.trim().equals("")) { //$NON-NLS-1$
						continue;
					}
					// The first "ERROR:" line stops reading. It is kept only so the exit-code
					// handling below can decode it.
					if (output_data.startsWith(PART_ERROR_IND)) {
						error_data = output_data;
						break;
					}
					// A line must have at least three '~'-separated tokens. Fewer makes nextToken
					// throw NoSuchElementException, which the outer catch reports as HCVHC0000E.
					StringTokenizer tokens = new StringTokenizer(output_data
							.trim(), "~");
					String driveLetter;
					driveInfo = new String[2];
					// Extract the info and place it in a String array
					// of two elements
					driveLetter = tokens.nextToken();
					driveInfo[0] = tokens.nextToken();
					driveInfo[1] = tokens.nextToken();
					// Keyed by the drive token exactly as printed. fileCheck and getNTFSFileNames
					// look up an uppercased root such as "C:\", so only keys in that form ever
					// match.
					partitionInfo.put(driveLetter, driveInfo);
				}
				String apiName = null;
				// Called after the output has been read to the end, so the child cannot be left
				// blocked on a full pipe.
				ret = process.waitFor();

				// Any non-zero exit ends the run with an error, even when some partitions were
				// already read.
				if (ret != RET_SUCCESS) {
					exit(this, EXECUTE_METHOD_NAME);
					switch (ret) {
					case PART_RET_MODE:
						return new Message[] { errorMessage(
								"HCVHC0016E",
								COMMON_MESSAGE_CATALOG,
								"An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
								new Object[] { "stdout", PARTITION_COMMAND }) };
					case PART_RET_FAILURE:
						StringTokenizer tokenizer = new StringTokenizer(error_data
								.trim().substring(PART_ERROR_IND.length()),
								" ");
						// Example: a line "ERROR:501" followed by an API name gives apiRetCode 5
						// and errCode 1. That maps to PART_API_ERROR, reported with that name and
						// system error 5.
						int errCode = Integer.parseInt(tokenizer.nextToken());

						int apiRetCode = errCode / 100;
						errCode = errCode % 100;

						if (tokenizer.hasMoreTokens()) {
							apiName = tokenizer.nextToken();
						}

						switch (errCode) {
						case PART_API_ERROR:
							return new Message[] { errorMessage(
									"HCVHC0017E",
									COMMON_MESSAGE_CATALOG,
									"An error occurred while running the {0} API in the {1} executable file. The following system error code was returned: {2}.",
									new Object[] { new String(apiName),
											PARTITION_COMMAND,
											new Integer(apiRetCode) }) };
						case PART_ALLOC_BUFFER:
							return new Message[] { errorMessage(
									"HCVHC0025E",
									COMMON_MESSAGE_CATALOG,
									"A memory allocation error occurred in the {0} executable file.",
									new Object[] { PARTITION_COMMAND }) };
						default:
							return new Message[] { errorMessage(
									"HCVHC0012E",
									COMMON_MESSAGE_CATALOG,
									"An error occurred attempting to run the following executable file: {0}.",
									new Object[] { PARTITION_COMMAND }) };
						}
					default:
						return new Message[] { errorMessage(
								"HCVHC0012E",
								COMMON_MESSAGE_CATALOG,
								"An error occurred attempting to run the following executable file: {0}.",
								new Object[] { PARTITION_COMMAND }) };
					}

				}

				// With an empty map, every file would fail the drive lookup, so this is reported
				// as unreadable PartInfo output.
				if (partitionInfo.isEmpty()) {
					exit(this, EXECUTE_METHOD_NAME);
					return new Message[] { errorMessage(
							"HCVHC0013E",
							COMMON_MESSAGE_CATALOG,
							"An error occurred when attempting to read the output from the following executable file: {0}.",
							new Object[] { PARTITION_COMMAND }) };
				}
			} catch (IOException ioe) {
				stackTrace(ioe, this, EXECUTE_METHOD_NAME);
				exit(this, EXECUTE_METHOD_NAME);
				return new Message[] { errorMessage(
						"HCVHC0013E",
						COMMON_MESSAGE_CATALOG,
						"An error occurred when attempting to read the output from the following executable file: {0}.",
						new Object[] { PARTITION_COMMAND }) };
			}

		} catch (Exception ex) {
			stackTrace(ex, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			return new Message[] { errorMessage(
					"HCVHC0000E",
					COMMON_MESSAGE_CATALOG,
					"The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}.",
					new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME,
							ex.getClass().getName() }) };
		} finally {
			//Close the output streams
			try {
				// This finally block also runs on every early return above, so the reader is
				// closed and the process destroyed on all paths.
				if (processOutput != null) {
					processOutput.close();
				}
			} catch (Exception ex) {
				//do nothing
			}
			//Destroy the processes
			if (process != null) {
				process.destroy();
			}
		}

		try {
			try {
				// replaceEnvVars returns a modified copy, so the result must be assigned back. A
				// LocalizedException from it, raised when the environment cannot be read, ends the
				// run.
				files = replaceEnvVars(files);
			} catch (LocalizedException ex) {
				exit(this, EXECUTE_METHOD_NAME);
				return new Message[] { errorMessage(ex) };
			}

			//fileCheck will remove all invalid files 
			fileCheck(files, partitionInfo);
			// Runs after fileCheck, so patterns and drive-only names are expanded only for names
			// on known fixed drives.
			resolveWildcardChar(files);

			//getNTFSFileNames will remove the files that do not exist or are not on an NTFS system. 
			getNTFSFileNames(files, partitionInfo, stats, columns[0].size());
		} catch (Exception ex) {
			stackTrace(ex, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			return new Message[] { errorMessage(
					"HCVHC0000E",
					COMMON_MESSAGE_CATALOG,
					"The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}.",
					new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME,
							ex.getClass().getName() }) };
		}

		StringBuffer fname = null;
		String fileName = null;
		int nextFileIndex = 0;

		// Need to execute the FileAudit.exe command for all required files.
		//Create a command string by concatinating all the filenames with
		// space in between. 
		//if the files list more than one, check if the length of the command
		// plus the length of attributes of next file does not exceed
		// CMDLINE_UPPER_LIMIT, to stay within the length of the command line
		// on windows. 

		while (nextFileIndex < files.size()) {
			// Each pass of the outer loop builds one batch of quoted names and runs FileAudit.exe
			// once for it. nextFileIndex carries over, so the next pass starts where this batch
			// stopped.
			fname = new StringBuffer();

			for (; nextFileIndex < files.size(); nextFileIndex++) {
				fileName = (String) files.get(nextFileIndex);
				// The extra 3 covers the leading space and the two quotes added per name. A name
				// that would reach the limit closes the current batch and starts the next one.
				if ((FILE_AUDIT_COMMAND.length() + fname.length()
						+ fileName.length() + 3) >= CMDLINE_UPPER_LIMIT) {
					break;
				}
				if (fileName.endsWith(File.separator)) {
					// A name ending in a separator, such as "C:\Data\", gets a second one. Under
					// the usual Windows argument parsing, a single backslash before the closing
					// quote would escape the quote.
					fname.append(" \"" + fileName + File.separator + "\"");
				} else {
					fname.append(" \"" + fileName + "\"");
				}
			}

			try {

				// Reset so the finally block of this batch closes only the reader and process
				// started here; the previous batch's were already released.
				processOutput = null;
				process = null;

				try {
					process = Runtime.getRuntime().exec(
							FILE_AUDIT_COMMAND + fname);
					processOutput = new BufferedReader(new InputStreamReader(process
							.getInputStream(), "UTF-16LE"));
				} catch (IOException ioe) {
					stackTrace(ioe, this, EXECUTE_METHOD_NAME);
					exit(this, EXECUTE_METHOD_NAME);
					return new Message[] { errorMessage(
							"HCVHC0012E",
							COMMON_MESSAGE_CATALOG,
							"An error occurred attempting to run the following executable file: {0}.",
							new Object[] { FILE_AUDIT_COMMAND }) };
				}

				try {
					String output_data = null;
					StringTokenizer tokens = null;
					String unamepair = null;
					String val = null;
					int nameidx;
					int returnCode;
					int errorCode;
					int apiCode;
					String apiName = null;

					// Same byte order mark handling as for PartInfo.exe.
					processOutput.read(); // read Unicode byte order mark
					while ((output_data = processOutput.readLine()) != null) {
						if (output_data.trim().equals(""))
							continue;
						//element[0] : Filename,
						//element[1] : File Exists,
						//element[2] : User Name,
						//element[3] - element[28] : Permission Mask

						record = new Object[columns[0].size()];
						// Each non-blank line has the form name|user|mask. Every line becomes its
						// own row with FILE_EXISTS set to 1.
						tokens = new StringTokenizer(output_data,
								OUTPUT_SEPERATOR);

						fileName = tokens.nextToken().trim();
						record[0] = fileName;
						record[1] = new Short(TRUE);

						unamepair = tokens.nextToken().trim();

						// The second token is "prefix:value". A prefix of "E" (any case) marks an
						// error code for this file instead of a user name.
						nameidx = unamepair.indexOf(":");
						if (unamepair.substring(0, nameidx)
								.equalsIgnoreCase("E")) {
							returnCode = Integer.parseInt(unamepair
									.substring(nameidx + 1));

							// Example: "E:1413" gives errorCode 14 and apiCode 13, so
							// LookupAccountSid() is logged with error 14. "E:2" gives apiCode 2,
							// logged as a memory error, with no API message because apiName stays
							// null.
							errorCode = returnCode / 100;
							apiCode = returnCode % 100;
							apiName = null;

							switch (apiCode) {
							case RET_MEMORY_ERROR:
								logMessage(
										"HCVHC0051W",
										COMMON_MESSAGE_CATALOG,
										"A memory allocation error occurred in the {0} executable file. The file being processed was: {1}.",
										new Object[] {
												FILE_AUDIT_COMMAND,
												fileName });
								break;
							case RET_INVALID_SID:
								logMessage(
										"HCVWA0220W",
										COLLECTOR_MESSAGE_CATALOG,
										"Incorrect Security Identifier (SID) encountered while obtaining the file audit settings for file {0}.",
										new Object[] { fileName });
								break;
							case RET_INVALID_ACE:
								logMessage(
										"HCVWA0221W",
										COLLECTOR_MESSAGE_CATALOG,
										"Unknown Access Control Entry (ACE) type encountered while obtaining the file audit settings for file {0}.",
										new Object[] { fileName });
								break;
							case RET_SID_LOOKUP:
								apiName = "LookupAccountSid()";
								break;
							case RET_ACE:
								apiName = "GetAce()";

								break;
							case RET_NET_USER_LGRPS:
								apiName = "NetUserGetLocalGroups()";

								break;
							case RET_NET_USER_GGRPS:
								apiName = "NetUserGetGroups()";
								break;
							case RET_NAMED_SECURITY_INFO:
								apiName = "GetNamedSecurityInfo()";
								break;
							case RET_WCHAR_MBYTE:
								apiName = "WideCharToMultiByte()";
								break;
							case RET_MBYTE_WCHAR:
								apiName = "MultiByteToWideChar()";
								break;
							case RET_COPY_SID:
								apiName = "CopySid()";
								break;
							}

							// Codes whose message was already logged by the switch leave apiName
							// null, so each code is logged once. An API code with system error 0
							// logs nothing.
							if (errorCode != 0 && apiName != null) {
								logMessage(
										"HCVHC0041W",
										COMMON_MESSAGE_CATALOG,
										"An error occurred during the {0} API call in the {1} executable file. The file being processed was {2}. The error code returned was: {3}.",
										new Object[] {
												apiName,
												FILE_AUDIT_COMMAND,
												fileName,
												new Integer(errorCode) });
							}

							//The error has been logged, so skip this entry.
							record = null;
							continue;
						} else {
							record[2] = unamepair.substring(nameidx + 1).trim();
						}

						// With no mask token, val is empty and the loop below sets no flags, so
						// columns 3 to 28 stay null.
						if (tokens.hasMoreTokens()) {
							val = tokens.nextToken().trim();
						} else {
							val = "";
						}

						// Character k of the mask fills column k + 3: 't' gives 1 and any other
						// character 0. For example, "tf" sets column 3 to 1 and column 4 to 0. A
						// shorter mask leaves the remaining flag columns null, and extra
						// characters past column 28 are ignored.
						for (int index = 3; index < TABLE_DEFINITION[0].length
								&& (index - 3) < val.length(); index++) {
							record[index] = ((val.charAt(index - 3) == 't') ? new Short(
									TRUE)
									: new Short(FALSE));
						}

						stats[0].getDataVector().addElement(record);
					}
				} catch (IOException ioe) {
					stackTrace(ioe, this, EXECUTE_METHOD_NAME);
					exit(this, EXECUTE_METHOD_NAME);
					return new Message[] { errorMessage(
							"HCVHC0013E",
							COMMON_MESSAGE_CATALOG,
							"An error occurred when attempting to read the output from the following executable file: {0}.",
							new Object[] { FILE_AUDIT_COMMAND }) };
				}

				// The exit status is checked only after all rows of this batch are added. An error
				// here returns a single error Message, and rows collected so far are not returned.
				int returnCode = process.waitFor();
				if (returnCode != RET_SUCCESS) {
					exit(this, EXECUTE_METHOD_NAME);

					// Example: exit status 517 gives apiCode 17, AdjustTokenPrivileges(), and
					// errorCode 5, which is returned as HCVHC0017E. An exit status of 17 alone has
					// errorCode 0, so no error is returned and the next batch runs.
					int errorCode = returnCode / 100;
					int apiCode = returnCode % 100;
					String apiName = null;

					switch (apiCode) {
					case RET_MODE:
						return new Message[] { errorMessage(
								"HCVHC0016E",
								COMMON_MESSAGE_CATALOG,
								"An error occurred while setting the <stdout/stderr> to binary mode in the following executable file: {0}.",
								new Object[] { FILE_AUDIT_COMMAND }) };
					case RET_PRIV_LOOKUP:
						apiName = "LookupPrivilegeValue()";
						break;
					case RET_ADJUST_TOKEN_PRIV:
						apiName = "AdjustTokenPrivileges()";
						break;
					case RET_OPEN_PROCESS_TOKEN:
						apiName = "OpenProcessToken()";
						break;
					default:
						// Codes not listed, RET_MODE excepted, end the run with the generic run
						// error regardless of errorCode.
						errorCode = 0;
						return new Message[] { errorMessage(
								"HCVHC0012E",
								COMMON_MESSAGE_CATALOG,
								"An error occurred attempting to run the following executable file: {0}.",
								new Object[] { FILE_AUDIT_COMMAND }) };
					}

					if (errorCode != 0) {
						return new Message[] { errorMessage(
								"HCVHC0017E",
								COMMON_MESSAGE_CATALOG,
								"An error occurred while running the {0} API in the {1} executable file. The following system error code was returned: {2}.",
								new Object[] { apiName,
										FILE_AUDIT_COMMAND,
										new Integer(errorCode) }) };
					}
				}

			} catch (Exception ex) {
				stackTrace(ex, this, EXECUTE_METHOD_NAME);
				exit(this, EXECUTE_METHOD_NAME);
				return new Message[] { errorMessage(
						"HCVHC0000E",
						COMMON_MESSAGE_CATALOG,
						"The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}.",
						new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME,
								ex.getClass().getName() }) };
			} finally {
				//Close the output streams
				try {
					// Same cleanup as for the partition step, done once per batch.
					if (processOutput != null) {
						processOutput.close();
					}
				} catch (Exception ex) {
					//do nothing
				}
				//Destroy the processes
				if (process != null) {
					process.destroy();
				}
			}
		}
		

		// Reached only when every batch finished without a returned error. stats then holds the
		// header row, the rows from getNTFSFileNames and the FileAudit.exe rows.
		exit(this, EXECUTE_METHOD_NAME);

		return stats;
	}

	/**
	 * Edits the vector in place. Kept strings are not trimmed, so surrounding spaces stay in the
	 * file names.
	 */
	private void removeEmptyStrings(Vector vecStr) {
		entry(this, "removeEmptyStrings(Vector vecStr)");

		String strObj;
		for (int i = 0; i < vecStr.size(); i++) {
			strObj = (String) vecStr.elementAt(i);
			if (strObj == null) {
				vecStr.remove(i);
				// Steps back so the element shifted into position i by the removal is checked too.
				i--;
			} else {
				strObj = strObj.trim();
				if (strObj.length() < 1) {
					vecStr.remove(i);
					i--;
				}
			}
		}

		exit(this, "removeEmptyStrings(Vector vecStr)");
	}

	/**
	 * Adds a row for each name that does not exist or is not on NTFS, then removes it, leaving
	 * only names FileAudit.exe should see. A missing file gets FILE_EXISTS 0; an existing non-NTFS
	 * file gets 1. All other columns stay null.
	 */
	private void getNTFSFileNames(Vector files, HashMap partitionInfo, Message[] stats, int columnSize) {
		entry(this, "getNTFSFileNames(Vector files, HashMap partitionInfo, Message[] stats,Vector[] columns)");

		File fileObj = null;
		String fileName = null;
		String driveLetter = null;

		Object[] record = null;

		for (int i = 0; i < files.size(); i++) {
			fileName = (String) files.elementAt(i);
			fileObj = new File(fileName);
			if (!fileObj.exists()) {
				record = new Object[columnSize];

				record[0] = fileName;
				record[1] = new Short(FALSE);

				stats[0].getDataVector().addElement(record);

				logMessage(
						"HCVHC0011W",
						COMMON_MESSAGE_CATALOG,
						"File {0} does not exist.",
						new Object[] { fileName });

				//set fileObj to null -> for gc
				fileObj = null;

				//Remove the entry, so further processing is not done on it
				files.remove(i);
				i--;
			} else {
				//check if this is on an NTFS partition
				//Find the first occurrence of the file separator
				int index = fileName.indexOf(File.separatorChar);

				//Pick the substring inclusive of File.separatorChar for check
				//in HashMap

				driveLetter = fileName.substring(0, index + 1);

				// fileCheck has already removed names whose first three characters name no known
				// partition, so this lookup relies on that call having run first.
				String[] driveInfo = (String[]) partitionInfo.get(driveLetter
						.toUpperCase());

				if (!driveInfo[DRIVE_FILE_SYSTEM].equalsIgnoreCase(NTFS)) {
					logMessage(
							"HCVWA0223W",
							COLLECTOR_MESSAGE_CATALOG,
							"File {0} is located on a {1} file system, which does not support file auditing.",
							new Object[] { fileName,
									driveInfo[DRIVE_FILE_SYSTEM] });
					//Create a row in the table for this failing rec with the file name and file existence
					record = new Object[columnSize];

					//element[0] : Filename,
					//element[1] : File Exists,

					record[0] = fileName;
					record[1] = new Short(TRUE);

					stats[0].getDataVector().addElement(record);
					files.remove(i);
					i--;
				}
			}
		}

		exit(this, "getNTFSFileNames(Vector files, HashMap partitionInfo, Message[] stats,Vector[] columns)");
	}

	/**
	 * Expands entries containing '*' in place. It also turns a bare drive such as "D:" into "D:\".
	 * Children are inserted right after the current index so the loop visits them next;
	 * directories added as "dir\*" are expanded in turn, giving a recursive walk.
	 */
	private void resolveWildcardChar(Vector files) {
		entry(this, "resolveWildcardChar(Vector files)");

		String fileName = null;
		int cnt = 0;
		for (cnt = 0; cnt < files.size(); cnt++) {
			fileName = (String) files.elementAt(cnt);

			int separatorIndex = fileName.lastIndexOf(File.separatorChar);
			if (fileName.indexOf("*") != -1) {
				File parentDir = null;

				// For a pattern directly under a root, such as "C:\*.log", the separator is kept
				// so the parent is the root "C:\" rather than the drive-relative "C:".
				if (separatorIndex == 2) {
					parentDir = new File(fileName.substring(0,
							separatorIndex + 1));
				} else {
					parentDir = new File(fileName.substring(0, separatorIndex));
				}
				if (parentDir.exists() && parentDir.isDirectory()) {
					// Only the last path segment is a pattern, and it is matched
					// case-insensitively by uppercasing both sides.
					final String fname = fileName.substring(
							separatorIndex + 1).toUpperCase();
					final int wildcardIndex = fname.indexOf("*");

					// Custom filter anonymous class to filter the files
					FilenameFilter filter = new FilenameFilter() {
						public boolean accept(File dir, String name) {
							name = name.toUpperCase();

							// A leading '*' matches by suffix ("*.LOG" accepts "APP.LOG"), and a
							// trailing '*' by prefix ("AB*" accepts "ABC"). A lone "*" accepts
							// every name. A '*' only in the middle matches nothing.
							if (fname.startsWith("*")) {
								return name.endsWith(fname.substring(1));
							} else if (fname.endsWith("*")) {
								return name.startsWith(fname.substring(0,
										wildcardIndex));
							} else {
								return false;
							}
						}
					};

					String[] children = parentDir.list(filter);
					String parentDirPath = parentDir.getAbsolutePath();
					int parentDirPathLength = parentDirPath.length();
					int offset = cnt;
					// For "dir\*", the entry becomes "dir\" so the folder itself is audited too.
					// Its children are added after it, since offset is advanced past it.
					if (fileName.endsWith("\\*")) // remove * from end
					{
						if (children != null) {
							for (int m = 0; m < children.length; m++) {
								// A root path such as "C:\" already ends with a separator, so none
								// is added.
								if (parentDirPathLength == 3) {
									children[m] = parentDirPath + children[m];
								} else {
									children[m] = parentDirPath + File.separator + children[m];
								}

								// Subfolders are queued as "sub\*" so this same loop expands them
								// when it reaches them.
								if (new File(children[m]).isDirectory()) {
									children[m] = children[m] + "\\*";
								}
							}
						}

						String newfname = fileName.substring(0,
								fileName.length() - 1);
						files.set(cnt, newfname);
						offset++;
					} else {
						if (children != null) {
							for (int m = 0; m < children.length; m++) {
								if (parentDirPathLength == 3) {
									children[m] = parentDirPath + children[m];
								} else {
									children[m] = parentDirPath + File.separator + children[m];
								}
							}
							// Other patterns are replaced by their matches. With no match the
							// pattern stays in the list, and getNTFSFileNames later reports it as
							// a file that does not exist.
							if (children.length > 0) {
								files.remove(cnt);
							}
						}

					} // if else loop ends

					int fileCnt;
					if (children != null && children.length > 0) {
						// ensure capacity and add the children not already listed.

						if (files.capacity() < (files.size() + children.length)) {
							files.ensureCapacity(files.size()
									+ children.length);
						}

						int newchild = 0;
						for (fileCnt = 0; fileCnt < children.length; fileCnt++) {
							// contains compares whole strings case-sensitively, so only exact
							// duplicates of names already in the list are skipped.
							if (!files.contains(children[fileCnt])) {
								files.add((newchild + offset), children[fileCnt]);
								newchild++;
							}
						}
					}// if loop ends
				} // if loop ends
			} else if (separatorIndex < 0 && fileName.length() == 2) {
				files.set(cnt, (String) files.elementAt(cnt) + File.separatorChar);
			}// else if loop ends
		} //for loop ends

		exit(this, "resolveWildcardChar(Vector files)");
	}

	/**
	 * Runs "cmd /C set" and maps each "NAME=value" line, split at the first '=', to its value,
	 * with the name uppercased for case-insensitive lookup. The output is read with the platform
	 * default charset. A line without '=' makes substring throw, which the generic catch rethrows
	 * as HCVHC0000E.
	 */
	private HashMap getEnvVars() throws LocalizedException {
		entry(this, "getEnvVars()");

		HashMap envVariables = new HashMap();
		Process process = null;
		BufferedReader processOutput = null;
		try {
			try {
				process = Runtime.getRuntime().exec(ENV_COMMAND);
				processOutput = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
			} catch (IOException ioe) {
				stackTrace(ioe, this, "getEnvVars()");
				exit(this, "getEnvVars()");
				throw new LocalizedException(
						"HCVHC0006E",
						COMMON_MESSAGE_CATALOG,
						"An error occurred running the {0} command.",
						new Object[] { ENV_COMMAND });
			}
			try {
				String new_line = null;
				int index = 0;
				while ((new_line = processOutput.readLine()) != null) {
					index = new_line.indexOf("=");
					envVariables.put(new_line.substring(0, index).toUpperCase(),
							new_line.substring(index + 1));
				}
			} catch (IOException ioe) {
				stackTrace(ioe, this, "getEnvVars()");
				exit(this, "getEnvVars()");
				throw new LocalizedException(
						"HCVHC0007E",
						COMMON_MESSAGE_CATALOG,
						"An error occurred while reading the output from the {0} command.",
						new Object[] { ENV_COMMAND });
			}
		} catch (LocalizedException ex) {
			// Rethrown unchanged so the generic handler below does not wrap the specific error
			// raised above.
			throw ex;
		} catch (Exception ex) {
			stackTrace(ex, this, "getEnvVars()");
			exit(this, "getEnvVars()");
			throw new LocalizedException(
					"HCVHC0000E",
					COMMON_MESSAGE_CATALOG,
					"The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}.",
					new Object[] { COLLECTOR_NAME, "getEnvVars()",
							ex.getClass().getName() });
		} finally {
			try {
				if (processOutput != null) {
					processOutput.close();
				}
			} catch (Exception ex) {
				//do nothing
			}
			if (process != null) {
				process.destroy();
			}
		}
		
		exit(this, "getEnvVars()");

		return envVariables;
	}

	/**
	 * Works on a clone, so the vector passed in is untouched, and returns the expanded copy. The
	 * environment is read lazily, at most once, and only if some name contains a '%' pair.
	 */
	private Vector replaceEnvVars(Vector vecfilenames) throws LocalizedException {
		entry(this, "replaceEnvVars(Vector vecfilenames)");

		HashMap envVariables = null;

		String fileName = null;
		boolean error = false;
		int start = 0;
		int end = 0;

		Vector files = (Vector) vecfilenames.clone();
		// i is never decremented on removal, so it keeps pointing at the same entry in the
		// original vector for the error message.
		for (int cnt = 0, i = 0; cnt < files.size(); cnt++, i++) {
			error = false;
			String envVar = null;
			String varVal = null;
			StringBuffer tempVal = null;

			try {
				fileName = (String) files.elementAt(cnt);

				// Each pass replaces the first %NAME% pair. For example, "%SYSTEMROOT%\x" with
				// SYSTEMROOT=C:\Windows becomes "C:\Windows\x". A value that itself contains '%'
				// is expanded again on the next pass.
				while (fileName.indexOf(SYSTEM_VAR_SYMBOL) >= 0) {
					start = fileName.indexOf(SYSTEM_VAR_SYMBOL);
					end = fileName.indexOf(SYSTEM_VAR_SYMBOL, start + 1);
					if ((end > start)) {
						if (envVariables == null) {
							envVariables = getEnvVars();
						}
						envVar = fileName.substring(start + 1, end)
								.toUpperCase();
						varVal = (String) envVariables.get(envVar);
						// One unknown variable drops the whole entry after logging it.
						if (varVal == null) {
							logMessage(
									"HCVHC0038W",
									COMMON_MESSAGE_CATALOG,
									"An unknown environment variable, {0}, was found in the path of file {1}.",
									new Object[] { envVar,
											fileName });

							error = true;
							break;
						} else {

							if (start > 0) {
								tempVal = new StringBuffer(fileName.substring(0,
										start));
							} else {
								tempVal = new StringBuffer();
							}
							tempVal.append(varVal);
							tempVal.append(fileName.substring(end + 1));
							fileName = tempVal.toString();
						}
					} else { //if(end > start)
						// A lone '%' with no closing partner ends expansion, and the name is kept
						// with the '%' in it.
						break;
					}
				} //end while

				if (error) {
					files.remove(cnt);
					cnt--;
				} else if (!fileName.equalsIgnoreCase((String) files
						.elementAt(cnt))) {
					files.setElementAt(fileName, cnt);
				}
			} catch (LocalizedException ex) {
				// A failure to read the environment aborts the whole expansion. Any other
				// exception drops only this entry after logging the original value.
				throw ex;
			} catch (Exception ex) {
				stackTrace(ex, this, "replaceEnvVars(Vector vecfilenames)");
				logMessage(
						"HCVHC0036W",
						COMMON_MESSAGE_CATALOG,
						"An incorrect value of {0} was specified for the {1} parameter.",
						new Object[] { vecfilenames
								.elementAt(i), PARAMETERS[0] });
				files.remove(cnt);
				cnt--;
			}

		}
		exit(this, "replaceEnvVars(Vector vecfilenames)");

		return files;
	}

	/**
	 * Keeps only names whose drive root is in the partition map and reported as a fixed drive,
	 * removing and logging the rest. Relative names fail here; for example, "data\f.txt" looks up
	 * "DAT", which no key matches.
	 */
	private void fileCheck(Vector files, HashMap partitionInfo) {
		entry(this, "fileCheck(Vector files,HashMap partitionInfo)");

		String fileName = null;
		String driveLetter = null;
		for (int cnt = 0; cnt < files.size(); cnt++) {
			fileName = (String) files.elementAt(cnt);

			// A name of up to two characters is taken as a bare drive. Otherwise the first three
			// characters, for example "C:\", must name a known partition.
			if (fileName.length() <= 2) {
				driveLetter = fileName + File.separatorChar;
			} else {
				driveLetter = fileName.substring(0, 3);
			}

			String[] driveInfo = (String[]) partitionInfo.get(driveLetter
					.toUpperCase());

			if (driveInfo == null) {
				logMessage(
						"HCVHC0042W",
						COMMON_MESSAGE_CATALOG,
						"The {0} file must have a fully qualified path and a valid drive letter.",
						new Object[] { fileName });
				files.remove(cnt);
				cnt--;
			} else {
				// The drive type is logged without the text up to its first '_'. A type of the
				// form DRIVE_X is therefore shown as X.
				if (!driveInfo[DRIVE_TYPE].equalsIgnoreCase(FIXED_DRIVE)) {
					logMessage(
							"HCVWA0222W",
							COLLECTOR_MESSAGE_CATALOG,
							"Unable to process the specified file: {0}. The file is located on a {1} drive and this collector does not support processing for this drive type.",
							new Object[] {
									fileName,
									driveInfo[DRIVE_TYPE]
											.substring(driveInfo[DRIVE_TYPE]
													.indexOf('_') + 1) });
					files.remove(cnt);
					cnt--;
				}
			}
		}
		exit(this, "fileCheck(Vector files,HashMap partitionInfo)");
	}

}
