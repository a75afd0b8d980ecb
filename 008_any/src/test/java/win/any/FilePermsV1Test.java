/*
 * Tests the file permissions collector. For each FILENAME it prints a row of timestamp, version,
 * size and error code in one table, then rows per account with fourteen permission flags and an
 * error code in another. It takes partition, permission and version data from the run's data
 * folder. The tests check the rows for present and missing files, how the scan flags select files
 * by drive type, and the errors for bad parameters and paths.
 */
package win.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.client.StartRun;
import com.ibm.jac.client.WinRun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** File information and permissions through the PartInfo, FilePerms and VersionInfo stand-ins. */
public class FilePermsV1Test
{
  private WinRun win;
  private String a;
  private String b;
  private String missing;

  @Before
  public void makeFiles() throws Exception
  {
    win = new WinRun();
    a = new File(win.data, "a.dll").getPath();
    b = new File(win.data, "b.txt").getPath();
    missing = new File(win.data, "missing.txt").getPath();
    // Only a.dll has a version entry, so b.txt's version column is empty; the sizes five and one
    // come from the file contents.
    win.data("a.dll", "12345").data("b.txt", "1").data("versioninfo", a + "|5.1.0.2\n").data("partinfo", "/~DRIVE_FIXED~ext4\n");
    // b gets rw for the owner, r for the group and nothing for others, which gives its three
    // permission rows: owner, group and Everyone.
    Files.setPosixFilePermissions(new File(b).toPath(), PosixFilePermissions.fromString("rw-r-----"));
  }

  @After
  public void remove() throws Exception
  {
    win.remove();
  }

  private StartRun run(String... params) throws Exception
  {
    return win.collector(new String[0], "win.any.FilePermsV1", params);
  }

  private String stamp(String file)
  {
    // Timestamp.toString in the default time zone gives the same text the collector prints for the
    // last-modified time.
    return new Timestamp(new File(file).lastModified()).toString();
  }

  @Test
  public void reportsFilesAndTheirPermissions() throws Exception
  {
    StartRun r = run("FILENAME=" + a, "FILENAME=%WIN_DATA%/b.txt");
    assertEquals(r.err, 0, r.exitCode);
    String out = r.out;
    // The error code column is empty for a file that was read.
    assertTrue(out, out.contains("Table: WIN_FILES_V1\nFILE_NAME|TIMESTAMP|VERSION|SIZE|ERROR_CODE\n"
      + a + "|" + stamp(a) + "|5.1.0.2|5|\n" + b + "|" + stamp(b) + "||1|\n"));
    // Each permission row ends with an empty error code column.
    assertTrue(out, out.contains("\n" + b + "|root|1|1|1|1|1|0|0|1|1|1|1|1|1|1|\n" + b + "|root|1|0|0|1|0|0|0|1|0|0|1|0|0|1|\n"
      + b + "|Everyone|0|0|0|0|0|0|0|0|0|0|1|0|0|1|\n"));
  }

  @Test
  public void aFileInErrorGetsErrorRowsOfItsOwn() throws Exception
  {
    // The missing file gets error code 2 in the files table and no permission row with an account
    // name.
    String out = run("FILENAME=" + a, "FILENAME=" + missing, "FILENAME=" + b).out;
    assertTrue(out, out.contains("\n" + missing + "||||2\n"));
    assertFalse(out, out.contains("\n" + missing + "|Everyone|"));
    // With the missing file last, the output ends with its permission-table row: user and flags
    // empty, error code 2.
    out = run("FILENAME=" + a, "FILENAME=" + missing).out;
    assertTrue(out, out.contains("\n" + missing + "||||2\n"));
    assertTrue(out, out.endsWith("\n" + missing + "||||||||||||||||2\n"));
  }

  @Test
  public void scanFlagsFollowTheDriveTypes() throws Exception
  {
    // The only drive listed is fixed, so with local scanning off, a is skipped with a warning.
    StartRun r = run("FILENAME=" + a, "SCAN_LOCAL=0");
    assertFalse(r.out, r.out.contains(a + "|"));
    assertTrue(r.err, r.err.contains("HCVHC0049W Unable to process the specified file: " + a + ". The file is located "
      + "on a Local file system"));
    // A listing with only a remote drive reverses the outcome: local scanning off keeps a, and
    // remote scanning off drops it.
    win.data("partinfo", "/~DRIVE_REMOTE~nfs\n");
    assertTrue(run("FILENAME=" + a, "SCAN_LOCAL=0").out.contains("\n" + a + "|"));
    assertFalse(run("FILENAME=" + a, "SCAN_REMOTE=0").out.contains("\n" + a + "|"));
  }

  @Test
  public void badParametersAndVariables() throws Exception
  {
    assertTrue(run().out.contains("Error: HCVHC0008E Required parameter FILENAME is missing."));
    // This collector reports a bad scan flag with its own message code, unlike the home-directory
    // collector.
    assertTrue(run("FILENAME=x", "SCAN_LOCAL=2").out.contains("Error: HCVWA0209E Incorrect value for parameter SCAN_LOCAL"));
    assertTrue(run("FILENAME=x", "SCAN_LOCAL=0", "SCAN_REMOTE=0").out.contains("Error: HCVHC0015E"));
    // A path with an unknown variable and one with a wildcard each get a warning rather than
    // ending the run with an error.
    StartRun r = run("FILENAME=%NO_SUCH_VAR%/x", "FILENAME=" + win.data + "/a*.dll");
    assertTrue(r.err, r.err.contains("HCVHC0038W An unknown environment variable, NO_SUCH_VAR, was found"));
    assertTrue(r.err, r.err.contains("HCVHC0036W An incorrect value of " + win.data + "/a*.dll was specified"));
  }
}
