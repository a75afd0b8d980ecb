/*
 * Runs the registry install and removal beans in the installer host, whose registry service keeps
 * its keys in a text file named by registry.file, one bracketed header per key. WIN_DATA points
 * the host at the test root, where a services file lists the registered services. Each test reads
 * the registry file back to see which keys were written or removed.
 */
package com.ibm.scm.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.client.StartRun;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The installer's registry beans through win32RegistryService, whose keys live in a file. */
public class RegistryBeansTest
{
  private File root;
  private File registry;

  @Before
  public void makeRoot() throws Exception
  {
    root = HostRun.folder();
    registry = new File(root, "registry.reg");
  }

  @After
  public void removeRoot() throws Exception
  {
    HostRun.remove(root);
  }

  private StartRun run(String bean, String props) throws Exception
  {
    // The run fails on a nonzero exit or on any error event in the output.
    StartRun r = HostRun.runAfter(null, Collections.singletonMap("WIN_DATA", root.getPath()), bean,
      "registry.file=" + registry + "\nP.SCMProduct.absoluteInstallLocation=" + root + "/install\n" + props);
    assertEquals(r.err, 0, r.exitCode);
    assertFalse(r.out, r.out.contains("EVENT err"));
    return r;
  }

  private static final String SERVICES = "[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\";

  @Test
  public void installWritesTheServiceWorkingDirectory() throws Exception
  {
    run("InstallRegistryEntry", "W.setupTypeSelectionPanel.selectedSetupTypeId=clientSetup\n");
    run("InstallRegistryEntry", "W.setupTypeSelectionPanel.selectedSetupTypeId=ServerSetup\n");
    // After all three setup types have run, the file must still hold just the client and server
    // keys.
    run("InstallRegistryEntry", "W.setupTypeSelectionPanel.selectedSetupTypeId=customSetup\n");
    String reg = HostRun.read(registry);
    assertTrue(reg, reg.contains(SERVICES + "SCM_Client]\n\"WorkingDirectory\"=\"" + root + "/install/client\"\n"));
    assertTrue(reg, reg.contains(SERVICES + "SCM_Server]\n\"WorkingDirectory\"=\"" + root + "/install/server\"\n"));
    // Splitting on "[" yields one more part than there are headers, so this counts exactly two
    // keys.
    assertEquals(reg, 2, reg.split("\\[").length - 1);
  }

  @Test
  public void removeRunsTheServiceRemovalThenDeletesTheKeys() throws Exception
  {
    Files.write(registry.toPath(), (SERVICES + "SCM_Client]\n\"WorkingDirectory\"=\"c\"\n" + SERVICES + "SCM_Client\\Parameters]\n"
      + SERVICES + "SCM_Server]\n\"WorkingDirectory\"=\"s\"\n" + SERVICES + "Other]\n").getBytes());
    // The services file starts with Other and SCM_Client; removal is expected to leave only Other.
    Files.write(new File(root, "services").toPath(), "Other\nSCM_Client\n".getBytes());
    // On Linux the backslashes are part of a single file name in the root, not folder separators.
    Files.createSymbolicLink(new File(root, "install\\client\\jacservice.exe").toPath(),
      new File("../stubs/win/winhelper").getAbsoluteFile().toPath());
    // The client key and its Parameters subkey go, while SCM_Server and Other stay.
    run("RemoveRegistryEntry", "");
    assertEquals("Other\n", HostRun.read(new File(root, "services")));
    String reg = HostRun.read(registry);
    assertFalse(reg, reg.contains("SCM_Client"));
    assertTrue(reg, reg.contains("SCM_Server") && reg.contains("Other"));
    // Server removal takes only the SCM_Server key and leaves Other.
    run("RemoveServerRegistryEntry", "");
    reg = HostRun.read(registry);
    assertFalse(reg, reg.contains("SCM_Server"));
    assertTrue(reg, reg.contains(SERVICES + "Other]"));
  }
}
