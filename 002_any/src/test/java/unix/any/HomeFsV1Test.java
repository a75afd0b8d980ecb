/*
 * Tests the home-directory file collector. It reads accounts from /etc/passwd, looks for the named
 * FILES in each account's home, and prints one row per matching file with its permissions, owner,
 * group and size. Before the class runs, real home folders and files with set modes are made in a
 * temporary directory, and a password file pointing at them is written. Every run bind-mounts that
 * file over /etc/passwd, optionally followed by more setup commands. The tests vary the filter
 * parameters and the mount table and check which rows, errors and warnings appear.
 */
package unix.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.client.StartRun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HomeFsV1Test
{
  /**
   * Root of the temporary homes; all tests share it, and it is removed after the class.
   */
  private static File homes;
  /**
   * Path of the generated password file, as returned by StartRun.file.
   */
  private static String passwd;

  @BeforeClass
  public static void makeHomes() throws Exception
  {
    homes = Files.createTempDirectory("homes").toFile();
    new File(homes, "ann").mkdir();
    new File(homes, "shared").mkdir();
    // These contents and modes give the sizes and permission columns the tests expect: five bytes
    // and 0644, three bytes and 0750, one byte and 0600.
    write(new File(homes, "ann/.profile"), "12345", "rw-r--r--");
    write(new File(homes, "ann/.rhosts"), "+ +", "rwxr-x---");
    write(new File(homes, "shared/.profile"), "1", "rw-------");
    // bob, carl and dave share one home, bob's written with a trailing slash, and carl has a
    // /bin/false shell. The +nis and broken:line entries are not normal account lines; only
    // broken:line is expected to raise a warning.
    passwd = StartRun.file(
        "root:x:0:0:root:/nonexistent:/bin/bash\n"
      + "ann:x:1000:0::" + homes + "/ann:/bin/sh\n"
      + "bob:x:1001:0::" + homes + "/shared/:/bin/sh\n"
      + "carl:x:1002:0::" + homes + "/shared:/bin/false\n"
      + "dave:x:1003:0::" + homes + "/shared:/bin/sh\n"
      + "+nis\n"
      + "broken:line\n");
  }

  @AfterClass
  public static void removeHomes() throws Exception
  {
    // Files go before their folders, and the empty name comes last so that homes itself is
    // deleted; File.delete only removes empty directories.
    for (String f : new String[] { "ann/.profile", "ann/.rhosts", "shared/.profile", "ann", "shared", "" })
      new File(homes, f).delete();
  }

  private static void write(File f, String text, String perms) throws Exception
  {
    // The texts are ASCII, so each file's size in bytes equals its character count.
    Files.write(f.toPath(), text.getBytes());
    Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString(perms));
  }

  private static StartRun run(String... params) throws Exception
  {
    // "true" is a shell no-op, so only the passwd mount takes effect.
    return runAfter("true", params);
  }

  private static StartRun runAfter(String setup, String... params) throws Exception
  {
    // The setup is joined to the mount by &&, so it runs only if the mount succeeded.
    return StartRun.collector("mount --bind " + passwd + " /etc/passwd && " + setup, "unix.any.HomeFsV1", params);
  }

  @Test
  public void reportsFilesOfEachAccountsHome() throws Exception
  {
    // dave is dropped by name and carl by shell, leaving ann and bob.
    StartRun r = run("FILES=.profile", "FILES=.rhosts", "IGNORED_USERS=dave", "IGNORED_SHELLS=/bin/false");
    assertEquals(r.err, 0, r.exitCode);
    assertTrue(r.out, r.out.contains("Table: UNIX_HOME_FS_V1\nUSER|FILE|TEXT_PERMISSIONS|OCTAL_PERMISSIONS|OWNER|GROUP|SIZE\n"));
    assertTrue(r.out, r.out.contains("ann|" + homes + "/ann/.profile|-rw-r--r--|0644|root|root|5\n"));
    assertTrue(r.out, r.out.contains("ann|" + homes + "/ann/.rhosts|-rwxr-x---|0750|root|root|3\n"));
    // bob's home ends in a slash, yet the reported path has a single slash before the file name.
    assertTrue(r.out, r.out.contains("bob|" + homes + "/shared/.profile|-rw-------|0600|root|root|1\n"));
    assertFalse(r.out, r.out.contains("carl|"));
    assertFalse(r.out, r.out.contains("dave|"));
    assertTrue(r.err, r.err.contains("HCVUA0110W An entry that is not valid was found in the password "
      + "configuration file: /etc/passwd. The unrecognized entry is: broken:line."));
  }

  @Test
  public void accountsSharingAHomeGetARowEach() throws Exception
  {
    // Without ignore lists, each of the three accounts sharing /shared gets its own row for the
    // same file, carl included despite his /bin/false shell.
    StartRun r = run("FILES=.profile");
    assertTrue(r.out, r.out.contains("bob|" + homes + "/shared/.profile|"));
    assertTrue(r.out, r.out.contains("carl|" + homes + "/shared/.profile|"));
    assertTrue(r.out, r.out.contains("dave|" + homes + "/shared/.profile|"));
  }

  @Test
  public void permOwnerAndGroupFilter() throws Exception
  {
    // PERM takes octal values with or without a leading zero and with surrounding spaces. 750
    // keeps .rhosts and 0600 keeps the shared .profile, while ann's 0644 .profile is dropped.
    String perm = run("FILES=.profile", "FILES=.rhosts", "PERM= 750", "PERM=0600").out;
    assertFalse(perm, perm.contains("/ann/.profile|"));
    assertTrue(perm, perm.contains("/ann/.rhosts|"));
    assertTrue(perm, perm.contains("/shared/.profile|"));
    // A symbolic PERM value selects files the same way an octal one does.
    String text = run("FILES=.profile", "FILES=.rhosts", "PERM=-rw-r--r--").out;
    assertTrue(text, text.contains("/ann/.profile|") && !text.contains("/ann/.rhosts|"));
    // OWNER takes a comma-separated list, and one matching name is enough.
    assertTrue(run("FILES=.profile", "OWNER=nobody,root", "GROUP=root").out.contains("/ann/.profile|"));
    assertFalse(run("FILES=.profile", "OWNER=nobody").out.contains("/ann/.profile|"));
    assertFalse(run("FILES=.profile", "GROUP=nogroup").out.contains("/ann/.profile|"));
  }

  @Test
  public void scanFlagsFollowTheMountTable() throws Exception
  {
    // All homes are on the local file system here, so turning off local scanning removes ann's
    // row.
    assertFalse(run("FILES=.profile", "SCAN_LOCAL=0").out.contains("/ann/.profile|"));
    // in the namespace, ann's home is a network file system holding one file
    String remoteHome = "mount -t tmpfs fileserver:/export/ann " + homes + "/ann && echo x > " + homes + "/ann/.profile";
    String remote = runAfter(remoteHome, "FILES=.profile", "SCAN_REMOTE=0").out;
    assertFalse(remote, remote.contains("/ann/.profile|"));
    assertTrue(remote, remote.contains("/shared/.profile|"));
    // With local scanning off, only the remote home remains.
    remote = runAfter(remoteHome, "FILES=.profile", "SCAN_LOCAL=0").out;
    assertTrue(remote, remote.contains("ann|" + homes + "/ann/.profile|-rw-r--r--|0644|root|root|2\n"));
    assertFalse(remote, remote.contains("/shared/.profile|"));
  }

  @Test
  public void badParametersGiveTheirErrors() throws Exception
  {
    // Each check uses its own run, so every message shows which rule one bad parameter breaks.
    // FILES is required, the scan flags take only 0 or 1, each may appear once, and they cannot
    // both be 0.
    assertTrue(run().out.contains("Error: HCVHC0008E Required parameter FILES is missing."));
    assertTrue(run("FILES=a", "SCAN_LOCAL=2").out.contains("Error: HCVHC0009E Incorrect values for parameter SCAN_LOCAL"));
    assertTrue(run("FILES=a", "SCAN_REMOTE=yes").out.contains("Error: HCVHC0009E Incorrect values for parameter SCAN_REMOTE"));
    assertTrue(run("FILES=a", "SCAN_LOCAL=1", "SCAN_LOCAL=0").out.contains("Error: HCVHC0010E Parameter SCAN_LOCAL cannot"));
    assertTrue(run("FILES=a", "SCAN_LOCAL=0", "SCAN_REMOTE=0").out.contains("Error: HCVHC0015E Both the SCAN_LOCAL and SCAN_REMOTE"));
  }
}
