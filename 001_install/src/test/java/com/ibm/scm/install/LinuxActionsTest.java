/*
 * Runs the Linux install and uninstall beans in the installer host, each against a new temporary
 * root with an install folder inside it. Actions that touch system paths get setup commands from
 * HostRun.binds that mount folders of the root over /etc, /home, /var and others. Accounts, init
 * links and log folders therefore land in the root, where the test reads them back. Other actions
 * work only under the install location passed as P.SCMProduct.absoluteInstallLocation. Each test
 * checks the files, links, owners and permissions left behind, and several pair an install action
 * with its removal action.
 */
package com.ibm.scm.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.client.StartRun;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Linux install and uninstall actions, each run for real in a folder made for the test. */
public class LinuxActionsTest
{
  private File root;
  /**
   * Several tests point this at "IBM SCM" instead, so that the actions meet a path containing a
   * space.
   */
  private File install;

  @Before
  public void makeRoot() throws Exception
  {
    root = HostRun.folder();
    install = new File(root, "install");
    install.mkdir();
  }

  @After
  public void removeRoot() throws Exception
  {
    HostRun.remove(root);
  }

  /**
   * A null setup means nothing is bound. The run fails unless the host exits with 0 and prints
   * EXECUTED.
   */
  private StartRun action(String setup, String bean, String props) throws Exception
  {
    StartRun r = HostRun.runAfter(setup, null, bean, "P.SCMProduct.absoluteInstallLocation=" + install + "\n" + props);
    assertEquals(r.err, 0, r.exitCode);
    assertTrue(r.out, r.out.contains("EXECUTED"));
    return r;
  }

  @Test
  public void createUserThenDeleteUser() throws Exception
  {
    HostRun.copyEtc(root);
    // /var/log and /var/mail are bound too, so anything the account tools write there stays inside
    // the root.
    String etc = HostRun.binds(root, "etc=/etc", "home=/home", "log=/var/log", "mail=/var/mail");
    action(etc, "CreateUser", "");
    assertTrue(HostRun.read(new File(root, "etc/passwd")).contains("\nscmsrver:x:"));
    String group = HostRun.read(new File(root, "etc/group"));
    // Besides its own group, the new account is added as a member of the bin group.
    assertTrue(group, group.contains("\nscmsrver:x:") && group.contains("\nbin:x:2:scmsrver\n"));
    assertTrue(new File(root, "home/scmsrver").isDirectory());
    // Deleting the user removes its entries from both passwd and group.
    action(etc, "DeleteUser", "");
    assertFalse(HostRun.read(new File(root, "etc/passwd")).contains("scmsrver"));
    assertFalse(HostRun.read(new File(root, "etc/group")).contains("scmsrver"));
  }

  @Test
  public void createJlogStuffMakesTheLogFolders() throws Exception
  {
    // Only /var is bound; each created folder must be owned by bin:bin with mode rwxrwxr-x.
    action(HostRun.binds(root, "var=/var"), "CreateJlogStuff", "");
    for (String d : new String[] { "var/ibm", "var/ibm/tivoli/common/HCV/logs", "var/ibm/tivoli/common/HCV/ffdc" })
    {
      PosixFileAttributes a = Files.readAttributes(new File(root, d).toPath(), PosixFileAttributes.class);
      assertEquals(d, "bin", a.owner().getName());
      assertEquals(d, "bin", a.group().getName());
      assertEquals(d, "rwxrwxr-x", PosixFilePermissions.toString(a.permissions()));
    }
  }

  @Test
  public void clientInitTabLinksComeAndGo() throws Exception
  {
    HostRun.copyEtc(root);
    String etc = HostRun.binds(root, "etc=/etc");
    action(etc, "InstallInitTab", "");
    // The init.d link targets the client script; the rc links are relative, with K10 kill links in
    // runlevels 0, 1 and 6 and S99 start links in 2 to 5.
    assertEquals(install + "/client/jacclient", HostRun.link(new File(root, "etc/init.d/IBMSCMclient")));
    for (String l : new String[] { "rc0.d/K10", "rc1.d/K10", "rc2.d/S99", "rc3.d/S99", "rc4.d/S99", "rc5.d/S99", "rc6.d/K10" })
      assertEquals(l, "../init.d/IBMSCMclient", HostRun.link(new File(root, "etc/" + l + "IBMSCMclient")));
    action(etc, "RemoveInitTab", "");
    assertNull(HostRun.link(new File(root, "etc/init.d/IBMSCMclient")));
    for (String l : new String[] { "rc0.d/K10", "rc1.d/K10", "rc2.d/S99", "rc3.d/S99", "rc4.d/S99", "rc5.d/S99", "rc6.d/K10" })
      assertNull(l, HostRun.link(new File(root, "etc/" + l + "IBMSCMclient")));
  }

