/*
 * Runs the database configuration, stop and migration actions in the installer host against a
 * temporary tree that holds a database instance owner and an install folder. Setup appends that
 * owner's account to a copy of /etc, places the db2 programs and profile in the owner's sqllib,
 * and writes the SQL scripts, server.ini, a server jar and a jre link into the install folder.
 * Each run binds the copied /etc over /etc. The db2 program copied in records the commands it
 * receives in sqllib/db2.log, so the tests compare that log with the expected command sequence.
 * The whole tree is removed after each test.
 */
package com.ibm.scm.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.client.StartRun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The database and migration actions, against the DB2 and AIX stand-ins: the DB2 instance owner
 * db2inst1 exists in a copy of /etc bound over /etc, its home holds sqllib with the stand-in.
 */
public class DatabaseActionsTest
{
  private File root;
  private File install;
  private File home;
  /**
   * Setup commands for each host run that bind root/etc over /etc; the server migration test
   * replaces them so that /opt is bound as well.
   */
  private String etc;

  @Before
  public void makeInstanceAndInstall() throws Exception
  {
    root = HostRun.folder();
    // Files.createTempDirectory makes the folder accessible to its owner only; granting execute to
    // everyone lets the instance owner, uid 4402, reach its home inside it.
    root.setExecutable(true, false);
    HostRun.copyEtc(root);
    home = new File(root, "db2inst1");
    // Uid and gid 4402 come back in the chown below and in the owner expected for the database
    // location.
    append("etc/passwd", "db2inst1:x:4402:4402::" + home + ":/bin/sh\n");
    append("etc/group", "db2inst1:x:4402:\njac:x:4403:\n");
    append("etc/shadow", "db2inst1:!:19000:0:99999:7:::\n");
    // The SVCENAME value 50123 is the port expected later in the CATALOG TCPIP NODE command.
    HostRun.write(home, "sqllib/dbm.cfg", " TCP/IP Service name                          (SVCENAME) = 50123\n");
    // The profile sources db2profile, so a login shell of the owner gets the sqllib settings.
    HostRun.write(home, ".profile", ". $HOME/sqllib/db2profile\n");
    new File(home, "sqllib/bin").mkdirs();
    // The chown lets the instance owner run these programs and write its log under sqllib.
    HostRun.sh("cp ../stubs/db2/db2 ../stubs/db2/db2jstrt " + home + "/sqllib/bin && cp ../stubs/db2/db2profile "
      + home + "/sqllib && chown -R 4402:4402 " + home);
    install = new File(root, "install");
    // Each script only creates one table; the tests check the script paths in the log, not what
    // the scripts do.
    for (String sql : new String[] { "jac", "groups_and_roles", "migrate_51_to_5101", "migrate_5101_to_5102",
                                     "scmbatch", "create_snapshot_clients" })
      HostRun.write(install, "sql/" + sql + ".sql", "CREATE TABLE " + sql.toUpperCase() + " (ID INT);\nCOMMIT;\n");
    // db.userid names the instance owner added to passwd above.
    HostRun.write(install, "server/server.ini", "jac.base_directory=" + install + "/server/\ndb.userid=db2inst1\n");
    new File(install, "jars").mkdirs();
    Files.copy(new File("../stubs/target/stubs.jar").toPath(), new File(install, "jars/server.jar").toPath());
    new File(install, "_jvm").mkdirs();
    // Links the install's _jvm/jre to the JVM running the test, so the install has a working
    // runtime.
    Files.createSymbolicLink(new File(install, "_jvm/jre").toPath(), new File(System.getProperty("java.home")).toPath());
    // This only builds the command text; the binding happens in each host run's setup.
    etc = HostRun.binds(root, "etc=/etc");
  }

  @After
  public void removeAll() throws Exception
  {
    HostRun.remove(root);
  }

  private void append(String path, String text) throws Exception
  {
    Files.write(new File(root, path).toPath(), text.getBytes(), StandardOpenOption.APPEND);
  }

  /**
   * Returns "" when no db2 command ran, so a test can assert that nothing was sent.
   */
  private String db2Log() throws Exception
  {
    File log = new File(home, "sqllib/db2.log");
    return log.exists() ? HostRun.read(log) : "";
  }

  /**
   * Every run gets AIX_DATA set to the root and the install location prepended. A failed step
   * still leaves exit code 0 and EXECUTED; the action reports it only in its output.
   */
  private StartRun action(String bean, String props, String... jvmArgs) throws Exception
  {
    StartRun r = HostRun.runAfter(etc, Collections.singletonMap("AIX_DATA", root.getPath()), bean,
      "P.SCMProduct.absoluteInstallLocation=" + install + "\n" + props, jvmArgs);
    assertEquals(r.err, 0, r.exitCode);
    assertTrue(r.out, r.out.contains("EXECUTED"));
    return r;
  }

