package com.ibm.scm.install;

import com.ibm.jac.client.StartRun;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Test helper: runs beans with the installer host, the stand-in programs first on PATH. */
class HostRun
{
  /**
   * This path is relative to the working folder and resolved once to an absolute path, so it holds
   * whatever folder the host runs in.
   */
  static final String STUB_BIN = new File("../stubs/bin").getAbsolutePath();

  /**
   * Runs the beans (their names apart by spaces, in order) with the run's properties given as text,
   * after setup (shell commands) if any.
   */
  static StartRun runAfter(String setup, Map<String, String> env, String beans, String props, String... jvmArgs)
    throws Exception
  {
    Map<String, String> all = new HashMap<String, String>();
    // STUB_BIN goes first so its programs shadow system ones of the same name. The env entries are
    // put after and can replace PATH itself.
    all.put("PATH", STUB_BIN + ":" + System.getenv("PATH"));
    if (env != null) all.putAll(env);
    List<String> args = new ArrayList<String>();
    // Names are split on single spaces and get the package prefix, so only simple class names from
    // com.ibm.scm.install work.
    for (String bean : beans.split(" ")) args.add("com.ibm.scm.install." + bean);
    args.add(StartRun.file(props));
    return StartRun.java(null, all, setup, jvmArgs, "stubs.installer.InstallerHost", args.toArray(new String[0]));
  }

  static StartRun run(String bean, String props, String... jvmArgs) throws Exception
  {
    return runAfter(null, null, bean, props, jvmArgs);
  }

  /** A new temporary folder for a test's trees; remove() takes it away again. */
  static File folder() throws Exception
  {
    return Files.createTempDirectory("run").toFile();
  }

  /** Makes root/etc a copy of /etc, for binding over /etc. */
  static void copyEtc(File root) throws Exception
  {
    // cp -a keeps owners, modes and links, so the bound copy behaves like /etc.
    sh("cp -a /etc " + root + "/etc");
  }

  /** Setup commands that bind root/NAME over /PATH for each "NAME=/PATH", making root/NAME first. */
  static String binds(File root, String... mounts)
  {
    // Starting with "true" keeps the chain valid with no mounts and lets every bind be joined with
    // &&.
    StringBuilder sb = new StringBuilder("true");
    for (String m : mounts)
    {
      // The split is at the first '='; NAME is relative to root and PATH is absolute.
      String name = m.substring(0, m.indexOf('=')), path = m.substring(m.indexOf('=') + 1);
      sb.append(" && mkdir -p ").append(root).append('/').append(name)
        .append(" && mount --bind ").append(root).append('/').append(name).append(' ').append(path);
    }
    return sb.toString();
  }

  static void remove(File root) throws Exception
  {
    // root is null when setup failed before folder() returned.
    if (root != null) sh("rm -rf " + root);
  }

  static void sh(String command) throws Exception
  {
    Process p = new ProcessBuilder("sh", "-c", command).inheritIO().start();
    // Output goes to the test's console. A non-zero exit throws, naming the command.
    if (p.waitFor() != 0) throw new IllegalStateException("failed: " + command);
  }

  /** The target of a symbolic link, or null when there is none. */
  static String link(File f) throws Exception
  {
    return Files.isSymbolicLink(f.toPath()) ? Files.readSymbolicLink(f.toPath()).toString() : null;
  }

  /** Writes text to dir/path, making the folders on the way, and returns the file. */
  static File write(File dir, String path, String text) throws Exception
  {
    File f = new File(dir, path);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes());
    return f;
  }

  static String read(File f) throws Exception
  {
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }
}
