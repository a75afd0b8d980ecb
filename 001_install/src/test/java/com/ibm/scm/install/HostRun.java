package com.ibm.scm.install;

import com.ibm.jac.client.StartRun;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Test helper: runs one bean with the installer host, the stand-in programs first on PATH. */
class HostRun
{
  static final String STUB_BIN = new File("../stubs/bin").getAbsolutePath();

  /** Runs bean with the run's properties given as text, after setup (shell commands) if any. */
  static StartRun runAfter(String setup, Map<String, String> env, String bean, String props, String... jvmArgs)
    throws Exception
  {
    Map<String, String> all = new HashMap<String, String>();
    all.put("PATH", STUB_BIN + ":" + System.getenv("PATH"));
    if (env != null) all.putAll(env);
    return StartRun.java(null, all, setup, jvmArgs, "stubs.installer.InstallerHost",
                         "com.ibm.scm.install." + bean, StartRun.file(props));
  }

  static StartRun run(String bean, String props, String... jvmArgs) throws Exception
  {
    return runAfter(null, null, bean, props, jvmArgs);
  }
}
