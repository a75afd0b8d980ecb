package win.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * Name - NavV1
 * <p>
 * Gathers Norton AntiVirus or Symantec AntiVirus information.<br>
 * There is no input for this information.<br>
 * <p>
 * Output table(s) and column(s) are:<br>
 * Table Name: WIN_NAV_V1<br>
 * Columns: NAV_CLIENT_VERSION (VARCHAR 50) - Software product's version<br>
 * LIVE_UPDATE_TIME (VARCHAR 5) - Automatic update time (HH:MM format)<br>
 * LIVE_UPDATE_DAY_OF_WEEK (INTEGER) - Automatic update day of week<br>
 * LIVE_UPDATE_DATE_OF_MONTH (INTEGER) - Automatic update date, day of
 * month (1-31)<br>
 * LAST_VIRUS_DEFN_UPDATE (TIMESTAMP) - Timestamp of last virus definition
 * update<br>
 * LAST_SCAN_DATE (TIMESTAMP) - Timestamp of last scan<br>
 * <p>
 * Parameters: NONE<br>
 * 
 */
@SuppressWarnings({"deprecation", "unchecked"})
public class NavV1 extends CollectorV2 {

    
	/**
     * 
     * The Collector Interface Version (CIV) number of this Collector.
     *  
     */
    private static final int RELEASE = 6;

	
	/**
     * 
     * The output table(s).
     * 
     */
    private static final String[] TABLENAME = { "WIN_NAV_V1", };

	
	/**
     * 
     * The Collector and output table description.
     * 
     */
    private static final String DESCRIPTION = "Description: Returns Norton AntiVirus or Symantec AntiVirus scan information. \n Command: GetLongPathName.exe \n Registry Keys: various";

	
	/**
     * 
     * The table definition.
     */
    private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION = {
            // WIN_NAV_V1
            { new CollectorV2.CollectorTable.Column("NAV_CLIENT_VERSION",
                      Types.VARCHAR, 50),
                    new CollectorV2.CollectorTable.Column(
                            "LIVE_UPDATE_TIME", Types.VARCHAR,
                            5),
                    new CollectorV2.CollectorTable.Column(
                            "LIVE_UPDATE_DAY_OF_WEEK", Types.INTEGER, 0),
                    new CollectorV2.CollectorTable.Column(
                            "LIVE_UPDATE_DATE_OF_MONTH",
                            Types.INTEGER, 0),
                    new CollectorV2.CollectorTable.Column(
                            "LAST_VIRUS_DEFN_UPDATE", Types.TIMESTAMP, 0),
                    new CollectorV2.CollectorTable.Column(
                            "LAST_SCAN_DATE", Types.TIMESTAMP, 0), } };

	
	/**
     * 
     * The Collector's compatible OS(s).
     */
    private static final String[] COMPATIBLE_OS = { "Windows", };

	
	/**
     * 
     * The registry key pathname for Symantec AntiVirus installation data.
     */
    private static final String SAV_S_INSTALL_PATH_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Symantec AntiVirus\\Install";

	
	/**
     * 
     * The registry key pathname for Norton AntiVirus NT installation data.
     */
    private static final String NAV_S_INSTALL_PATH_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Norton AntiVirus NT\\Install";

	
	/**
     * 
     * The key value name for the Symantec installation directory path.
     */
    private static final String S_INSTALL_PATH_KEY_VALUE = "InstallDir";

	
	/**
     * 
     * The registry key pathname for RTV Scan version data.
     */
    private static final String RTV_SCAN_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\DLLUsage\\VP6";

	
	/**
     * 
     * The RTV Scan executable name.
     */
    private static final String RTV_EXE_NAME = "Rtvscan.exe";

	
	/**
     * 
     * The registry key holding the live update schedule.
     */
    private static final String LIVE_UPDATE_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion\\PatternManager\\Schedule";

	
	/**
     * 
     * The registry value name of the live update schedule type.
     */
    private static final String LIVE_UPDATE_KEY_VALUE = "Type";

	
	/**
     * 
     * The registry key name for Norton AntiVirus virus definitions version 5.
     */
    private static final String V5_VIRUS_DEFN_UPDATE_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Norton Antivirus\\Virus Defs\\LastUpdate";

	
	/**
     * 
     * The registry key value name for Norton AntiVirus virus definitions version
     * 5.
     */
    private static final String V5_VIRUS_DEFN_UPDATE_KEY_VALUE = "SystemTime";

	
	/**
     * 
     * The new registry key name for Symantec AntiVirus virus definitions.
     */
    private static final String VIRUS_DEFN_UPDATE_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";

	
	/**
     * 
     * The new registry key value name for Symantec AntiVirus virus definitions.
     */
    private static final String VIRUS_DEFN_UPDATE_KEY_VALUE = "PatternFileDate";

	
	/**
     * 
     * The registry key name for Norton AntiVirus last scan date version 5.
     */
    private static final String V5_LAST_SCAN_DATE_KEY = "HKEY_LOCAL_MACHINE\\Software\\Symantec\\Norton Antivirus\\LastScan";

	
	/**
     * 
     * The registry key value name for Norton AntiVirus last scan date version 5.
     */
    private static final String V5_LAST_SCAN_DATE_KEY_VALUE = "SystemTime";

	
	/**
     * 
     * The new registry key name for Symantec AntiVirus last scan date.
     */
    private static final String LAST_SCAN_DATE_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";

	
	/**
     * 
     * The new registry key value name for Symantec AntiVirus last scan date.
     */
    private static final String LAST_SCAN_DATE_KEY_VALUE = "TimeOfLastScan";

	
	/**
     * The name of the command.
     */
    private final String COMMAND_NAME = "GetLongPathName.exe";

	
	/**
     * The collector name.
     */
    private final String COLLECTOR_NAME = getClass().getName();

	
	/**
     * the file-separator string for Windows.
     */
    private static final String PATH_SEPARATOR = "\\";

	
	/**
     * the collector-specific message catalog.
     */
    private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME
            + "Messages";

	
	/**
     * 
     * The name of the common message catalog.
     */
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	
	/**
     * The name of the method the information in this message relates to.
     */
    private static final String EXECUTE_METHOD_NAME = "executeV2()";

	
	/**
     * the flag to indicate if more debug information should be printed.
     */
    private boolean DEBUG = false;


