/*
 * Tests the file audit collector. It expands the FILE_NAME parameters, checks each file's drive
 * against a partition listing, and reports twenty-six audit flags per file and account from the
 * file audit data. Each test writes that data into the run's data folder, keyed by full path. Each
 * line holds either an account with a flag mask, or an error code for the file. Missing files, bad
 * paths and files on a file system or drive type the collector does not audit are reported as
 * warnings, and the run continues.
 */
package win.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.client.StartRun;
import com.ibm.jac.client.WinRun;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Audit settings through the PartInfo and FileAudit stand-ins. On Linux the collector takes "/" as
 * a file's drive for the file system check and the first three characters for the drive check, so
 * the run's drives are "/" and "/TM" (the data folder is under /tmp).
 */
public class FileAuditV1Test
{
  /**
   * One character per flag, t for set and f for clear, in the table's column order. FLAGS is the
   * row suffix this mask should produce, 1 for t and 0 for f.
   */
  private static final String MASK = "tftftftftftftftftftftftftf";
  private static final String FLAGS = "|1|0|1|0|1|0|1|0|1|0|1|0|1|0|1|0|1|0|1|0|1|0|1|0|1|0";
  private WinRun win;
  private String a;
  private String b;

  @Before
  public void makeFiles() throws Exception
  {
    win = new WinRun();
    new File(win.data, "dir").mkdir();
    a = new File(win.data, "dir/a.txt").getPath();
    b = new File(win.data, "dir/b.log").getPath();
    // data returns the WinRun, so calls chain. partinfo lists each drive with its type and file
    // system, separated by tildes.
    win.data("dir/a.txt", "a").data("dir/b.log", "b").data("partinfo", "/~DRIVE_FIXED~NTFS\n/TM~DRIVE_FIXED~NTFS\n");
  }

  @After
  public void remove() throws Exception
  {
    win.remove();
  }

  private StartRun run(String... params) throws Exception
  {
    return win.collector(new String[0], "win.any.FileAuditV1", params);
  }

  @Test
  public void reportsTheAuditFlagsOfEachFileAndUser() throws Exception
  {
    // b has lines here but is not requested, so it must not appear in the output.
    win.data("fileaudit", a + "|U:Everyone|" + MASK + "\n" + a + "|U:root|ffffffffffffffffffffffffff\n" + b + "|U:Everyone|" + MASK + "\n");
    // %WIN_DATA% in the path is expanded to the data folder before the lookup.
    StartRun r = run("FILE_NAME=%WIN_DATA%/dir/a.txt", "FILE_NAME=" + win.data + "/none.txt");
    assertEquals(r.err, 0, r.exitCode);
    assertTrue(r.out, r.out.contains("Table: WIN_FILE_AUDIT_V1\nFILE_NAME|FILE_EXISTS|USER_NAME|FILE_EXECUTE_SUCCESS|"));
    // A missing file gets FILE_EXISTS 0 and empty user and flag columns, plus a warning.
    assertTrue(r.out, r.out.contains("\n" + win.data + "/none.txt|0|" + "||||||||||||||||||||||||||\n"));
    // An all-f mask gives all-zero flags.
    assertTrue(r.out, r.out.contains("\n" + a + "|1|Everyone" + FLAGS + "\n" + a + "|1|root|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0\n"));
    assertFalse(r.out, r.out.contains(b));
    assertTrue(r.err, r.err.contains("HCVHC0011W File " + win.data + "/none.txt does not exist."));
  }

  @Test
  public void aStarTakesTheFilesOfTheFolder() throws Exception
  {
    win.data("fileaudit", a + "|U:Everyone|" + MASK + "\n" + b + "|U:Everyone|" + MASK + "\n");
    // A trailing * takes every file in the folder, while *.log keeps only the files with that
    // extension.
    String out = run("FILE_NAME=" + win.data + "/dir/*").out;
    assertTrue(out, out.contains("\n" + a + "|1|Everyone" + FLAGS + "\n") && out.contains("\n" + b + "|1|Everyone" + FLAGS + "\n"));
    out = run("FILE_NAME=" + win.data + "/dir/*.log").out;
    assertTrue(out, out.contains("\n" + b + "|1|Everyone") && !out.contains(a));
  }

