package com.ibm.jac.client;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper for the Windows collectors: the program stand-ins linked under the names the
 * collectors spell in a folder that is both first on PATH and the working directory, answering
 * from the data folder (WIN_DATA) that a test fills.
 */
public class WinRun
{
  public final File data;
  private final File bin;

  public WinRun() throws Exception
  {
    data = Files.createTempDirectory("windata").toFile();
    bin = Files.createTempDirectory("winbin").toFile();
    // The relative path ties the tests to running from a module folder beside stubs.
    Process p = new ProcessBuilder("../stubs/win/link-helpers", bin.getPath()).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("link-helpers failed");
  }

  /** Writes a file of the data folder. */
  public WinRun data(String name, String text) throws Exception
  {
    // Overwrites an existing file, so a test can replace one written in setup. Returns this for
    // chaining.
    Files.write(new File(data, name).toPath(), text.getBytes("UTF-8"));
    return this;
  }

  /** Runs the collector with the stand-ins; jvmArgs may name a registry file, say. */
  public StartRun collector(String[] jvmArgs, String className, String... params) throws Exception
  {
    Map<String, String> env = new HashMap<String, String>();
    // The helpers' folder comes first on PATH, so its programs shadow programs of the same name.
    // ":" is the UNIX separator.
    env.put("PATH", bin + ":" + System.getenv("PATH"));
    env.put("WIN_DATA", data.getPath());
    return StartRun.collector(bin, env, null, jvmArgs, className, params);
  }

  public void remove() throws Exception
  {
    // rm -rf removes non-empty folders and deletes a symbolic link without following it.
    new ProcessBuilder("rm", "-rf", data.getPath(), bin.getPath()).start().waitFor();
  }
}