  private static final String CONFIG = "W.adminUserConfigPanel.adminID=admin1\nW.adminUserConfigPanel.adminPW=pw1\n"
    + "W.UnixLocalDatabaseConfigPanel.db2instance=db2inst1\n";

  @Test
  public void configDatabaseRunsTheDb2StepsInOrder() throws Exception
  {
    File location = new File(root, "dbdata");
    // The en/US locale shows up as TERRITORY US in the expected CREATE DATABASE command.
    StartRun r = action("ConfigDatabaseWizardAction", CONFIG + "W.UnixLocalDatabaseConfigPanel.createDatabase=createDatabaseNow\n"
      + "W.UnixLocalDatabaseConfigPanel.localDatabaseLocation=" + location + "\n", "-Duser.language=en", "-Duser.country=US");
    assertFalse(r.out, r.out.contains("EVENT err") || r.out.contains("EXIT CODE"));
    // The expected order: restart the manager, drop and uncatalog any old database, create it,
    // catalog the node on port 50123, restart, run jac.sql, groups_and_roles.sql and the generated
    // admin.sql, then db2jstrt.
    assertEquals("get DBM cfg\nFORCE APPLICATION ALL\nSTOP DATABASE MANAGER\nSTART DATABASE MANAGER\n"
      + "DROP DATABASE JAC\nUNCATALOG DATABASE SCM\nUNCATALOG NODE JAC_NODE\n"
      + "CREATE DATABASE JAC ON " + location + " USING CODESET UTF-8 TERRITORY US\n"
      + "CATALOG TCPIP NODE JAC_NODE REMOTE localhost SERVER 50123\nCATALOG DB JAC AS SCM AT NODE JAC_NODE\n"
      + "STOP DATABASE MANAGER\nSTART DATABASE MANAGER\n-tf " + install + "/sql/jac.sql\n"
      + "-tf " + install + "/sql/groups_and_roles.sql\n-tf " + install + "/sql/admin.sql\ndb2jstrt \n", db2Log());
    // The name shows as the bare uid 4402; the action hands the data location over to the instance
    // owner.
    assertEquals("4402", Files.getOwner(location.toPath()).getName());
    // admin.sql is written by the action and carries the admin id; the password is not checked.
    String admin = HostRun.read(new File(install, "sql/admin.sql"));
    assertTrue(admin, admin.contains("VALUES ('admin1', '"));
    assertTrue(r.out, r.out.contains("PROGRESS 80% Configuring the database: Creating the tables..."));
  }

  @Test
  public void configDatabaseCountsAFailedStepAndSkipsOnRequest() throws Exception
  {
    // db2.fail makes the CREATE DATABASE step fail; the file belongs to the owner so the db2
    // program can read it.
    HostRun.write(home, "sqllib/db2.fail", "8 CREATE DATABASE\n");
    HostRun.sh("chown 4402 " + home + "/sqllib/db2.fail");
    StartRun r = action("ConfigDatabaseWizardAction", CONFIG + "W.UnixLocalDatabaseConfigPanel.createDatabase=createDatabaseNow\n");
    // The failed command appears in an error event, and the run ends by printing EXIT CODE 1005
    // while the host process still exits with 0.
    assertTrue(r.out, r.out.contains("EVENT err com.ibm.scm.install.ConfigDatabaseWizardAction: \n*** db2 CREATE DATABASE JAC USING"));
    assertTrue(r.out, r.out.contains("MESSAGE Error during configuration: Errors occurred during the configuration."));
    assertTrue(r.out, r.out.endsWith("EXIT CODE 1005\n"));

    // The log is cleared so that the next run is checked on its own.
    new File(home, "sqllib/db2.log").delete();
    // With createDatabaseLater no db2 command runs and no exit code is printed, yet admin.sql is
    // still written.
    r = action("ConfigDatabaseWizardAction", CONFIG + "W.UnixLocalDatabaseConfigPanel.createDatabase=createDatabaseLater\n");
    assertEquals("", db2Log());
    assertFalse(r.out, r.out.contains("EXIT CODE"));
    assertTrue(new File(install, "sql/admin.sql").exists());
  }

  @Test
  public void stopDatabaseForcesApplicationsOff() throws Exception
  {
    action("StopDatabaseWizardAction", CONFIG);
    assertEquals("FORCE APPLICATION ALL\n", db2Log());
  }

  @Test
  public void fixPackMigrationRunsTheScriptsOfTheInstalledLevel() throws Exception
  {
    // Migration scripts run with -tvf, unlike the -tf used by the configuration.
    String sql = "-tvf " + install + "/sql/";
    String[][] levels = {
      { "5.1.0.0", sql + "migrate_51_to_5101.sql\n" + sql + "migrate_5101_to_5102.sql\n" },
      { "5.1.0.1", sql + "migrate_5101_to_5102.sql\n" },
      { "5.1.0.2", sql + "scmbatch.sql\n" + sql + "create_snapshot_clients.sql\n" } };
    for (String[] level : levels)
    {
      new File(home, "sqllib/db2.log").delete();
      // In one host, the first bean sets DBInstalledVersion from the registered version, the
      // condition reads it, and the action runs the matching scripts.
      action("SetDBVerInstalledCondition MigrateFixPackDatabaseCondition MigrateFixPackDatabaseWizardAction",
        "software.SCMDatabaseConfig=" + level[0] + "\n");
      assertEquals(level[0], "FORCE APPLICATION ALL\n" + level[1], db2Log());
    }
  }