  @Test
  public void errorsOfOneFileAreLoggedAndTheRunGoesOn() throws Exception
  {
    // E: lines carry an error code for a file, and the expected warnings show how each code is
    // reported. A file can still list account lines after its error line.
    win.data("fileaudit", a + "|E:1413\n" + b + "|E:502\n" + b + "|U:Everyone|" + MASK + "\n");
    StartRun r = run("FILE_NAME=" + a, "FILE_NAME=" + b);
    assertEquals(r.err, 0, r.exitCode);
    assertTrue(r.err, r.err.contains("HCVHC0041W An error occurred during the LookupAccountSid() API call in the "
      + "scripts\\win.any.FileAuditV1\\FileAudit.exe executable file. The file being processed was " + a
      + ". The error code returned was: 14."));
    assertTrue(r.err, r.err.contains("HCVHC0051W A memory allocation error occurred in the "
      + "scripts\\win.any.FileAuditV1\\FileAudit.exe executable file. The file being processed was: " + b + "."));
    // a had only an error line, so it gets no row, while b's later account line still gives it
    // one.
    assertTrue(r.out, r.out.contains("\n" + b + "|1|Everyone" + FLAGS + "\n") && !r.out.contains(a + "|"));
  }

  @Test
  public void drivesDecideWhatIsAudited() throws Exception
  {
    win.data("fileaudit", a + "|U:Everyone|" + MASK + "\n");
    // With the / drive on FAT32, the file still gets a row with FILE_EXISTS 1 but no user or
    // flags, plus a warning.
    win.data("partinfo", "/~DRIVE_FIXED~FAT32\n/TM~DRIVE_FIXED~NTFS\n");
    StartRun r = run("FILE_NAME=" + a);
    assertTrue(r.out, r.out.endsWith("\n" + a + "|1|" + "||||||||||||||||||||||||||\n"));
    assertTrue(r.err, r.err.contains("HCVWA0223W File " + a + " is located on a FAT32 file system"));
    // The file system check now passes, but the /TM drive is remote, so the file is skipped with a
    // warning and gets no row.
    win.data("partinfo", "/~DRIVE_FIXED~NTFS\n/TM~DRIVE_REMOTE~NTFS\n");
    // relative.txt has no drive, which gives the fully qualified path warning.
    r = run("FILE_NAME=" + a, "FILE_NAME=relative.txt");
    assertFalse(r.out, r.out.contains(a));
    assertTrue(r.err, r.err.contains("HCVWA0222W Unable to process the specified file: " + a + ". The file is located on a REMOTE drive"));
    assertTrue(r.err, r.err.contains("HCVHC0042W The relative.txt file must have a fully qualified path"));
  }

  @Test
  public void missingNamesAndVariables() throws Exception
  {
    assertTrue(run().out.contains("Error: HCVHC0008E Required parameter FILE_NAME is missing."));
    // A blank value counts as missing.
    assertTrue(run("FILE_NAME= ").out.contains("Error: HCVHC0008E"));
    // An unknown variable is a warning for that one file, not an error for the run.
    StartRun r = run("FILE_NAME=%NO_SUCH_VAR%\\x");
    assertTrue(r.err, r.err.contains("HCVHC0038W An unknown environment variable, NO_SUCH_VAR, was found in the path of file %NO_SUCH_VAR%\\x."));
    // An empty error text for partinfo is enough to make running the partition tool fail, which
    // gives an error in the output.
    win.data("partinfo.error", "");
    assertTrue(run("FILE_NAME=" + a).out.contains("Error: HCVHC0012E An error occurred attempting to run the following executable file: scripts\\win.any.FileAuditV1\\PartInfo.exe."));
  }
}