  @Test
  public void serverInitTabLinksComeAndGo() throws Exception
  {
    HostRun.copyEtc(root);
    String etc = HostRun.binds(root, "etc=/etc");
    String[] links = { "rc0.d/K10", "rc1.d/K10", "rc2.d/S99", "rc3.d/S99", "rc4.d/S99", "rc5.d/S99", "rc6.d/K10" };
    action(etc, "InstallServerInitTab", "");
    // The server script is linked directly in /etc rather than in init.d, so the rc links point at
    // ../IBMSCMserver.
    assertEquals(install + "/server/scmserver", HostRun.link(new File(root, "etc/IBMSCMserver")));
    for (String l : links)
      assertEquals(l, "../IBMSCMserver", HostRun.link(new File(root, "etc/" + l + "IBMSCMserver")));
    action(etc, "RemoveServerInitTab", "");
    assertNull(HostRun.link(new File(root, "etc/IBMSCMserver")));
    for (String l : links)
      assertNull(l, HostRun.link(new File(root, "etc/" + l + "IBMSCMserver")));
  }

  @Test
  public void jvmLinkComesAndGoes() throws Exception
  {
    install = new File(root, "IBM SCM");
    String jre = System.getProperty("java.home");
    // The wizard's hpJRE path becomes the target of _jvm/jre.
    action(null, "HPUXConfigWizardAction", "W.hpuxJREPanel.hpJRE=" + jre + "\n");
    assertEquals(jre, HostRun.link(new File(install, "_jvm/jre")));
    // While bin/wbindmsg exists, HPRemoveSymLink keeps the link; once that file is gone, the whole
    // _jvm folder is removed.
    HostRun.write(install, "bin/wbindmsg", "");
    action(null, "HPRemoveSymLink", "");
    assertEquals(jre, HostRun.link(new File(install, "_jvm/jre")));
    new File(install, "bin/wbindmsg").delete();
    action(null, "HPRemoveSymLink", "");
    assertFalse(new File(install, "_jvm").exists());
  }

  @Test
  public void removeSymLinksTakesTheJreAndDriverLinks() throws Exception
  {
    install = new File(root, "IBM SCM");
    File driver = HostRun.write(install, "db2/db2java.zip", "zip");
    HostRun.write(install, "db2/db2jcc.jar", "jar");
    new File(install, "server").mkdirs();
    new File(install, "jars").mkdirs();
    // The links point at real targets; the action must remove the links and leave db2java.zip and
    // db2jcc.jar in place.
    Files.createSymbolicLink(new File(install, "server/jre").toPath(), new File(System.getProperty("java.home")).toPath());
    Files.createSymbolicLink(new File(install, "jars/db2java.zip").toPath(), driver.toPath());
    Files.createSymbolicLink(new File(install, "jars/db2jcc.jar").toPath(), new File(install, "db2/db2jcc.jar").toPath());
    action(null, "RemoveSymLinks", "");
    assertFalse(new File(install, "server/jre").exists() || new File(install, "jars/db2java.zip").exists()
      || new File(install, "jars/db2jcc.jar").exists());
    assertTrue(driver.exists() && new File(install, "db2/db2jcc.jar").exists());
  }

  @Test
  public void removeCreatedFilesExpandsItsPatterns() throws Exception
  {
    install = new File(root, "IBM SCM");
    // Files expected to go, including ones in .audit and scratch folders. The keystore stays
    // unless removeKeystores is YES, and server.ini stays in both runs.
    String[] gone = { "server/a.log", "server/b.log", "server/notes.txt", "readme.txt", "server/.audit/c.log",
      "sql/admin.sql", "server/scratch/x", "server/server.lic", "server/shutdown" };
    for (String f : gone) HostRun.write(install, f, "x");
    File keystore = HostRun.write(install, "server/keystores/server.jks", "k");
    File kept = HostRun.write(install, "server/server.ini", "ini");
    action(null, "RemoveCreatedFiles", "W.keystoreConfirmPanel.removeKeystores=no\n");
    for (String f : gone) assertFalse(f, new File(install, f).exists());
    assertTrue(keystore.exists() && kept.exists());
    action(null, "RemoveCreatedFiles", "W.keystoreConfirmPanel.removeKeystores=YES\n");
    assertFalse(keystore.exists());
    assertTrue(kept.exists());
  }

  @Test
  public void removeClientCreatedFilesExpandsItsPatterns() throws Exception
  {
    install = new File(root, "IBM SCM");
    // The collectors folder is removed along with its jar; client.pref must survive.
    String[] gone = { "client/a.jar", "client/b.jar", "client/collectors/c.jar", "client/client.jks",
      "client/events/e", "client/jacclient.log" };
    for (String f : gone) HostRun.write(install, f, "x");
    File kept = HostRun.write(install, "client/client.pref", "pref");
    action(null, "RemoveClientCreatedFiles", "");
    for (String f : gone) assertFalse(f, new File(install, f).exists());
    assertFalse(new File(install, "client/collectors").exists());
    assertTrue(kept.exists());
  }

