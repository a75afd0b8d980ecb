package com.ibm.jac.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs a start (a main class) in a child JVM inside a private mount namespace, so that
 * files mounted over fixed paths for the run leave the machine's own files as they are.
 */
public class StartRun
{
  private static final long TIME_BOUND_SECONDS = 60;

  public final int exitCode;
  public final String out;
  public final String err;

  private StartRun(int exitCode, String out, String err)
  {
    this.exitCode = exitCode;
    this.out = out;
    this.err = err;
  }

  /** Runs the collector start on this module's classes, after the setup commands. */
  public static StartRun collector(String setup, String className, String... params) throws Exception
  {
    return collector(null, null, setup, new String[0], className, params);
  }

  /** Runs the collector start on this module's classes in dir, with env added and the JVM options. */
  public static StartRun collector(File dir, Map<String, String> env, String setup, String[] jvmArgs,
                                   String className, String... params) throws Exception
  {
    List<String> args = new ArrayList<String>();
    // CollectorStart takes JAR, here a classes folder, then CLASS.
    args.add(new File("target/classes").getAbsolutePath());
    args.add(className);
    for (String p : params) args.add(p);
    // With ownClasses false, target/classes stays off the class path. The CollectorClassLoader,
    // not its parent, then loads the collector and finds its catalogs.
    return run(false, dir, env, setup, jvmArgs, CollectorStart.class.getName(), args.toArray(new String[0]));
  }

  /**
   * Runs mainClass with the test's class path in dir with env added, after the shell commands of
   * setup (mounts, say) have run in the namespace.
   */
  public static StartRun java(File dir, Map<String, String> env, String setup, String[] jvmArgs,
                              String mainClass, String... args) throws Exception
  {
    return run(true, dir, env, setup, jvmArgs, mainClass, args);
  }

  /** Without ownClasses, this module's classes are left to the start to load from their folder. */
  private static StartRun run(boolean ownClasses, File dir, Map<String, String> env, String setup,
                              String[] jvmArgs, String mainClass, String... args) throws Exception
  {
    String own = ownClasses ? null : new File("target/classes").getAbsolutePath();
    StringBuilder cp = new StringBuilder();
    String all = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    for (String entry : all.split(File.pathSeparator))
    {
      if (new File(entry).getAbsolutePath().equals(own)) continue;
      if (cp.length() > 0) cp.append(File.pathSeparator);
      cp.append(entry);
    }
    List<String> cmd = new ArrayList<String>();
    // unshare -m gives the child a private mount namespace, and needs the right to create one.
    cmd.add("unshare");
    cmd.add("-m");
    cmd.add("sh");
    cmd.add("-c");
    // setup and the run are joined with &&, so a failing setup ends the run with setup's exit
    // code. exec makes java's exit code the run's.
    cmd.add((setup == null ? "" : setup + " && ") + "exec \"$@\"");
    // This "sh" becomes $0, so "$@" is exactly the java command line.
    cmd.add("sh");
    cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    for (String a : jvmArgs) cmd.add(a);
    cmd.add("-cp");
    cmd.add(cp.toString());
    cmd.add(mainClass);
    for (String a : args) cmd.add(a);
    ProcessBuilder pb = new ProcessBuilder(cmd);
    if (dir != null) pb.directory(dir);
    if (env != null) pb.environment().putAll(env);
    File outFile = File.createTempFile("start", ".out");
    File errFile = File.createTempFile("start", ".err");
    // Output goes to files rather than pipes, so a child that writes a lot cannot stall on a pipe
    // nobody reads.
    pb.redirectOutput(outFile);
    pb.redirectError(errFile);
    Process p = pb.start();
    // A start that has not ended within the bound is stopped, so a stall fails its test.
    if (!p.waitFor(TIME_BOUND_SECONDS, TimeUnit.SECONDS)) p.destroyForcibly().waitFor();
    String out = new String(Files.readAllBytes(outFile.toPath()), StandardCharsets.UTF_8);
    String err = new String(Files.readAllBytes(errFile.toPath()), StandardCharsets.UTF_8);
    outFile.delete();
    errFile.delete();
    // After a forced stop the exit value is nonzero, so an exit-code assertion fails.
    return new StartRun(p.exitValue(), out, err);
  }

  /** Writes text to a new temporary file (deleted when the JVM ends) and returns its path. */
  public static String file(String text) throws IOException
  {
    File f = File.createTempFile("data", ".txt");
    // The file is removed when the test JVM ends, not when the child does.
    f.deleteOnExit();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f.getPath();
  }
}
