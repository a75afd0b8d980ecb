/*
 * Runs the NavV1 collector against a registry file given by a system property, where the install
 * folder exists in two spellings: a long folder and a short-named symbolic link to it. Each test
 * builds its registry from install and schedule, then checks the row that follows HEADER and any
 * warnings. The warnings are logged, and logging goes to standard error, so run searches both
 * streams.
 */
package win.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.client.StartRun;
import com.ibm.jac.client.WinRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The antivirus settings from a registry file made for the run; GetLongPathName.exe is a stand-in. */
public class NavV1Test
{
  private WinRun win;
  private String longDir;
  private String shortDir;

  @Before
  public void makeInstallDir() throws Exception
  {
    win = new WinRun();
    File dir = new File(win.data, "Symantec AntiVirus");
    dir.mkdir();
    // The canonical long path is the name under which the DLLUsage value is filed. The first test
    // expects the version to be found through the short InstallDir that points here.
    longDir = dir.getCanonicalPath();
    shortDir = new File(win.data, "SYMANT~1").getPath();
    // The link makes shortDir and longDir name the same folder, so only the resolved long form
    // matches the DLLUsage key.
    Files.createSymbolicLink(new File(shortDir).toPath(), dir.toPath());
  }

  @After
  public void remove() throws Exception
  {
    win.remove();
  }

  private String run(String registry) throws Exception
  {
    win.data("registry.reg", registry);
    // Every case asserts exit code 0, so missing values and a missing product are expected to give
    // warnings and empty cells, not a failure.
    StartRun r = win.collector(new String[] { "-Dwin.registry=" + new File(win.data, "registry.reg") }, "win.any.NavV1");
    assertEquals(r.err, 0, r.exitCode);
    return r.out + r.err;
  }

  private String install(String product, String version)
  {
    return "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\" + product + "\\Install\\" + version + "]\n"
      + "\"InstallDir\"=\"" + shortDir + "\"\n";
  }

  private static String schedule(String type, String more)
  {
    return "[HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion\\PatternManager\\Schedule]\n"
      + "\"Type\"=hex:00,00,00," + type + "\n\"MinofDay\"=dword:000002d5\n" + more;
  }

  private static final String HEADER = "NAV_CLIENT_VERSION|LIVE_UPDATE_TIME|LIVE_UPDATE_DAY_OF_WEEK|LIVE_UPDATE_DATE_OF_MONTH|"
    + "LAST_VIRUS_DEFN_UPDATE|LAST_SCAN_DATE\n";

  @Test
  public void reportsVersionScheduleAndDates() throws Exception
  {
    // In a .reg file a backslash inside a value name is written doubled. That is why the separator
    // before Rtvscan.exe, and any backslash in longDir, is written as two.
    String out = run(install("Symantec AntiVirus", "10.1")
      + "[HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\DLLUsage\\VP6]\n\"" + longDir.replace("\\", "\\\\") + "\\\\Rtvscan.exe\"=\"10.1.5.5000\"\n"
      + schedule("02", "\"DayOfWeek\"=dword:00000003\n")
      + "[HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion]\n"
      + "\"PatternFileDate\"=hex:24,05,0f,00,00,00\n\"TimeOfLastScan\"=hex:24,05,10,0a,1e,05\n");
    // With schedule type 02 the day-of-week column is filled, and the version comes from the
    // DLLUsage value rather than from the 10.1 key name.
    assertTrue(out, out.contains(HEADER + "10.1.5.5000|12:05|3||2006-06-15 00:00:00.0|2006-06-16 10:30:05.0\n"));
  }

  @Test
  public void version5KeepsDatesAsSystemTimes() throws Exception
  {
    // With no DLLUsage value, the version is the Install key's name 5.0. Schedule type 01 leaves
    // both day columns empty.
    String out = run(install("Norton AntiVirus NT", "5.0") + schedule("01", "")
      + "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Norton Antivirus\\Virus Defs\\LastUpdate]\n"
      + "\"SystemTime\"=hex:d6,07,06,00,04,00,0f,00,0a,00,1e,00,00,00,00,00\n"
      + "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Norton Antivirus\\LastScan]\n"
      + "\"SystemTime\"=hex:d6,07,0c,00,00,00,1f,00,00,00,00,00,00,00,00,00\n");
    assertTrue(out, out.contains(HEADER + "5.0|12:05|||2006-06-15 00:00:00.0|2006-12-31 00:00:00.0\n"));
  }

  @Test
  public void monthlyScheduleAndMissingValues() throws Exception
  {
    // Type 03 fills the day-of-month column instead of the day of week. The two absent
    // CurrentVersion values each leave an empty cell and a HCVWA0101W warning.
    String out = run(install("Symantec AntiVirus", "9.0") + schedule("03", "\"DayOfMonth\"=dword:0000001f\n"));
    assertTrue(out, out.contains(HEADER + "9.0|12:05||31||\n"));
    assertTrue(out, out.contains("HCVWA0101W Registry value PatternFileDate does not exist for the key "
      + "HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion"));
    assertTrue(out, out.contains("HCVWA0101W Registry value TimeOfLastScan does not exist"));
  }

  @Test
  public void neitherProductInstalled() throws Exception
  {
    // The table name and header are still printed, with no data row after them.
    String out = run("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Other]\n");
    assertTrue(out, out.contains("Table: WIN_NAV_V1\n" + HEADER));
    assertTrue(out, out.contains("HCVWA0102W Neither Norton AntiVirus nor Symantec AntiVirus software is installed"));
  }
}
