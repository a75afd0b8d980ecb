/*
 * Tests the failed-logon collector. It reads failed logon records from the run's data, each a
 * colon-separated user, epoch seconds, workstation, domain and authentication package. It reports
 * the windows in which the total count, or one user's count, reaches a threshold, and optionally
 * lists every record in the scan. Parameters set the end of the scan, its length and the floating
 * window length in minutes, and the two thresholds. The tests check how these choose the reported
 * windows and how bad values are rejected.
 */
package win.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.client.StartRun;
import com.ibm.jac.client.WinRun;

import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Failed logons from the GetFailedLogins.exe stand-in, which answers from the run's data. */
public class FailedLoginV1Test
{
  private WinRun win;

  @Before
  public void makeData() throws Exception
  {
    win = new WinRun();
    // The records are not in time order. The expected details still list alice's three records
    // before bob's, although bob's comes second in the input.
    win.data("getfailedlogins", "alice:" + epoch("20240301.1100") + ":WS1:DOM:NTLM\n"
      + "bob:" + epoch("20240301.1220") + ":WS2:DOM:Kerberos\n"
      + "alice:" + epoch("20240301.1105") + ":WS1:DOM:NTLM\n"
      + "alice:" + epoch("20240301.1110") + ":WS3:DOM:NTLM\n"
      + "carol:" + epoch("20240301.0900") + ":WS1:DOM:NTLM\n");
  }

  @After
  public void remove() throws Exception
  {
    win.remove();
  }

  private static long epoch(String time) throws Exception
  {
    // Parses in the default time zone and drops the milliseconds, giving the epoch seconds the
    // records carry. The expected timestamps are local times in the same zone.
    return new SimpleDateFormat("yyyyMMdd.HHmm").parse(time).getTime() / 1000;
  }

  private StartRun run(String... params) throws Exception
  {
    return win.collector(new String[0], "win.any.FailedLoginV1", params);
  }

  @Test
  public void reportsViolationsPerWindowAndDetails() throws Exception
  {
    // A 120-minute scan ending at 12:30 starts at 10:30, so carol's 09:00 record is left out of
    // every table. The 30-minute window from 11:00 holds alice's three records, which meets both
    // thresholds.
    StartRun r = run("END_TIME=20240301.1230", "SCAN_TIME=120", "FLOAT_TIME=30", "TOTAL_THRESHOLD=3",
                     "USER_THRESHOLD=2", "DETAILS_ENABLED=1");
    assertEquals(r.err, 0, r.exitCode);
    assertTrue(r.out, r.out.contains("Table: WIN_FAILED_LOGIN_TOTAL_VIO_V1\nFAILURE_COUNT|BEGIN_TIME|END_TIME\n"
      + "3|2024-03-01 11:00:00.0|2024-03-01 11:30:00.0\nTable: WIN_FAILED_LOGIN_USER_VIO_V1\n"
      + "USER_NAME|FAILURE_COUNT|BEGIN_TIME|END_TIME\nalice|3|2024-03-01 11:00:00.0|2024-03-01 11:30:00.0\n"
      + "Table: WIN_FAILED_LOGIN_DETAILS_V1\nUSER_NAME|EVENT_TIME|WORKSTATION_NAME|DOMAIN_NAME|AUTH_PACKAGE\n"
      + "alice|2024-03-01 11:00:00.0|WS1|DOM|NTLM\nalice|2024-03-01 11:05:00.0|WS1|DOM|NTLM\n"
      + "alice|2024-03-01 11:10:00.0|WS3|DOM|NTLM\nbob|2024-03-01 12:20:00.0|WS2|DOM|Kerberos\n"));
  }

  @Test
  public void thresholdsAndWindowsDecideTheViolations() throws Exception
  {
    // A 5-minute window from 11:00 holds two records, meeting the total threshold of 2, since both
    // ends of the window count. Alice's three records never reach the user threshold of 4, and
    // without DETAILS_ENABLED the details table has no rows.
    String out = run("END_TIME=20240301.1230", "SCAN_TIME=240", "FLOAT_TIME=5", "TOTAL_THRESHOLD=2", "USER_THRESHOLD=4").out;
    assertTrue(out, out.contains("FAILURE_COUNT|BEGIN_TIME|END_TIME\n2|2024-03-01 11:00:00.0|2024-03-01 11:05:00.0\n"
      + "Table: WIN_FAILED_LOGIN_USER_VIO_V1\nUSER_NAME|FAILURE_COUNT|BEGIN_TIME|END_TIME\nTable: WIN_FAILED_LOGIN_DETAILS_V1\n"
      + "USER_NAME|EVENT_TIME|WORKSTATION_NAME|DOMAIN_NAME|AUTH_PACKAGE\n"));
    // No window with a count of 1 is reported.
    assertFalse(out, out.contains("\n1|"));
    // A window far wider than the scan covers all five records, carol's included, since 240
    // minutes reach back to 08:30.
    String wide = run("END_TIME=20240301.1230", "SCAN_TIME=240", "FLOAT_TIME=40000", "TOTAL_THRESHOLD=5").out;
    assertTrue(wide, wide.contains("FAILURE_COUNT|BEGIN_TIME|END_TIME\n5|2024-03-01 09:00:00.0|"));
    // With the end at 08:00, no record falls inside the scan, which gives the no-data warning.
    StartRun none = run("END_TIME=20240301.0800");
    assertTrue(none.err, none.err.contains("HCVHC0029W The file NO LOGIN FAILURE DATA exists but does not contain any valid data."));
  }

  @Test
  public void badParametersGiveTheirErrors() throws Exception
  {
    assertTrue(run("DETAILS_ENABLED=2").out.contains("Error: HCVHC0030E An incorrect value 2 for parameter DETAILS_ENABLED was specified."));
    assertTrue(run("END_TIME=20390101.0000").out.contains("Error: HCVHC0030E An incorrect value 20390101.0000 for parameter END_TIME"));
    assertTrue(run("END_TIME=noon").out.contains("Error: HCVHC0030E An incorrect value noon for parameter END_TIME"));
    assertTrue(run("SCAN_TIME=0").out.contains("Error: HCVHC0030E An incorrect value 0 for parameter SCAN_TIME"));
    assertTrue(run("FLOAT_TIME=1", "FLOAT_TIME=2").out.contains("Error: HCVHC0010E Parameter FLOAT_TIME cannot have more than one value."));
    // The error names USER_THRESHOLD's -1, although TOTAL_THRESHOLD is blank in the same run.
    assertTrue(run("USER_THRESHOLD=-1", "TOTAL_THRESHOLD= ").out.contains("Error: HCVHC0030E An incorrect value -1 for parameter USER_THRESHOLD"));
    // A non-empty error text makes reading the logon data fail, which is reported as a read error.
    win.data("getfailedlogins.error", "audit log unreadable");
    assertTrue(run().out.contains("Error: HCVHC0002E An error occurred reading the file NO LOGIN FAILURE DATA."));
  }
}