  @Test
  public void migrateServerBringsTheOldInstallOver() throws Exception
  {
    // The old install sits under root/opt and is seen at /opt/IBM/JACserver once root/opt is bound
    // over /opt.
    File old = new File(root, "opt/IBM/JACserver");
    HostRun.write(old, "server.ini", "jac.base_directory=/opt/IBM/JACserver/\ndb.userid=db2inst1\nserver.keystore.password=kspw\n"
      + "keystore.directory=/opt/IBM/JACserver/keystores/\n");
    HostRun.write(old, "services", "com.ibm.jac.server.ServerBackend\ncom.ibm.jac.server.ClientServerPull\n");
    // The old control script writes its first argument to a file, which shows how the action
    // called it.
    HostRun.write(old, "jacserver", "#!/bin/sh\necho \"$1\" > " + root + "/old-server-was\n");
    new File(old, "jacserver").setExecutable(true);
    for (String f : new String[] { "keystores/master.jks", "keystores/server.jks", "server.lic", "motd.txt", "modules/m1.jar" })
      HostRun.write(old, f, f);
    // master.jks is made readable by its owner only; the migrated copies are expected to be
    // rw-rw-r--.
    Files.setPosixFilePermissions(new File(old, "keystores/master.jks").toPath(), PosixFilePermissions.fromString("rw-------"));
    // SCMUSER=root is expected to be rewritten to jac.
    HostRun.write(root, "etc/IBM/SCM/scmserver.conf", "SCMUSER=root\n");
    // The inittab sits in the AIX_DATA folder; its jacsrv entry is expected to become an ibmscmsrv
    // entry pointing at the new install.
    HostRun.write(root, "inittab", "init:2:initdefault:\njacsrv:2:once:/opt/IBM/JACserver/jacserver start\n");
    HostRun.write(install, "server/services", "new\n");
    HostRun.write(install, "server/jacserver", "#!/bin/sh\n");
    new File(install, "server/keystores").mkdirs();
    new File(install, "jars/modules").mkdirs();
    new File(install, "etc").mkdirs();
    // jacmigrate.sql is the only script expected in the db2 log after the migration.
    HostRun.write(install, "sql/jacmigrate.sql", "ALTER TABLE X ADD Y INT;\n");
    etc = HostRun.binds(root, "etc=/etc", "opt=/opt");

    action("MigrateServerWizardAction", "", "-Dos.name=AIX");
    assertEquals("stop\n", HostRun.read(new File(root, "old-server-was")));
    String ini = HostRun.read(new File(install, "server/server.ini"));
    // Paths under /opt/IBM/JACserver/ are rewritten to the new server folder, other keys carry
    // over, and pull.retry.base=60 is added.
    assertTrue(ini, ini.startsWith("jac.base_directory=" + install + "/server/\ndb.userid=db2inst1\nserver.keystore.password=kspw\n"
      + "keystore.directory=" + install + "/server/keystores/\n"));
    assertTrue(ini, ini.contains("\npull.retry.base=60\n"));
    String services = HostRun.read(new File(install, "server/services"));
    // ClientServerPull gives way to ClientToServer and ClientServerPull2, and the old entry is
    // kept as a DEPRECATED comment.
    assertTrue(services, services.startsWith("com.ibm.jac.server.ServerBackend\ncom.ibm.jac.server.ClientToServer\n"
      + "com.ibm.jac.server.ClientServerPull2\n\n# DEPRECATED com.ibm.jac.server.ClientServerPull\n"));
    for (String ks : new String[] { "master.jks", "server.jks" })
    {
      File f = new File(install, "server/keystores/" + ks);
      assertEquals(ks, "keystores/" + ks, HostRun.read(f));
      assertEquals(ks, "rw-rw-r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));
    }
    assertEquals("server.lic", HostRun.read(new File(install, "server/server.lic")));
    assertEquals("modules/m1.jar", HostRun.read(new File(install, "jars/modules/m1.jar")));
    assertEquals("rwxrwxr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(install, "jars/modules").toPath())));
    assertEquals("SCMUSER=jac\n", HostRun.read(new File(root, "etc/IBM/SCM/scmserver.conf")));
    assertEquals("init:2:initdefault:\nibmscmsrv:2:once:" + install + "/server/jacserver start >/dev/console 2>&1 "
      + "# Start Security Compliance Manager Server\n", HostRun.read(new File(root, "inittab")));
    assertEquals("-tvf " + install + "/sql/jacmigrate.sql\n", db2Log());
  }
}
