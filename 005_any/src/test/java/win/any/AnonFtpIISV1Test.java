/*
 * Tests the same anonymous FTP permissions collector in the mode where it reads the FTP roots from
 * registry values. They come from a registry export file whose path is passed through the
 * win.registry system property. Each test writes the registry text, runs the collector, and checks
 * the release line, the rows per folder and account, and the warnings. Each value under the
 * Virtual Roots key names a root, trimmed and cut at its first double comma.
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

/** Release 5: the FTP roots come from the registry (a registry file for the run). */
public class AnonFtpIISV1Test
{
  private WinRun win;
  private File root;

  @Before
  public void makeRoot() throws Exception
  {
    win = new WinRun();
    root = new File(win.data, "ftproot");
    new File(root, "pub").mkdirs();
    // The root gets rwx for the owner, r-x for the group and nothing for others, which gives its
    // three rows below: owner, group and Everyone.
    Files.setPosixFilePermissions(root.toPath(), java.nio.file.attribute.PosixFilePermissions.fromString("rwxr-x---"));
  }

  @After
  public void remove() throws Exception
  {
    win.remove();
  }

  private StartRun run(String registry) throws Exception
  {
    // Written again before each run, so a test can call run more than once with different registry
    // text.
    win.data("registry.reg", registry);
    // Only the path of the file is passed; the registry text itself lives in the data folder.
    return win.collector(new String[] { "-Dwin.registry=" + new File(win.data, "registry.reg") }, "win.any.AnonFtpIISV1");
  }

  /**
   * Values under this key are the FTP roots; a file without this key counts as no FTP service.
   */
  private static final String KEY = "[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\MSftpsvc\\Parameters\\Virtual Roots]\n";

  @Test
  public void reportsEachRootAndItsFoldersWithPermissions() throws Exception
  {
    // The header and blank line of a registry export are accepted. The second value has only
    // single commas, so it is kept whole, spaces included.
    StartRun r = run("Windows Registry Editor Version 5.00\n\n" + KEY
      + "\"/\"=\"" + root + ",,ftp\"\n\"/gone\"=\"" + win.data + "/gone , ,x\"\n");
    assertEquals(r.err, 0, r.exitCode);
    assertTrue(r.out, r.out.contains("Release: 5\n"));
    // Even with no access for others, the Everyone row still shows READ_CONTROL and SYNCHRONIZE.
    assertTrue(r.out, r.out.contains("\n" + root + "|root|1|1|1|1|1|1|1|1|1|1|1|1|1|1\n"
      + root + "|root|1|0|0|1|0|1|0|1|0|0|1|0|0|1\n" + root + "|Everyone|0|0|0|0|0|0|0|0|0|0|1|0|0|1\n"));
    assertTrue(r.out, r.out.contains("\n" + root + "/pub|Everyone|1|0|0|1|0|1|0|1|0|0|1|0|0|1\n"));
    assertTrue(r.out, r.out.contains("\n" + win.data + "/gone , ,x|||||||||||||||\n"));
    // The warning names the whole value as the directory.
    assertTrue(r.err, r.err.contains("HCVWA0027W The " + win.data + "/gone , ,x directory does not exist."));
  }

  @Test
  public void rootIsCutAtTheFirstDoubleComma() throws Exception
  {
    // The leading spaces and the space before the double comma are dropped, and everything from
    // the first double comma on is ignored.
    String out = run(KEY + "\"a\"=\"  " + root + " ,,ftp,,x\"\n").out;
    assertTrue(out, out.contains("\n" + root + "|Everyone|"));
  }

  @Test
  public void aFolderTooLongForOneCommandLineStillGetsItsRows() throws Exception
  {
    // This time the long folder sits directly under the root; the test checks that both it and pub
    // get rows.
    File longFolder = new File(root, "d".repeat(230));
    longFolder.mkdir();
    StartRun r = run(KEY + "\"/\"=\"" + root + ",,ftp\"\n");
    assertEquals(r.err, 0, r.exitCode);
    assertTrue(r.out, r.out.contains("\n" + longFolder + "|Everyone|"));
    assertTrue(r.out, r.out.contains("\n" + root + "/pub|Everyone|"));
  }

  @Test
  public void noFtpServiceGivesAWarningAndAnEmptyTable() throws Exception
  {
    // The registry has only an unrelated service key, so the FTP key is absent; the table still
    // prints its header.
    StartRun r = run("[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\W3svc]\n");
    assertTrue(r.out, r.out.endsWith("Table: WIN_ANON_FTP_IIS_V1\nDIRECTORY|USER_NAME|FILE_READ_DATA|FILE_WRITE_DATA|"
      + "FILE_APPEND_DATA|FILE_READ_EA|FILE_WRITE_EA|FILE_EXECUTE|FILE_DELETE_CHILD|FILE_READ_ATTRIBUTE|"
      + "FILE_WRITE_ATTRIBUTE|DELETE|READ_CONTROL|WRITE_DAC|WRITE_OWNER|SYNCHRONIZE\n"));
    assertTrue(r.err, r.err.contains("HCVWA0028W Microsoft IIS is not installed or FTP service is not installed."));
  }
}
