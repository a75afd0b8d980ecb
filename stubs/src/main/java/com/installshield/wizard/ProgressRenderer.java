/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.wizard;

import com.installshield.util.Progress;

/** Shows an action's progress. */
public interface ProgressRenderer
{
  void startProgress();

  void updateProgress(Progress progress);
}
