package win.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorClassLoader;
import com.ibm.scm.common.Client;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Collector that runs GetFailedLogins.exe over a time range and reports three tables: windows
 * where all users together reach a failure threshold, the same per user, and optionally one row
 * per failure.
 */
public class FailedLoginV1
   extends com.ibm.jac.CollectorV2
{

    private static final int RELEASE = 3;

    private static final String [] COMPATIBLE_OS =
    {
        "Windows"
    };

    /**
     * The order of these names must match TABLE_DEFINITION and the *_INDEX constants below,
     * because tables, messages and rows are all matched by position.
     */
    private static final String [] TABLENAME =
    {
        "WIN_FAILED_LOGIN_TOTAL_VIO_V1",
        "WIN_FAILED_LOGIN_USER_VIO_V1",
        "WIN_FAILED_LOGIN_DETAILS_V1"
    };

    private static final String DESCRIPTION = "Description: Collects the violation data for failed login attempts.";

    /**
     * The order matters: executeV2 reads these by index.
     */
    private static final String PARAMETERS [] =
    {
        // Enable or disable collecting detailed information about each failure
        // Valid values for this parameter are:
        // 0 - Disabled
        // 1 - Enabled
        "DETAILS_ENABLED",

        // The time to bound the scan.
        // The format of this value is: yyyyMMdd.HHmm
        "END_TIME",

        // The number of minutes to scan backwards, starting with the end time.
        // Valid values for this property are in the range:
        // 1 <= VALUE <= 5356000
        "SCAN_TIME",

        // The threshold for the total number of failed logins of all users that occur within the FLOAT_TIME.
        // To enable a violation for all users specify a value that is > 0.
        // Valid values for this property are in the range:
        // 1 <= VALUE <= 2147483647
        "TOTAL_THRESHOLD",

        // The threshold for the number of failed logins that occur wtihin the FLOAT_TIME for a user.
        // To enable user based violations specify a value that is > 0.
        // Valid values for this property are in the range.
        // 1 <= VALUE <= 2147483647
        "USER_THRESHOLD",

        // The time range to bound the scan for violations.
        // This value is specified as a number of minutes.
        // Valid values for this property are in the range:
        // 1 <= VALUE
        "FLOAT_TIME"
    };

    /**
     * Column order in each row must match the order in which buildFailedLoginViolationRecords
     * fills its Object arrays.
     */
    private static final CollectorV2.CollectorTable.Column TABLE_DEFINITION[][] =
    {
        {
            // The number of failed login attempts.
            new CollectorV2.CollectorTable.Column("FAILURE_COUNT", Types.BIGINT, 0),
            // The beginning of the violation window.
            new CollectorV2.CollectorTable.Column("BEGIN_TIME", Types.TIMESTAMP, 0),
            // The ending of the violation window.
            new CollectorV2.CollectorTable.Column("END_TIME", Types.TIMESTAMP, 0)
        },
        {
            // The user name.
            new CollectorV2.CollectorTable.Column("USER_NAME", Types.VARCHAR, 32),
            // The number of failed login attempts.
            new CollectorV2.CollectorTable.Column("FAILURE_COUNT", Types.BIGINT, 0),
            // The beginning of the violation window.
            new CollectorV2.CollectorTable.Column("BEGIN_TIME", Types.TIMESTAMP, 0),
            // The ending of the violation window.
            new CollectorV2.CollectorTable.Column("END_TIME", Types.TIMESTAMP, 0)
        },
        {
            // The user name.
            new CollectorV2.CollectorTable.Column("USER_NAME", Types.VARCHAR, 32),
            // The time of the failed login attempt.
            new CollectorV2.CollectorTable.Column("EVENT_TIME", Types.TIMESTAMP, 0),
            // The workstation where the failed login occured.
            new CollectorV2.CollectorTable.Column("WORKSTATION_NAME", Types.VARCHAR, 256),
            // The Windows domain name.
            new CollectorV2.CollectorTable.Column("DOMAIN_NAME", Types.VARCHAR, 256),
            // The authentication package used by the login.
            new CollectorV2.CollectorTable.Column("AUTH_PACKAGE", Types.VARCHAR, 256)
        }
    };

    private static final String FAILEDLOGINS_COMMAND = "GetFailedLogins.exe";

    // The end time format.
    public static final String END_TIME_FORMAT = "yyyyMMdd.HHmm";
    // Maximum end time.
    public final static String MAX_END_TIME = "20380118.2114";
    // Minimum end time.
    public final static String MIN_END_TIME = "19800101.0001";
    // Maximum scan time in minutes.
    public final static long MAX_SCAN_TIME = 5356000;
    // Minimum scan time in minutes: 1 minute
    public final static long MIN_SCAN_TIME = 1;
    // Maximum float duration in minutes.
    public final static int MAX_FLOAT_TIME = 1440;

    /**
     * These give the position of each table in TABLENAME and in the Message array built by
     * executeV2.
     */
    private final static int WINDOWS_FAILED_LOGIN_TOTAL_VIOLATIONS_INDEX = 0;
    private final static int WINDOWS_FAILED_LOGIN_USER_VIOLATIONS_INDEX = 1;
    private final static int WINDOWS_FAILED_LOGIN_DETAILS_INDEX = 2;

    /**
     * The default scan is 44640 minutes (720 * 62), which is 31 days.
     */
    private static int DEFAULT_SCANTIME = 720 * 62;

    public String[] getCompatibleOS()
    {
        return COMPATIBLE_OS;
    }

    public int getReleaseNumber()
    {
        return RELEASE;
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    /**
     * Returns a fresh Vector, so callers can change it without touching PARAMETERS.
     */
    public Vector getParameters()
    {
        Vector parmNames = new Vector();

        parmNames.addAll(Arrays.asList(PARAMETERS));

        return parmNames;
    }

    /**
     * Builds one CollectorTable per TABLENAME entry, using the column set at the same index in
     * TABLE_DEFINITION.
     */
    public CollectorV2.CollectorTable[] getTables()
    {
        CollectorV2.CollectorTable[] tables = new CollectorV2.CollectorTable[TABLENAME.length];

        for (int i = 0; i < TABLENAME.length; i++)
        {
          tables[i] = new CollectorV2.CollectorTable(TABLENAME[i]);

          // Add the columns for the table to the CollectorTable object
          for (int j = 0; j < TABLE_DEFINITION[i].length; j++)
            tables[i].addColumn(TABLE_DEFINITION[i][j]);
        }

        return tables;
    }

    /**
     * Reads and checks each parameter, runs the command over [end - scan time, end], and returns
     * one Message per table. Each Message's first data row is its column names. On a bad parameter
     * or a failure it returns a single error message instead.
     */
    public Message[] executeV2()
    {
        Date scanStartDate = null;
        Date scanEndDate = new Date();
        Vector failedLoginData = null;
        int detailsEnabled = 0;
        // These defaults apply when a parameter is absent or holds only blank values: details off,
        // scan 31 days, both thresholds 20, a 1440-minute window, and an end time of now.
        long scanTime = DEFAULT_SCANTIME;
        int totalThreshold = 20;
        int userThreshold = 20;
        int floatTime = 1440;

        // Log entry to the executeV2 method.
        this.entry(this, "executeV2");
        // Get the table data
        CollectorV2.CollectorTable[] tables = this.getTables();
        Vector columns[] = new Vector[TABLENAME.length];
        String columnNames[];
        // Build the header rows.
        Message messages[] = new Message[TABLENAME.length];

        // The header row must be added before any data row, so column names come first in every
        // data vector.
        for (int i = 0; i<TABLENAME.length; i++)
        {
          messages[i] = new Message(TABLENAME[i]);
          columns[i] = tables[i].getColumns();
          columnNames = new String[columns[i].size()];

          for (int j = 0; j < columns[i].size(); j++)
          {
            CollectorV2.CollectorTable.Column c = (CollectorV2.CollectorTable.Column)columns[i].elementAt(j);
            columnNames[j] = c.getName();
          }

          messages[i].getDataVector().addElement(columnNames);
        }

        try
        {
            // Every parameter follows one pattern. Blank values are dropped first; more than one
            // value throws HCVHC0010E; no value keeps the default. A value that parses but is out
            // of range returns a single error message at once. A value that does not parse throws
            // HCVHC0030E, and the outer catch turns that into a single error message.
            Vector details = this.getParameterValues(this.PARAMETERS[0]);
            // Deal with the empty strings
            this.removeNullEmptyValues(details);
            String wdetails = null;

            // get the valid length
            int detailsLength = details.size();

            if ( detailsLength>1 )
            {
                this.logMessage("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { this.PARAMETERS[0] });
                throw new LocalizedException("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { this.PARAMETERS[0] });
            }
            else if ( detailsLength==1 )
            {
                wdetails = (String)details.firstElement();

                try
                {
                    detailsEnabled = Integer.parseInt(wdetails);
                    // Only 0 or 1 is accepted; anything else, such as 2, is rejected here rather
                    // than treated as enabled.
                    if ( detailsEnabled!=1 && detailsEnabled!=0 )
                    {
                        Message[] errorMessage = new Message[1];

                        errorMessage[0] = this.errorMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wdetails, this.PARAMETERS[0] });
                        return errorMessage;

                    }
                }
                catch ( java.lang.Exception ex )
                {
                    this.stackTrace(ex, this, "executeV2");
                    this.logMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wdetails, PARAMETERS[0] });
                    throw new LocalizedException("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wdetails, PARAMETERS[0] });

                }

            }

            // Get the end time
            Vector endTime = this.getParameterValues(this.PARAMETERS[1]);
            // Deal with the empty strings
            this.removeNullEmptyValues(endTime);
            String wEndTime = null;

            // get the valid length
            int endTimeLength = endTime.size();

            if ( endTimeLength>1 )
            {
                this.logMessage("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { this.PARAMETERS[1] });
                throw new LocalizedException("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { this.PARAMETERS[1] });
            }
            else if ( endTimeLength==1 )
            {
                wEndTime = (String)endTime.firstElement();

                try
                {
                    // The parameter and both limits are parsed with the same format, so the
                    // comparison is between like values. Both bounds count as valid.
                    DateFormat endTimeFormat = new SimpleDateFormat(END_TIME_FORMAT);
                    Date checkEndDate = endTimeFormat.parse(wEndTime);
                    Date minEndDate = endTimeFormat.parse(MIN_END_TIME);
                    Date maxEndDate = endTimeFormat.parse(MAX_END_TIME);

                    if ( (checkEndDate.equals(minEndDate) || checkEndDate.after(minEndDate)) && (checkEndDate.equals(maxEndDate) || checkEndDate.before(maxEndDate)) )
                        scanEndDate = checkEndDate;
                    else
                    {
                        Message[] errorMessage = new Message[1];

                        errorMessage[0] = this.errorMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wEndTime, this.PARAMETERS[1] });
                        return errorMessage;

                    }
                }
                catch ( java.lang.Exception ex )
                {
                    this.stackTrace(ex, this, "executeV2");
                    this.logMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wEndTime, PARAMETERS[1] });
                    throw new LocalizedException("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wEndTime, PARAMETERS[1] });

                }

            }

            // Get the scan time
            Vector scanTimeParms = this.getParameterValues(this.PARAMETERS[2]);
            // Deal with the empty strings
            this.removeNullEmptyValues(scanTimeParms);
            String wScanTime = null;

            // get the valid length
            int scanLength = scanTimeParms.size();

            if ( scanLength>1 )
            {
                this.logMessage("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { this.PARAMETERS[2] });
                throw new LocalizedException("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { this.PARAMETERS[2] });
            }
            else if ( scanLength==1 )
            {
                wScanTime = (String)scanTimeParms.firstElement();

                try
                {
                    long checkScanTime = Long.parseLong(wScanTime);

                    if ( checkScanTime>=MIN_SCAN_TIME && checkScanTime<=MAX_SCAN_TIME )
                        scanTime = checkScanTime;
                    else
                    {
                        Message[] errorMessage = new Message[1];

                        errorMessage[0] = this.errorMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wScanTime, this.PARAMETERS[2] });
                        return errorMessage;

                    }
                }
                catch ( java.lang.Exception ex )
                {
                    this.stackTrace(ex, this, "executeV2");
                    this.logMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wScanTime, PARAMETERS[2] });
                    throw new LocalizedException("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wScanTime, PARAMETERS[2] });

                }

            }

            // Get the Total Threshold
            Vector threshold = this.getParameterValues(this.PARAMETERS[3]);
            // Deal with the empty strings
            this.removeNullEmptyValues(threshold);
            String wThreshold = null;

            // get the valid length
            int thresholdLength = threshold.size();

            if ( thresholdLength>1 )
            {
                this.logMessage("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { this.PARAMETERS[3] });
                throw new LocalizedException("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { this.PARAMETERS[3] });
            }
            else if ( thresholdLength==1 )
            {
                wThreshold = (String)threshold.firstElement();

                try
                {
                    int checkTotalThreshold = Integer.parseInt(wThreshold);

                    if ( checkTotalThreshold>0 )
                        totalThreshold = checkTotalThreshold;
                    else
                    {
                        Message[] errorMessage = new Message[1];

                        errorMessage[0] = this.errorMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wThreshold, this.PARAMETERS[3] });
                        return errorMessage;

                    }
                }
                catch ( java.lang.Exception ex )
                {
                    this.stackTrace(ex, this, "executeV2");
                    this.logMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wThreshold, PARAMETERS[3] });
                    throw new LocalizedException("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wThreshold, PARAMETERS[3] });

                }

            }

            // Get the user threshold
            wThreshold = null;
            threshold = this.getParameterValues(this.PARAMETERS[4]);
            // Deal with the empty strings
            this.removeNullEmptyValues(threshold);

            // get the valid length
            thresholdLength = threshold.size();

            if ( thresholdLength>1 )
            {
                this.logMessage("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { this.PARAMETERS[4] });
                throw new LocalizedException("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { this.PARAMETERS[4] });
            }
            else if ( thresholdLength==1 )
            {
                wThreshold = (String)threshold.firstElement();

                try
                {
                    int checkUserThreshold = Integer.parseInt(wThreshold);

                    if ( checkUserThreshold>0 )
                        userThreshold = checkUserThreshold;
                    else
                    {
                        Message[] errorMessage = new Message[1];

                        errorMessage[0] = this.errorMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wThreshold, this.PARAMETERS[4] });
                        return errorMessage;

                    }
                }
                catch ( java.lang.Exception ex )
                {
                    this.stackTrace(ex, this, "executeV2");
                    this.logMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wThreshold, PARAMETERS[4] });
                    throw new LocalizedException("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wThreshold, PARAMETERS[4] });

                }

            }

            // Get the floatTime
            Vector floatTimeParm = this.getParameterValues(this.PARAMETERS[5]);
            // Deal with the empty strings
            this.removeNullEmptyValues(floatTimeParm);
            String wfloatTime = null;

            // get the valid length
            int floatTimeLength = floatTimeParm.size();

            if ( floatTimeLength>1 )
            {
                this.logMessage("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { this.PARAMETERS[5] });
                throw new LocalizedException("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} cannot have more than one value.", new Object[] { this.PARAMETERS[5] });
            }
            else if ( floatTimeLength==1 )
            {
                wfloatTime = (String)floatTimeParm.firstElement();

                try
                {
                    int checkfloatTime = Integer.parseInt(wfloatTime);

                    if ( checkfloatTime>0 )
                        floatTime = checkfloatTime;
                    else
                    {
                        Message[] errorMessage = new Message[1];

                        errorMessage[0] = this.errorMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wfloatTime, this.PARAMETERS[5] });
                        return errorMessage;

                    }
                }
                catch ( java.lang.Exception ex )
                {
                    this.stackTrace(ex, this, "executeV2");
                    this.logMessage("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wfloatTime, PARAMETERS[5] });
                    throw new LocalizedException("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages", "An incorrect value {0} for parameter {1} was specified.", new Object[] { wfloatTime, PARAMETERS[5] });

                }

            }

            // Calculate he scan start date.
            scanTime = scanTime * 60 * 1000;
            scanStartDate = new Date(scanEndDate.getTime() - scanTime);
            // Get the failed logins.
            failedLoginData = this.getWindowsFailedLoginData(scanStartDate, scanEndDate);

            // Check to see if failed logins found.
            if ( failedLoginData!=null && !failedLoginData.isEmpty() )
                this.buildFailedLoginViolationRecords(failedLoginData, messages, detailsEnabled, floatTime, totalThreshold, userThreshold);

        }
        catch ( LocalizedException ex )
        {
            this.exit(this, "executeV2");
            Message[] messageArray = new Message[1];

            messageArray[0] = this.errorMessage(ex);
            return messageArray;

        }
        catch ( java.lang.Exception ex )
        {
            this.stackTrace(ex, this, "executeV2");
            this.exit(this, "executeV2");
            Message[] messageArray = new Message[1];

            // The reported collector name is a fixed string and does not come from this class.
            messageArray[0] = this.errorMessage("HCVHC0000E", "com.ibm.jac.msg.CollectorMessages", "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.", new Object[] { "win.any.FailedLoginV1", "executeV2", ex.getClass().getName() });
            return messageArray;

        }
        // Exit from the executeV2 method.
        this.exit(this, "executeV2");
        return messages;
    }


    /**
     * Runs the command with start and end as epoch seconds. Returns the parsed failures whose time
     * lies within [scanStartDate, scanEndDate] inclusive, or null when none qualify. Any failure
     * is rethrown as HCVHC0002E.
     */
    private Vector getWindowsFailedLoginData(Date scanStartDate, Date scanEndDate)
        throws LocalizedException, java.lang.Exception
    {
        // Log entry to this method.
        this.entry(this, "getWindowsFailedLoginData(Date scanStartDate, Date scanEndDate)");
        Vector failedLoginData = null;
        BufferedReader fileReader = null;
        String line = null;
        Process process = null;

        try
        {
            // Get the class loader for the object.
            ClassLoader loader = this.getClass().getClassLoader();
            String collectorName = null;

            // Check to see if the loader is a collector class.
            if ( loader instanceof CollectorClassLoader )
            {
                        // Get the collector class name.
                    collectorName = ((CollectorClassLoader) loader).getCollectorClassName();

            }
            else
                    // Get the name of the class.
                collectorName = this.getClass().getName();

            // Build the path of the failed logins command.
            String defaultFileName = ".\\scripts\\" + collectorName + "\\" + FAILEDLOGINS_COMMAND;
            // Check to see if the command exists on the system.
            java.io.File inFile = new File(defaultFileName);

            if ( !inFile.exists() )
                    // The GetFailedLogins.exe file does not exist.
                throw new LocalizedException("HCVHC0005E", "com.ibm.jac.msg.CollectorMessages", "The {0} command was not found.", new Object[] { defaultFileName });

            // Set up Windows call to executable
            try
            {
                // Build the command line.
                StringBuffer cmdString = new StringBuffer();

                cmdString.append(defaultFileName);    //call to executable
                cmdString.append(" ");             // add space
                // Dividing by 1000 turns milliseconds into epoch seconds. For example,
                // 1,000,000,000,000 ms becomes 1000000000.
                cmdString.append(Long.toString(scanStartDate.getTime() / 1000));    //add epoch scan start time
                cmdString.append(" ");             // add space
                cmdString.append(Long.toString(scanEndDate.getTime() / 1000));    //add epoch scan end time

                Client.log("cmdString = " + cmdString);

                // Run the command on the system
                process = Runtime.getRuntime().exec(cmdString.toString());

            }
            catch ( Exception ex )
            {
                this.stackTrace(ex, this, "getWindowsFailedLoginData");
                throw new LocalizedException("HCVHC0006E", "com.ibm.jac.msg.CollectorMessages", "An error occurred running the {0} command.", new Object[] { this.FAILEDLOGINS_COMMAND });
            }

            // Build a stream to read the command output.
            fileReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "Unicode"));
            // Read the lines from the output.
            String fileLine = null;
            Vector fileLines = new Vector();

            // Read each line in the output.
            while ( (fileLine = fileReader.readLine())!=null )
            {
                // Trim the string
                fileLine = fileLine.trim();

                // Check for empty line.
                if ( fileLine.length()==0 )
                    // Skip empty lines.
                    continue;

                fileLines.addElement(fileLine);

            }
            fileReader.close();

            // wait for the cmd to complete in order to continue
            int retcode = process.waitFor();

            // Check to see if the command failed.
            if ( retcode!=0 )
            {
                // Get the error stream.
                fileReader = new BufferedReader(new InputStreamReader(process.getErrorStream(), "Unicode"));
                StringBuffer message = new StringBuffer("");

                // Read the stream.
                while ( (line = fileReader.readLine())!=null )
                    // Append the line to the buffer.
                    message.append(line);
                fileReader.close();

                throw new LocalizedException("HCVHC0004E", "com.ibm.jac.msg.CollectorMessages", "The {0} command returned the following error message: {1}.", new Object[] { this.FAILEDLOGINS_COMMAND, message.toString() });

            }

            // Check to see if the vector is empty
            if ( !fileLines.isEmpty() )
            {
                Object[] parms = null;
                Date eventTime = null;

                // Get the number of lines.
                int index = fileLines.size()-1;

                // Lines are walked from last to first, so failedLoginData holds events in the
                // reverse of the command's output order. getViolations builds its windows in list
                // order.
                for ( int i = index; i>=0; i-- )
                {
                    // Parse the line.
                    parms = this.parseWindowsLoginFailure((String) fileLines.elementAt(i));

                    // parseWindowsLoginFailure always returns an array, so this test always
                    // passes. Lines with no time are dropped by the null check below.
                    if ( parms!=null )
                    {
                        if ( failedLoginData==null )
                            failedLoginData = new Vector();

                        // Verfiy that it is inside our desired time range.
                        eventTime = (Date) parms[2];

                        // Only entries with a non-null time are kept, which lets getViolations and
                        // the details rows cast index 2 to Date without checking it.
                        if ( eventTime!=null )
                        {
                            if ( eventTime.getTime()>=scanStartDate.getTime() && eventTime.getTime()<=scanEndDate.getTime() )
                            {
                                failedLoginData.add(parms);
                            }
                        }
                    }
                }
            }
            else
                // No failed logins.
                this.logMessage("HCVHC0029W", "com.ibm.jac.msg.CollectorMessages", "The file {0} exists but does not contain any valid data.", new Object[] { "NO LOGIN FAILURE DATA" });
        }
        catch ( java.lang.Exception ex )
        {
            this.stackTrace(ex, this, "getWindowsFailedLoginData(Date scanStartDate, Date scanEndDate)");
            throw new LocalizedException("HCVHC0002E", "com.ibm.jac.msg.CollectorMessages", "An error occurred reading the file {0}.", new Object[] { "NO LOGIN FAILURE DATA" });

        }
        finally
        {
            // destroy the process
            if ( process!=null )
                process.destroy();

        }
        this.exit(this, "getWindowsFailedLoginData(Date scanStartDate, Date scanEndDate)");
        return failedLoginData;
    }


    /**
     * Splits a list into consecutive windows of floatTime minutes. A window opens at its first
     * event, and the list order is taken as time order. Each window with at least threshold
     * events becomes an entry of {count, begin, end}. The list must not be empty, because
     * firstElement throws on an empty Vector.
     */
    private Vector getViolations(Vector failedLoginList, int floatTime, int threshold)
    {
        // Log entry to this method.
        this.entry(this, "getViolations(Vector failedLoginList, int floatTime, int threshHold)");

        Object [] failedLogin = null;
        // Hold the violations.
        Vector violations = new Vector();
        int size = failedLoginList.size();
        int violCount = 0;
        int startCount = 0;
        long startEventTime = 0;
        long endEventTime = 0;
        long failedLoginTime = 0;
        int j = 0;
        boolean foundEndEvent = false;
        // Get the current time.
        long now = new Date().getTime();

        // Get the first failed login.
        j = 0;
        failedLogin = (Object [])failedLoginList.firstElement();
        startEventTime = ((Date)failedLogin[2]).getTime();
        // The window length in ms is floatTime * 60 * 1000; for example, 1440 gives 86,400,000.
        // The end is capped at now, so a recorded END_TIME is never in the future.
        endEventTime = startEventTime + (floatTime * 60L * 1000);

        // Check to see if the end range is past the current time.
        if ( endEventTime > now )
            // Use the now vs. end time.
            endEventTime = now;

        // Loop through the failed logins to find the violations.
        while ( foundEndEvent == false )
        {
           // Get the next failed login.
           failedLogin = (Object [])failedLoginList.elementAt(j);
           // Get the failed login event time.
           failedLoginTime = ((Date)failedLogin[2]).getTime();

           // Check to see if within range.
           if ( failedLoginTime >= startEventTime && failedLoginTime <= endEventTime )
           {
             // Increment the count.
             violCount++;

             // Check to see if we exceeded the threshold.
             if ( violCount >= threshold )
                startCount++;

             // Get the next event.
             j++;

           }
           else
           {
              // check to see if exceded the threshold.
              if ( startCount > 0 )
              {
                  // Record the violation.
                  Object[] violation = new Object[3];

                  violation[0] = new Integer(violCount);
                  violation[1] = new java.sql.Timestamp(startEventTime);
                  violation[2] = new java.sql.Timestamp(endEventTime);
                  violations.addElement(violation);

              }

              // Reset the values for the next time range.
              violCount = 0;
              startCount = 0;
              // The new window opens at the event that fell outside the old one.
              startEventTime = ((Date)failedLogin[2]).getTime();
              endEventTime = startEventTime + (floatTime * 60L * 1000);

              // Check to see if the end range is past the current time.
              if ( endEventTime > now )
                  // Use the now vs. end time.
                  endEventTime = now;

           }

           // Check to see if at the end of the list.
           if ( j==size )
           {
              // time out the loop.
              foundEndEvent = true;

              // Check to see if this last range is a violation.
              if ( startCount > 0 )
              {
                  // Record the violation.
                  Object [] violation = new Object[3];

                  violation[0] = new Integer(violCount);
                  violation[1] = new java.sql.Timestamp(startEventTime);
                  violation[2] = new java.sql.Timestamp(endEventTime);
                  violations.addElement(violation);

              }
           }

        }

        // Log the exit from this method.
        this.exit(this, "getViolations(Vector failedLoginList, int floatTime, int threshHold)");
        // Return the violations.
        return violations;
    }


    /**
     * Fills the three messages. Total windows are computed over all failures. Per-user windows are
     * computed on each user's sublist, and each user's list keeps the order of failedLoginData.
     * Detail rows are added only when detailsEnabled is 1.
     */
    private void buildFailedLoginViolationRecords(Vector failedLoginData, Message[] messageArray, int detailsEnabled, int floatTime, int totalThreshold, int userThreshold)
    {
        // Log entry to this method.
        this.entry(this, "buildFailedLoginViolationRecords(Vector failedLoginData, Message[] messageArray, int detailsEnabled, int floatTime, int totalThreshold, int userThreshold)");

        Vector totalViolations = null;
        Vector userFailedLogins = null;
        Vector userViolations = null;
        Object [] failedLogin = null;
        HashMap loginMap = null;
        String userName = null;
        Object [] violation = null;
        Vector failedLoginList = null;

        // Get the total violations.
        totalViolations = this.getViolations(failedLoginData, floatTime, totalThreshold);

        // Load up the total violations.
        if ( totalViolations!=null && !totalViolations.isEmpty() )
        {
            int size = totalViolations.size();

            for ( int i = 0; i < size; i++ )
            {
                Object [] totalViolation = (Object[])totalViolations.elementAt(i);

                // Place in data vector.
                messageArray[WINDOWS_FAILED_LOGIN_TOTAL_VIOLATIONS_INDEX].getDataVector().addElement(totalViolation);
            }
        }

        // Group the failed logins by user.
        loginMap = new HashMap();
        int size = failedLoginData.size();

        for (int i = 0; i < size; i++)
        {
            failedLogin = (Object [])failedLoginData.elementAt(i);

            if ( failedLogin!=null && failedLogin.length > 0 )
            {
                userName = (String)failedLogin[0];

                // Add data to the map.
                if ( loginMap.containsKey(userName) )
                {
                    failedLoginList = (Vector)loginMap.get(userName);
                    failedLoginList.add(failedLogin);
                }
                else
                {
                    failedLoginList = new Vector();
                    failedLoginList.add(failedLogin);
                    loginMap.put(userName, failedLoginList);

                }

            }

        }

        // Check to see if we have information in the map.
        if ( loginMap!=null && !loginMap.isEmpty() )
        {
            userFailedLogins = null;
            userViolations = null;

            // Get the users that have failed logins.
            for ( java.util.Iterator it = loginMap.keySet().iterator(); it.hasNext(); )
            {
                userName = (String)it.next();
                // Get the failed logins for that list.
                userFailedLogins = (Vector)loginMap.get(userName);
                // Get the violations for the list.
                userViolations = this.getViolations(userFailedLogins, floatTime, userThreshold);

                // Check to see if violations found.
                if ( userViolations!=null && !userViolations.isEmpty() )
                {
                    size = userViolations.size();

                    for ( int i = 0; i < size; i++ )
                    {
                        // Prepare the message.
                        Object [] userViolation = new Object[4];

                        userViolation[0] = userName;
                        violation = (Object[])userViolations.elementAt(i);
                        userViolation[1] = violation[0];
                        userViolation[2] = violation[1];
                        userViolation[3] = violation[2];
                        messageArray[WINDOWS_FAILED_LOGIN_USER_VIOLATIONS_INDEX].getDataVector().addElement(userViolation);

                    }

                }

            }

        }

        // Check to see if details enabled.
        if ( detailsEnabled==1 )
        {
            size = failedLoginData.size();

            // Load up the failed logins for the details option.
            for ( int i = 0; i < size; i++ )
            {
                // Parsed entries hold {user, domain, time, workstation, package}. They are
                // reordered here to the detail columns: user, time, workstation, domain, package.
                Object [] failedLoginMsg = (Object[])failedLoginData.elementAt(i);
                Object [] failedDetailMsg = new Object[5];

                if ( failedLoginMsg[0]!=null )
                    failedDetailMsg[0] = failedLoginMsg[0];

                if ( failedLoginMsg[2]!=null )
                    failedDetailMsg[1] = new java.sql.Timestamp(((Date)failedLoginMsg[2]).getTime());

                if ( failedLoginMsg[3]!=null )
                    failedDetailMsg[2] = failedLoginMsg[3];

                if ( failedLoginMsg[1]!=null )
                    failedDetailMsg[3] = failedLoginMsg[1];

                if ( failedLoginMsg[4]!=null )
                    failedDetailMsg[4] = failedLoginMsg[4];

                messageArray[WINDOWS_FAILED_LOGIN_DETAILS_INDEX].getDataVector().addElement(failedDetailMsg);

            }

        }

        // Log exit from this method.
        this.exit(this, "buildFailedLoginViolationRecords(Vector failedLoginData, Message[] messageArray, int detailsEnabled, int floatTime, int totalThreshold, int userThreshold)");
    }


    /**
     * Splits "user:epochSeconds:workstation:domain:package". It always returns a five-element
     * array, and a missing field stays null. A time that does not parse throws
     * NumberFormatException, which the caller turns into HCVHC0002E.
     */
    private Object[] parseWindowsLoginFailure(String failLoginString)
    {
        // Log entry to this method.
        this.entry(this, "parseWindowsLoginFailure(String line)");
        Object[] msgParms = new Object[5];

        for ( int i = 0; i < msgParms.length; i++ )
            msgParms[i] = null;

        // Check for valid line.
        if ( failLoginString != null && failLoginString.length()!=0 )
        {
            String uName = null;
            String workStation = null;
            String domain = null;
            String packageName = null;
            String failTimeStr = null;
            Date failTime = null;

            // Parse the line: user:epochTime:workstation:domain:package
            StringTokenizer stringTok = new StringTokenizer(failLoginString, ":");

            if ( stringTok.hasMoreTokens() )
                uName = stringTok.nextToken();

            if ( stringTok.hasMoreTokens() )
            {
                failTimeStr = stringTok.nextToken();

                if ( failTimeStr != null && failTimeStr.length()!=0 )
                {
                    long epochTime = Long.parseLong(failTimeStr);
                    // Seconds are multiplied by 1000 for Date; for example, 1000000000 becomes
                    // 1,000,000,000,000 ms.
                    failTime = new Date(epochTime * 1000L);
                }
            }

            if ( stringTok.hasMoreTokens() )
                workStation = stringTok.nextToken();

            if ( stringTok.hasMoreTokens() )
                domain = stringTok.nextToken();

            if ( stringTok.hasMoreTokens() )
                packageName = stringTok.nextToken();

            // Set up the parms.
            msgParms[0] = uName;
            msgParms[1] = domain;
            msgParms[2] = failTime;
            msgParms[3] = workStation;
            msgParms[4] = packageName;
        }

        // Exit from this method
        this.exit(this, "parseWindowsLoginFailure(String line)");
        // Return the parms.
        return msgParms;
    }

    /**
     * Removes null and whitespace-only entries from the Vector in place. Entries must be Strings,
     * or the cast throws.
     */
    private void removeNullEmptyValues(Vector values)
    {
        for ( int i=0; i < values.size(); i++ )
        {
            String wvalue = (String)values.elementAt(i);

            if ( wvalue==null || wvalue.trim().length()==0 )
            {
                values.remove(i);
                // Stepping back after a remove keeps the element that shifted into slot i from
                // being skipped.
                i--;
            }

        }

    }

}
