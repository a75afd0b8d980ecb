/*
 * Checks the installer's condition beans by running each one in a separate installer host process
 * through HostRun and reading the text that process prints. The properties, passed as text, set up
 * registered software versions, bean settings and product values, and each case asserts the
 * "CONDITION true" or "CONDITION false" line and, for some beans, the PROPERTY lines they set.
 * Passing -Dos.name makes a bean see another operating system, and a few cases build temporary
 * folders or files for the bean to inspect.
 */
package com.ibm.scm.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.client.StartRun;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

public class ConditionsTest
{
  /**
   * Runs one bean, or several named apart by spaces, and fails unless the host exits with 0, using
   * its error output as the message; returns the host's standard output.
   */
  private static String condition(String bean, String props, String... jvmArgs) throws Exception
  {
    StartRun r = HostRun.run(bean, props, jvmArgs);
    assertEquals(r.err, 0, r.exitCode);
    return r.out;
  }

  /**
   * The expected text ends in a newline so that it matches the whole CONDITION line; the output
   * itself is the failure message.
   */
  private static void is(boolean expected, String out)
  {
    assertTrue(out, out.contains("CONDITION " + expected + "\n"));
  }

  @Test
  public void alreadyInstalledLooksUpTheBeansKey() throws Exception
  {
    // The bean id points at the product bean, whose key.UID names the software uid to look up, so
    // only an entry for uid1 counts and one for uid2 does not.
    String props = "P.beanId=SCMProduct\nP.SCMProduct.key.UID=uid1\n";
    is(true, condition("AlreadyInstalledCondition", props + "software.uid1=5.1.0.0\n"));
    is(false, condition("AlreadyInstalledCondition", props + "software.uid2=5.1.0.0\n"));
  }

  @Test
  public void objectAlreadyInstalled() throws Exception
  {
    // This bean reads its key from its own bean.key property rather than from a product bean.
    is(true, condition("ObjectAlreadyInstalled", "bean.key=uid1\nsoftware.uid1=1.0.0.0\n"));
    is(false, condition("ObjectAlreadyInstalled", "bean.key=uid1\n"));
  }

  @Test
  public void installedVersionComparesPerOperator() throws Exception
  {
    String v = "software.uid1=5.1.0.10\nbean.installedSoftwareObject=uid1\nbean.compareVersMajor=5\n"
      + "bean.compareVersMinor=1\nbean.compareVersMaintenance=0\nbean.compareVersUpdate=";
    is(true, condition("InstalledObjVersionCond", v + "9\nbean.compareOperator=>\n"));
    is(false, condition("InstalledObjVersionCond", v + "9\nbean.compareOperator=<\n"));
    is(false, condition("InstalledObjVersionCond", v + "9\nbean.compareOperator==\n"));
    is(true, condition("InstalledObjVersionCond", v + "10\nbean.compareOperator==\n"));
    is(true, condition("InstalledObjVersionCond", v + "11\nbean.compareOperator=<\n"));
    is(false, condition("InstalledObjVersionCond", v + "10\nbean.compareOperator=>=\n"));
    // Renaming the registered entry to uid2 leaves uid1 unregistered, so even an exact version
    // match gives false.
    is(false, condition("InstalledObjVersionCond", v.replace("uid1=", "uid2=") + "10\nbean.compareOperator==\n"));
  }

  @Test
  public void dbVersionIsSetThenReadForTheMigration() throws Exception
  {
    String out = condition("SetDBVerInstalledCondition", "software.SCMDatabaseConfig=5.1.0.1,5.1.0.2,5.1.0.0\n");
    assertTrue(out, out.contains("SERVICES [registryService]\nCONDITION true\nPROPERTY DBInstalledVersion=5.1.0.2\n"));
    // With no registered database version, the property is set to 0.
    assertTrue(condition("SetDBVerInstalledCondition", "").contains("PROPERTY DBInstalledVersion=0\n"));
    // Both beans run in one host, in this order, so the version set by the first is what the
    // migration condition reads.
    String sequence = "SetDBVerInstalledCondition MigrateFixPackDatabaseCondition";
    out = condition(sequence, "software.SCMDatabaseConfig=5.1.0.1\n");
    assertTrue(out, out.endsWith("BEAN com.ibm.scm.install.MigrateFixPackDatabaseCondition\nSERVICES []\nCONDITION true\n"));
    out = condition(sequence, "");
    assertTrue(out, out.endsWith("BEAN com.ibm.scm.install.MigrateFixPackDatabaseCondition\nSERVICES []\nCONDITION false\n"));
  }

