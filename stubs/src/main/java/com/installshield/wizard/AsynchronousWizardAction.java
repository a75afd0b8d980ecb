/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.wizard;

/** An action that may show its progress. */
public abstract class AsynchronousWizardAction extends WizardAction
{
  public ProgressRenderer getProgressRenderer()
  {
    return getWizard().getProgressRenderer();
  }
}