	/**
     * 
     * <p>
     * The method getCompatibleOS gets the compatible operating systems for this
     * Collector.
     * <p>
     * <p>
     * This Collector's compatible operating system(s) is:
     * <ul>
     * <li>Windows
     * </ul>
     * 
     * @return the compatible operating systems.
     */
    public String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    } // getCompatibleOS ()


	/**
     * The method getTables gets the output table(s) that this Collector creates.
     * 
     * 
     * <p>
     * This Collector creates the following output table(s):
     * <ul>
     * <li>WIN_NAV_V1
     * </ul>
     * 
     * @return the output table(s).
     */
    public CollectorV2.CollectorTable[] getTables() {
        // A fresh table array is built on each call. executeV2 reads the column names from it, so
        // the order in TABLE_DEFINITION decides both the header and the row layout.
        CollectorV2.CollectorTable returnedTables[] = new CollectorV2.CollectorTable[TABLENAME.length];

        for (int i = 0; i < TABLENAME.length; i++) {
            returnedTables[i] = new CollectorV2.CollectorTable(TABLENAME[i]);

            for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
                returnedTables[i].addColumn(TABLE_DEFINITION[i][j]);
            } // for
        } // for

        return returnedTables;
    } // getTables ()


	/**
     * 
     * The method getReleaseNumber gets the Collector Interface Version (CIV)
     * number for this Collector.
     * <p>
     * 
     * @return the Collector Interface Version (CIV) number for this Collector.
     */
    public int getReleaseNumber() {
        return RELEASE;
    } // getReleaseNumber ()


	/**
     * The method getDescription gets the Collector's description.
     * 
     * 
     * <p>
     * This Collector's description is as follows:
     * <ul>
     * Description: Returns Norton AntiVirus or Symantec AntiVirus scan
     * information.
     * <p>
     * Command: GetLongPathName.exe
     * <p>
     * Registry Keys: various
     * </ul>
     * 
     * @return the Collector's description.
     */
    public String getDescription() {
        return DESCRIPTION;
    } // getDescription ()


	/**
     * 
     * The method getParameters gets this Collector's optional parameter(s) which
     * influence data collection.
     * <p>
     * This Collector does not have any optional parameters.
     * 
     * @return this Collector's optional parameters.
     */
    public Vector getParameters() {
        // A new empty Vector is returned on each call, because this collector takes no parameters.
        return new Vector();
    } // getParameters ()


	/**
     * 
     * The method minToHour converts a number of minutes after midnight to a
     * time in HH:MM format.
     * <p>
     * Example: minToHour(1440) returns 24:00
     * <p>
     * 
     * @param minutes
     *            the minutes to be converted to time format
     * @return the time (HH:MM)
     */
    private String minToHour(int minutes) {
        entryExit(this, "minToHour(int)");

        // Hours are not wrapped at 24. For example, 1500 gives "25:00", and 6000 gives "100:00",
        // which exceeds the VARCHAR 5 column.
        int hours = minutes / 60;
        minutes %= 60;

        // Each part is zero-padded to two digits when it is below 10. For example, 65 gives
        // "01:05".
        return (hours < 10 ? "0" + hours : hours + "") + ":"
                + (minutes < 10 ? "0" + minutes : minutes + "");
    } // minToHour(int)


    /**
     * 
     * The method getMinOfDay returns the time (HH:MM) read in from the registry,
     * or throws an exception.
     * <p>
     * 
     * @param registryKey
     *            the RegistryKey object
     * @return the time (HH:MM format)
     * @exception Exception
     *                if something serious happens 
     */
    private String getMinOfDay(RegistryKey registryKey) throws Exception {
        entryExit(this, "getMinOfDay(RegistryKey)");

        String response = null;

        String minofday = registryKey.getStringValue("MinofDay");

    	if (DEBUG)
    		System.out.println("MinOfDay is "+minofday);

        
        /*
         * The minutes from midnight are parsed as hexadecimal from the digits
         * following the last 'x'.
         */
        int min = Integer.parseInt(minofday.substring(minofday.lastIndexOf('x')+1),
                16);

        response = minToHour(min);
        return response;
    } // getMinOfDay(RegistryKey)


    /**
     * 
     * The method executeV2 collects the scan information.
     * <p>
     * 
     * @return the messages
     */
    public Message[] executeV2() {
        Message[] messages = null;
        Process process = null;
        BufferedReader bufferedReader = null;

        try { // begin outer block
            entry(this, "executeV2()");
            String registryValue = "";
            String s_install_path = "";
            boolean installedVersion4 = false;

            // Construct the array of Message objects.
            messages = new Message[TABLENAME.length];

            Vector[] columns = new Vector[TABLENAME.length];
            CollectorV2.CollectorTable[] tables = getTables();
            for (int i = 0; i < TABLENAME.length; i++) {
                messages[i] = new Message(TABLENAME[i]);

                columns[i] = tables[i].getColumns();
                String[] columnNames = new String[columns[i].size()];
                for (int c = 0; c < columns[i].size(); c++) {
                    columnNames[c] = ((CollectorV2.CollectorTable.Column) columns[i].elementAt(c)).getName();
                } // for

                // The first element of each data vector is the array of column names. Rows follow
                // it.
                messages[i].getDataVector().addElement(columnNames);
            } // for i

            RegistryKey registryKey = null;
            RegistryKey subRegistryKey = null;
            RegistryKey newRegistryKey = null;
            String liveupdatetime = null;
            Integer liveupdateday = null;
            Integer liveupdatedayofmonth = null;
            String rtvscan_version = "";
            String version_name = "";
            String key_name;
            String value_name;
            Timestamp last_virus_defn_update = null;
            Timestamp last_scan_date = null;

            try { // Begin inner block

                /*
                 * Look for Symantec AntiVirus first, then for Norton
                 * AntiVirus.
                 */

                Enumeration enumeration = null;

                try {
                    registryKey = new RegistryKey(
                            SAV_S_INSTALL_PATH_KEY);
                    // installedVersion4 is set only after keyElements succeeds. A missing Symantec
                    // key therefore leaves it false, and the Norton key is tried next.
                    enumeration = registryKey.keyElements();
                    installedVersion4 = true;
                }

                catch (NoSuchKeyException nske) {
                    // No such key is not a problem, it may be Norton.
                }

                if (!installedVersion4) {
                      // If the Norton key is missing too, NoSuchKeyException reaches the inner
                      // catch. That catch returns the header-only messages with a "not installed"
                      // warning.
                      registryKey = new RegistryKey(NAV_S_INSTALL_PATH_KEY);
                    enumeration = registryKey.keyElements();
                }

                /*
                 * Resolve the long path name of the install directory held
                 * under each subkey.
                 */
                while (enumeration.hasMoreElements()) {
                    // Only the last subkey's path survives the loop, because s_install_path and
                    // version_name are overwritten on each pass. That last subkey name also stands
                    // in for the version when the RTV scan lookup below fails.
                    version_name = (String) enumeration.nextElement();
                    subRegistryKey = registryKey.getSubKey(version_name);

                    registryValue = subRegistryKey.getStringValue(S_INSTALL_PATH_KEY_VALUE);

            		try {
            			/*
            			 * Determine the collector class name, which names the
            			 * directory of the command.
            			 */
            			ClassLoader cL = this.getClass().getClassLoader();
            			String className = null;
            			// Under CollectorClassLoader the collector class name comes from the
            			// loader. It names the scripts subdirectory that holds the command, so it
            			// must match the deployed directory layout.
            			if (cL instanceof CollectorClassLoader) {
            				className = ((CollectorClassLoader)cL).getCollectorClassName();
            			} else {
            				className = this.getClass().getName();
            			}

            			/* 
            			 * Execute the program.
            			 */

            			String cmd = ".\\scripts\\"+className+"\\"+COMMAND_NAME;
            	 		// The install directory is quoted so that a path with spaces reaches the
            	 		// command as one argument.
            	 		cmd = cmd + " \"" + registryValue + "\"";


            			process = Runtime.getRuntime().exec(cmd);

            		} // try 
            		catch (Exception exception) 
            		{ 
            			stackTrace(exception, this, EXECUTE_METHOD_NAME);
            			exit(this, EXECUTE_METHOD_NAME);
            			return new Message[] { errorMessage("HCVHC0012E", 
            							COMMON_MESSAGE_CATALOG, 
            					"An error occurred attempting to run the following executable file: "
            					+ "{0}.", new Object[] { COMMAND_NAME }) };

            		} // catch

            		/* 
            		 * Read the output of the process.  
            		 */

            		bufferedReader = new BufferedReader( new InputStreamReader(process.getInputStream(),"UTF-16LE"));
            		// The reader decodes the output as "UTF-16LE", so the first character read is
            		// taken to be a byte-order mark; only the first line after it is kept as the
            		// long install path.
            		bufferedReader.read(); /* Skip the first character of the output */
            		s_install_path = bufferedReader.readLine();
            		// The remaining output is drained before waitFor, so the child process cannot
            		// block on a full output pipe and waitFor cannot then hang.
            		if (s_install_path != null) {
            			while (bufferedReader.readLine() != null); // empty
            		}

            		// A nonzero exit code ends the whole collection with a single error message
            		// and no data row. Codes -1, -3 and -4 get their own messages, and any other
            		// code is reported as a system error code.
            		int exitValue = process.waitFor();
            		bufferedReader.close();
            		process.destroy();

            		if (exitValue == 0)
            		  // continue on..
            		  ;
            		else if (exitValue == -1)
            		{
            			exit(this, EXECUTE_METHOD_NAME);
            			return new Message[] { errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG,
            					"An error occurred while setting the {0} to binary mode in the following executable file: "
            					+ "{1}.",
            							new Object[] {"STDOUT", COMMAND_NAME }) };
            		} // if
            		else if (exitValue == -4)
            		{
            			exit(this, EXECUTE_METHOD_NAME);
            			return new Message[] { errorMessage("HCVHC0025E", COMMON_MESSAGE_CATALOG, 
            					"A memory allocation error occurred in the {0} executable file.",
            					new Object[] { COMMAND_NAME }) };
            		} // else-if
            		else if (exitValue == -3)
            		{
            			exit(this, EXECUTE_METHOD_NAME);
            			return new Message[] { errorMessage("HCVHC0012E",
            							COMMON_MESSAGE_CATALOG, 
            					"An error occurred attempting to run the following executable file: "
            					+ "{0}.",
            					new Object[] { COMMAND_NAME }) };
            		} // else if
            		else // other errors...
            		{
            			exit(this, EXECUTE_METHOD_NAME);
            			return new Message[] { errorMessage("HCVHC0017E", 
            							COMMON_MESSAGE_CATALOG,
            					"An error occurred while running the {0} API in the {1} executable file."
            					+ " The following system error code was returned: {2}.",
            					new Object[] { "FindFirstFile", COMMAND_NAME, 
            							new Integer(exitValue) }) };
            		} // else
                } // while
                
                if (DEBUG) System.out.println("s_install_path is  "+ s_install_path);
               
                /*
                 * The following key has the version of Rtvscan.exe that we
                 * want.
                 */
                
                try {
                    newRegistryKey = new RegistryKey(
                            RTV_SCAN_KEY);

                    /*
                     * Construct the fully qualified pathname to the
                     * RTVSCAN.EXE file, and retrieve that file's version
                     * number.
                     */
                    String registryVersion = newRegistryKey.getStringValue(s_install_path
                                        + "\\" + RTV_EXE_NAME);
                    rtvscan_version = registryVersion;
                                
                    // Version "9.0.1000" is reported as "9.0.3.1000".
                    if (rtvscan_version.equals("9.0.1000")) 
                    {
                        rtvscan_version = "9.0.3.1000";
                    } // if

                    if (DEBUG) System.out.println(
                        "rtvscan_version is  " + registryVersion);
                                
                } catch (NoSuchKeyException nske) {
                    // When the RTV scan version cannot be read, the install subkey name is
                    // reported as the client version. The version-5 checks below then test that
                    // name instead.
                    rtvscan_version = version_name;
                }

                catch (NoSuchValueException nsve) {
                    rtvscan_version = version_name;

                }

                catch (RegistryException re) {
                    rtvscan_version = version_name;

                }

                /*
                 * The following key has the information about the LIVE
                 * UPDATE TIME
                 */
                try {
                	RegistryKey liveUpdate = new RegistryKey(LIVE_UPDATE_KEY);

                	int liveup_value = 0;       
                	
                	
                	byte[] liveupdate = liveUpdate.getValue(LIVE_UPDATE_KEY_VALUE).getByteData();
                	try {
                		// Only the last byte of the Type value selects the schedule. An empty byte
                		// array gives 0 through the catch, and the switch default then leaves all
                		// live update columns null.
                		liveup_value = liveupdate[liveupdate.length-1];
                    	if (DEBUG) System.out.println("Type is "+ liveup_value);
                	} catch (ArrayIndexOutOfBoundsException except) {
                		liveup_value = 0;
                	}

                	switch (liveup_value) {

                	/* Every day */
                	case 0x1: {
                		// Type 1 is a daily schedule, so only the time column is filled. The day
                		// columns stay null.
                		liveupdatetime = this.getMinOfDay(liveUpdate);
                	break; }
                	/* Every week */
                	case 0x2: {
                		String dayofweek = liveUpdate.getStringValue("DayOfWeek");
                    	if (DEBUG) System.out.println("DayOfWeek is "+ dayofweek);

                		int livedayofweek = 0;
                		try {
                			// Only the final character of DayOfWeek is parsed, as a decimal digit.
                			// For example, a value ending in "3" gives 3.
                			livedayofweek = Integer.parseInt(dayofweek.substring(dayofweek.length()-1));
                		} catch (ArrayIndexOutOfBoundsException except) {
                			livedayofweek = 0;
                		}
                		
                		
                    	if (DEBUG) System.out.println("DayOfWeek is "+ livedayofweek);
                		
                		liveupdatetime = this.getMinOfDay(liveUpdate);
                		liveupdateday = new Integer(livedayofweek);
                		
                	break; }
                	/* Every month */
                	case 0x3: {
                		
                		String livemonth = liveUpdate.getStringValue("DayOfMonth");
                		// The digits after the last 'x' are parsed as hexadecimal. For example,
                		// "0x1f" gives 31.
                		int month = Integer.parseInt(livemonth.substring(livemonth.lastIndexOf('x')+1),16);
                		

                		liveupdatetime = this.getMinOfDay(liveUpdate);
                		liveupdatedayofmonth = new Integer(month);

                	break; }
                	default:
                	break;}

                } // try
                
              catch (NoSuchKeyException nske) {
                            logMessage("HCVWA0100W",
                            COLLECTOR_MESSAGE_CATALOG,
                            "Registry key {0} was not found in the Windows registry.",
                            new Object[] { LIVE_UPDATE_KEY });

                }

                catch (NoSuchValueException nsve) {
                            logMessage("HCVWA0101W",
                            COLLECTOR_MESSAGE_CATALOG,
                            "Registry value {0} does not exist for the key {1} in the Windows registry.",
                            new Object[] { LIVE_UPDATE_KEY_VALUE, LIVE_UPDATE_KEY });

                }

                catch (RegistryException re) {
                            logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
                                    "An error occurred while obtaining the "
                                            + "{0} information from the registry.",
                                    new Object[] { "LIVE_UPDATE_SCHEDULE" });

                }

if (DEBUG) System.out.println("liveupdate sched is  "+ liveupdatetime);                

                 // substring(0,1) throws StringIndexOutOfBoundsException when rtvscan_version is
                 // empty, for example when no subkey was enumerated. The outer catch then turns
                 // that into the generic HCVHC0000E error.
                 if (rtvscan_version.substring(0,1).equals("5"))
                {
                    key_name = V5_VIRUS_DEFN_UPDATE_KEY;
                    value_name = V5_VIRUS_DEFN_UPDATE_KEY_VALUE;
                } else
                {
                    key_name = VIRUS_DEFN_UPDATE_KEY;
                    value_name = VIRUS_DEFN_UPDATE_KEY_VALUE;
                }

                try {
                    // Registry failures here only log a warning and leave last_virus_defn_update
                    // null. A malformed value, however, throws a parse or index exception that
                    // aborts the whole collection through the outer catch.
                    newRegistryKey = new RegistryKey(key_name);
                    registryValue = newRegistryKey.getStringValue(value_name);

                    if (DEBUG) System.out.println(
                                            "Value of key is : " + registryValue);

                    if (rtvscan_version.substring(0,1).equals("5"))
                    {

                            /*
                             * The value holds little-endian 16-bit hexadecimal
                             * words; the year, month and day words are read.
                             */
                            int year = Integer.parseInt(registryValue.substring(3, 5)
                                    + registryValue.substring(0, 2), 16);
                            int month = Integer.parseInt(registryValue.substring(9, 11)
                                    + registryValue.substring(6, 8), 16);
                            int day = Integer.parseInt(registryValue.substring(21, 23)
                                    + registryValue.substring(18, 20), 16);

                            GregorianCalendar gregcal = new GregorianCalendar(year,
                                    month - 1, day);

                            java.util.Date date = gregcal.getTime();

                            last_virus_defn_update = new java.sql.Timestamp(
                                    date.getTime());

                            if (DEBUG) System.out.println(
                                            "last_virus_defn_update "
                                                    + last_virus_defn_update);

                    } else
                    {
                            /*
                             * Each hexadecimal byte holds one component: years
                             * since 1970, month, day, hour, minute and second.
                             */
                            int year = 1970 + Integer.parseInt(registryValue
                                    .substring(0, 2), 16);
                            int month = Integer.parseInt(registryValue.substring(3,
                                    5), 16);
                            int day = Integer.parseInt(registryValue.substring(6, 8), 16);
                            int hour = Integer.parseInt(registryValue.substring(9, 11), 16);
                            int min = Integer.parseInt(registryValue.substring(12, 14), 16);
                            int sec = Integer.parseInt(registryValue.substring(15, 17), 16);

                            // The month is passed unchanged, so it is treated as zero-based. A
                            // stored 0 means January.
                            GregorianCalendar gregcal = new GregorianCalendar(year,
                                    month, day, hour, min, sec);

                            /*
                             * Convert from the GregorianCalendar representing the
                             * timestamps date and time to a Java native
                             * java.util.Date
                             */
                            java.util.Date date = gregcal.getTime();

                            /*
                             * Construct a SQL timestamp value from the
                             * java.util.Date instance
                             */
                            last_virus_defn_update = new java.sql.Timestamp(
                                    date.getTime());

                            if (DEBUG) System.out.println(
                                            "last_virus_defn_update "
                                                    + last_virus_defn_update);

                    } // else	

                } catch (NoSuchKeyException nske) {
                            logMessage("HCVWA0100W",
                            COLLECTOR_MESSAGE_CATALOG,
                            "Registry key {0} was not found in the Windows registry.",
                            new Object[] { key_name });

                }

                catch (NoSuchValueException nsve) {
                            logMessage("HCVWA0101W",
                            COLLECTOR_MESSAGE_CATALOG,
                            "Registry value {0} does not exist for the key {1} in the Windows registry.",
                            new Object[] { value_name, key_name });

                }

                catch (RegistryException re) {
                            logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
                                    "An error occurred while obtaining the "
                                            + "{0} information from the registry.",
                                    new Object[] { "LAST_VIRUS_DEFN_UPDATE" });

                }

                if (rtvscan_version.substring(0,1).equals("5"))
                {
                        key_name = V5_LAST_SCAN_DATE_KEY;
                        value_name = V5_LAST_SCAN_DATE_KEY_VALUE;

                } else
                {
                        key_name = LAST_SCAN_DATE_KEY;
                        value_name = LAST_SCAN_DATE_KEY_VALUE;
                } // else

                try {

                    // The same two formats and the same zero-based month handling apply here as
                    // for the virus definition date above. On a registry failure, last_scan_date
                    // stays null.
                    newRegistryKey = new RegistryKey(key_name);
                    registryValue = newRegistryKey.getStringValue(value_name);

                    if (rtvscan_version.substring(0,1).equals("5"))
                    {

                        /*
                         * The value holds little-endian 16-bit hexadecimal
                         * words; the year, month and day words are read.
                         */
                        int year = Integer.parseInt(registryValue.substring(3, 5)
                                + registryValue.substring(0, 2), 16);
                        int month = Integer.parseInt(registryValue.substring(9,
                                11)
                                + registryValue.substring(6, 8), 16);
                        int day = Integer.parseInt(registryValue.substring(21, 23)
                                + registryValue.substring(18, 20), 16);

                        GregorianCalendar gregcal = new GregorianCalendar(year,
                                month - 1, day);

                        java.util.Date date = gregcal.getTime();

                        last_scan_date = new java.sql.Timestamp(date.getTime());

                        if (DEBUG) System.out.println("last_scan_date " + last_scan_date);

                    } 
                    else
                    {

                        /*
                         * Each hexadecimal byte holds one component: years
                         * since 1970, month, day, hour, minute and second.
                         */
                        int year = 1970 + Integer.parseInt(registryValue.substring(
                                0, 2), 16);
                        int month = Integer.parseInt(registryValue.substring(3, 5), 16);
                        int day = Integer.parseInt(registryValue.substring(6, 8), 16);
                        int hour = Integer.parseInt(registryValue.substring(9, 11), 16);
                        int min = Integer.parseInt(registryValue.substring(12, 14), 16);
                        int sec = Integer.parseInt(registryValue.substring(15, 17), 16);

                        GregorianCalendar gregcal = new GregorianCalendar(year,
                                month, day, hour, min, sec);

                        /*
                         * Convert from the GregorianCalendar representing the
                         * timestamps date and time to a Java native
                         * java.util.Date
                         */
                        java.util.Date date = gregcal.getTime();

                        /*
                         * Construct a SQL timestamp value from the
                         * java.util.Date instance
                         */
                        last_scan_date = new java.sql.Timestamp(date.getTime());

                        if (DEBUG) System.out.println("last_scan_date " + last_scan_date);
                    } // else
                }

                catch (NoSuchKeyException nske) {
                            logMessage("HCVWA0100W",
                            COLLECTOR_MESSAGE_CATALOG,
                            "Registry key {0} was not found in the Windows registry.",
                            new Object[] { key_name });

                }

                catch (NoSuchValueException nsve) {
                            logMessage("HCVWA0101W",
                            COLLECTOR_MESSAGE_CATALOG,
                            "Registry value {0} does not exist for the key {1} in the Windows registry.",
                            new Object[] { value_name, key_name });

                }

                catch (RegistryException re) {
                            logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
                                    "An error occurred while obtaining the "
                                            + "{0} information from the registry.",
                                    new Object[] { "LAST_SCAN_DATE" });

                }

                // Assemble the dataVectors for each table!
                Object[] row = new Object[columns[0].size()];
                row[0] = rtvscan_version;
                row[1] = liveupdatetime;
                row[2] = liveupdateday;
                row[3] = liveupdatedayofmonth;
                row[4] = last_virus_defn_update;
                row[5] = last_scan_date;

                // Exactly one data row is added, after the column-name header row that was added
                // earlier.
                messages[0].getDataVector().addElement(row);

            }
            catch (NoSuchKeyException nske) {
                logMessage(
                        "HCVWA0102W",
                        COLLECTOR_MESSAGE_CATALOG,
                        "Neither Norton AntiVirus nor Symantec AntiVirus software is installed on this system.");

                stackTrace(nske, this, EXECUTE_METHOD_NAME);
                exit(this, EXECUTE_METHOD_NAME);
                // messages already holds the header row, so the table is returned empty rather
                // than as an error.
                return messages;

            }

            catch (NoSuchValueException nsve) {
                logMessage(
                        "HCVWA0102W",
                        COLLECTOR_MESSAGE_CATALOG,
                        "Neither Norton AntiVirus nor Symantec AntiVirus software is installed on this system.");

                exit(this, EXECUTE_METHOD_NAME);
                return messages;

            }

            catch (RegistryException re) {
                logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG,
                        "An error occurred while obtaining the "
                                + "{0} information from the registry.",
                        new Object[] { "NAV_CLIENT_VERSION" });
                exit(this, EXECUTE_METHOD_NAME);
                return messages;

            }

            catch (IOException ioexc) {

                stackTrace(ioexc, this, EXECUTE_METHOD_NAME);
                exit(this, EXECUTE_METHOD_NAME);
                return new Message[] {
                        errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG,
                                "An error occurred when attempting to "
                                        + "read the output from the following executable file: "
                                        + "{0}.",
                                new
                        Object[] { COMMAND_NAME }) };
            }

            finally {
                try {
                    // Closing the reader and destroying the process run on every path out of the
                    // inner block, including the early error returns. Failures during that cleanup
                    // are ignored.
                    if (bufferedReader != null) bufferedReader.close();
                    if (process != null) process.destroy();
                }

                catch (Exception ioe) {
                    // Do nothing for this unusual condition.
                }
            } // finally
        } // try

        catch (Exception except) {

            if (DEBUG)
                except.printStackTrace();
            stackTrace(except, this, EXECUTE_METHOD_NAME);
            exit(this, EXECUTE_METHOD_NAME);
            // Any unexpected exception replaces all output with a single generic error message
            // that names the exception class.
            messages = new Message[1];
            messages[0] = errorMessage("HCVHC0000E", 
            				COMMON_MESSAGE_CATALOG,
            				"The {0} collector encountered an exception in the {1} method. "
            				+ "The following exception was not handled: {2}.",
            				new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME, except.getClass().getName() });
            return messages;
        } // catch outer block

        exit(this, EXECUTE_METHOD_NAME);
        return messages;
    } // executeV2()


} // NavV1
