/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.wizard.service.exitcode;

/** Sets the installer's exit code. */
public interface ExitCodeService
{
  void setExitCode(int code);
}
