/*
 * Tests the anonymous FTP permissions collector in the mode where it takes its FTP root folders
 * from the output of a script run through cscript. Each test makes a WinRun whose data folder
 * holds an ftproot tree and writes the script's answer into that folder under a named key. It then
 * runs the collector and checks the release line, one row per folder and account with fourteen
 * permission flags, and the warnings or errors. The @After method removes the run's folders, so
 * nothing is shared between tests.
 */
package win.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.client.StartRun;
import com.ibm.jac.client.WinRun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Release 6: the FTP roots come from anonftpiis.vbs run by cscript (both stand-ins). */
public class AnonFtpIISV1Test
{
  private WinRun win;
  private File root;

  @Before
  public void makeRoot() throws Exception
  {
    win = new WinRun();
    root = new File(win.data, "ftproot");
    new File(root, "pub/incoming").mkdirs();
    // pub is made writable by everyone, so its Everyone row has the write flags set, while
    // incoming keeps the mode mkdirs gave it.
    Files.setPosixFilePermissions(new File(root, "pub").toPath(), PosixFilePermissions.fromString("rwxrwxrwx"));
  }

  @After
  public void remove() throws Exception
  {
    win.remove();
  }

  @Test
  public void reportsEachRootAndItsFoldersWithPermissions() throws Exception
  {
    // Two roots, one per line: the real ftproot and a path that does not exist.
    win.data("ftproots", root + "\n" + win.data + "/gone\n");
    StartRun r = win.collector(new String[0], "win.any.AnonFtpIISV1");
    assertEquals(r.err, 0, r.exitCode);
    assertTrue(r.out, r.out.contains("Release: 6\n"));
    // The root's row names the owner with every flag set; rows for pub and pub/incoming follow.
    assertTrue(r.out, r.out.contains("\n" + root + "|root|1|1|1|1|1|1|1|1|1|1|1|1|1|1\n"));
    assertTrue(r.out, r.out.contains("\n" + root + "/pub|Everyone|1|1|1|1|1|1|1|1|1|0|1|0|0|1\n"));
    assertTrue(r.out, r.out.contains("\n" + root + "/pub/incoming|Everyone|1|0|0|1|0|1|0|1|0|0|1|0|0|1\n"));
    // A missing root still gets a row, with all fourteen flag columns empty, and a warning.
    assertTrue(r.out, r.out.contains("SYNCHRONIZE\n" + win.data + "/gone|||||||||||||||\n"));
    assertTrue(r.err, r.err.contains("HCVWA0027W The " + win.data + "/gone directory does not exist."));
  }

  @Test
  public void aFolderTooLongForOneCommandLineStillGetsItsRows() throws Exception
  {
    // A 230-character name makes the full path too long for one command line; the test checks that
    // it still gets rows and that the other folders keep theirs.
    File longFolder = new File(root, "pub/" + "d".repeat(230));
    longFolder.mkdir();
    win.data("ftproots", root + "\n");
    StartRun r = win.collector(new String[0], "win.any.AnonFtpIISV1");
    assertEquals(r.err, 0, r.exitCode);
    assertTrue(r.out, r.out.contains("\n" + longFolder + "|Everyone|"));
    assertTrue(r.out, r.out.contains("\n" + root + "/pub/incoming|Everyone|"));
  }

  @Test
  public void noFtpServiceGivesAWarningAndAnEmptyTable() throws Exception
  {
    // No ftproots data is written, so the script reports no roots.
    StartRun r = win.collector(new String[0], "win.any.AnonFtpIISV1");
    assertTrue(r.out, r.out.endsWith("|WRITE_DAC|WRITE_OWNER|SYNCHRONIZE\n"));
    assertTrue(r.err, r.err.contains("HCVWA0028W Microsoft IIS is not installed or FTP service is not installed."));
  }

  @Test
  public void scriptFailuresNameTheScript() throws Exception
  {
    // The command line as the error messages quote it, with backslash separators.
    String script = "cscript //nologo scripts\\win.any.AnonFtpIISV1\\anonftpiis.vbs";
    // An empty error text gives the read-failure error, while a non-empty one is reported as
    // unexpected output with the text quoted.
    win.data("cscript.error", "");
    StartRun r = win.collector(new String[0], "win.any.AnonFtpIISV1");
    assertTrue(r.out, r.out.endsWith("Error: HCVHC0013E An error occurred when attempting to read the output from the "
      + "following executable file: " + script + ". \n"));
    win.data("cscript.error", "access denied");
    r = win.collector(new String[0], "win.any.AnonFtpIISV1");
    assertTrue(r.out, r.out.endsWith("Error: HCVHC0018E Unexpected output was returned by the " + script
      + " command. The unexpected data was: access denied.\n"));
  }
}