  @Test
  public void migratingServerAsksLslppOnAix() throws Exception
  {
    // The filesets file in this folder, handed over through AIX_DATA, gives the fileset level the
    // bean reads.
    File data = Files.createTempDirectory("aix").toFile();
    File filesets = new File(data, "filesets");
    try
    {
      Files.write(filesets.toPath(), "jacsrv.rte 1.0.1.5 COMMITTED Server\n".getBytes());
      String dataDir = data.getPath();
      StartRun r = HostRun.runAfter(null, Collections.singletonMap("AIX_DATA", dataDir), "MigratingServerCondition", "", "-Dos.name=AIX");
      is(true, r.out);
      // Without the AIX os.name and data folder, the same bean reports false.
      is(false, HostRun.run("MigratingServerCondition", "").out);
      Files.write(filesets.toPath(), "jacsrv.rte 1.0.1.4 COMMITTED Server\n".getBytes());
      r = HostRun.runAfter(null, Collections.singletonMap("AIX_DATA", dataDir), "MigratingServerCondition", "", "-Dos.name=AIX");
      is(false, r.out);
    }
    finally
    {
      // The file goes first because File.delete removes a directory only when it is empty.
      filesets.delete();
      data.delete();
    }
  }

  @Test
  public void setDriveTakesTheInstallDriveOnWindows() throws Exception
  {
    // The doubled backslash in the Java literal is a properties escape, so the bean reads D:\SCM
    // and takes D: from it.
    String out = condition("SetDriveCondition", "P.SCMProduct.absoluteInstallLocation=D:\\\\SCM\n", "-Dos.name=Windows");
    assertTrue(out, out.contains("CONDITION true\nPROPERTY SCM_Drive=D:\n"));
    // A location with no drive letter yields C:.
    out = condition("SetDriveCondition", "P.SCMProduct.absoluteInstallLocation=\\\\SCM\n", "-Dos.name=Windows");
    assertTrue(out, out.contains("PROPERTY SCM_Drive=C:\n"));
    // Off Windows the bean still returns true but sets no SCM_Drive property.
    out = condition("SetDriveCondition", "P.SCMProduct.absoluteInstallLocation=D:\\\\SCM\n");
    assertTrue(out, out.contains("CONDITION true\n") && !out.contains("SCM_Drive"));
  }

  @Test
  public void featuresSelectedForUninstall() throws Exception
  {
    // The server folder under the install location is where the server conditions look for their
    // program files.
    File install = Files.createTempDirectory("install").toFile();
    File server = new File(install, "server");
    server.mkdir();
    try
    {
      String both = "P.ClientFeature.active=true\nP.ClientFeature.activeForUninstall=true\n"
        + "P.ServerFeatureBean.active=true\nP.ServerFeatureBean.activeForUninstall=true\n"
        + "P.SCMProduct.absoluteInstallLocation=" + install + "\n";
      String notForUninstall = both.replace("activeForUninstall=true", "activeForUninstall=false");
      // The client condition needs both the Windows os.name and activeForUninstall; the Unix
      // variant expects the opposite operating system.
      is(true, condition("ClientFeatureSelectedForUninstallCondition", both, "-Dos.name=Windows"));
      is(false, condition("ClientFeatureSelectedForUninstallCondition", notForUninstall, "-Dos.name=Windows"));
      is(false, condition("ClientFeatureSelectedForUninstallCondition", both));
      is(true, condition("UnixClientFeatureSelectedForUninstall", both));
      is(false, condition("UnixClientFeatureSelectedForUninstall", notForUninstall));
      is(false, condition("UnixClientFeatureSelectedForUninstall", both, "-Dos.name=Windows"));

      // Before the server program files exist, both server conditions are false even though the
      // feature is selected.
      is(false, condition("UnixServerFeatureSelectedForUninstall", both));
      is(false, condition("ServerFeatureSelectedForUninstallCondition", both, "-Dos.name=Windows"));
      // Both files are created so that the Unix and the Windows variants each find theirs.
      new File(server, "scmserver").createNewFile();
      new File(server, "scmserver.exe").createNewFile();
      is(true, condition("UnixServerFeatureSelectedForUninstall", both));
      is(false, condition("UnixServerFeatureSelectedForUninstall", notForUninstall));
      is(true, condition("ServerFeatureSelectedForUninstallCondition", both, "-Dos.name=Windows"));
      is(false, condition("ServerFeatureSelectedForUninstallCondition", both));
    }
    finally
    {
      // Files are deleted before their folders, since a folder is removed only when it is empty.
      new File(server, "scmserver").delete();
      new File(server, "scmserver.exe").delete();
      server.delete();
      install.delete();
    }
  }
}