  @Test
  public void configServerRewritesLinksAndMakesKeystores() throws Exception
  {
    // The old /old/server/ paths are expected to become the install's server folder, with
    // port=1950 unchanged.
    HostRun.write(install, "server/server.ini", "jac.base_directory=/old/server/\nport=1950\njac.server_directory=/old/server/\n");
    HostRun.write(install, "server/jacserver", "#!/bin/sh\n");
    HostRun.write(install, "etc/jac.cfg", "");
    HostRun.write(install, "jars/jlog.jar", "");
    Files.copy(new File("../stubs/target/stubs.jar").toPath(), new File(install, "jars/jacsecurity.jar").toPath());
    new File(install, "_jvm").mkdirs();
    Files.createSymbolicLink(new File(install, "_jvm/jre").toPath(), new File(System.getProperty("java.home")).toPath());
    // The instance owner's home holds the driver files that the action links into jars.
    File db2home = new File(root, "db2home");
    new File(db2home, "sqllib/java").mkdirs();
    Files.write(new File(db2home, "sqllib/java/db2java.zip").toPath(), "zip".getBytes());
    Files.write(new File(db2home, "sqllib/java/db2jcc.jar").toPath(), "jar".getBytes());
    // Copies of passwd and group with the two extra accounts are written to files and bound over
    // /etc only in the host's setup, so the test never edits the real files.
    String passwd = StartRun.file(HostRun.read(new File("/etc/passwd"))
      + "scmsrver:x:4401:4401::/nonexistent:/bin/false\ndb2inst1:x:4402:4402::" + db2home + ":/bin/sh\n");
    String group = StartRun.file(HostRun.read(new File("/etc/group")) + "scmsrver:x:4401:\n");
    String accounts = "mount --bind " + passwd + " /etc/passwd && mount --bind " + group + " /etc/group";

    // The local database choice takes the drivers from the instance home and uses the given master
    // and server keystore passwords.
    StartRun r = action(accounts, "ConfigServerWizardAction",
        "W.databaseLocalRemoteChoicePanel.dbLocalRemoteChoice=local\n"
      + "W.UnixLocalDatabaseConfigPanel.db2instance=db2inst1\n"
      + "W.securityInfoConfigPanel.certificateSystem=self\n"
      + "W.securityInfoConfigPanel.masterPassword=masterpw\n"
      + "W.securityInfoConfigPanel.serverKeystorePassword=serverpw\n");
    assertFalse(r.out, r.out.contains("EVENT err") || r.out.contains("EXIT CODE"));
    assertTrue(r.out, r.out.contains("PROGRESS 20% Configuring the server: Creating the keystores..."));
    assertEquals("jac.base_directory=" + install + "/server/\nport=1950\njac.server_directory=" + install + "/server/\n",
      HostRun.read(new File(install, "server/server.ini")));
    assertEquals(install + "/_jvm/jre", HostRun.link(new File(install, "server/jre")));
    assertEquals(db2home + "/sqllib/java/db2java.zip", HostRun.link(new File(install, "jars/db2java.zip")));
    assertEquals(db2home + "/sqllib/java/db2jcc.jar", HostRun.link(new File(install, "jars/db2jcc.jar")));
    // Group and owner show as "4401" because only the bound group and passwd files name that id,
    // and the test JVM reads the real ones.
    PosixFileAttributes server = Files.readAttributes(new File(install, "server").toPath(), PosixFileAttributes.class);
    assertEquals("4401", server.group().getName());
    assertEquals("rwxrwxr-x", PosixFilePermissions.toString(server.permissions()));
    assertEquals("4401", Files.getOwner(new File(install, "server/jacserver").toPath()).getName());
    for (String ks : new String[] { "master:masterpw", "server:serverpw" })
    {
      File f = new File(install, "server/keystores/" + ks.split(":")[0] + ".jks");
      // Loading the keystore with its password fails unless the keystore was made with that
      // password.
      KeyStore.getInstance("JKS").load(new FileInputStream(f), ks.split(":")[1].toCharArray());
      assertEquals("rw-rw-r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));
    }
    // One driver link is deleted before a remote-database run. That run names only db2java.zip and
    // gives no server keystore password, and it must still reach the keystore step.
    new File(install, "jars/db2jcc.jar").delete();
    r = action(accounts, "ConfigServerWizardAction", "W.databaseLocalRemoteChoicePanel.dbLocalRemoteChoice=remote\n"
      + "W.UnixRemoteDBConfigPanel.instanceId=db2inst1\nW.UnixRemoteDBConfigPanel.jdbcJarFile=db2java.zip\n"
      + "W.securityInfoConfigPanel.certificateSystem=self\nW.securityInfoConfigPanel.masterPassword=masterpw\n");
    assertTrue(r.out, r.out.contains("PROGRESS 20% Configuring the server: Creating the keystores..."));
  }
}
