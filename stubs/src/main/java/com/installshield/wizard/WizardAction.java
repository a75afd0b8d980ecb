/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.wizard;

/** A bean that does something when the wizard reaches it. */
public abstract class WizardAction extends WizardBean
{
  public abstract void execute(WizardBeanEvent event);
}
