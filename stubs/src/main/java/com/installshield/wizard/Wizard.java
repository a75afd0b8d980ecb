/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.wizard;

import com.installshield.wizard.service.WizardServices;

/** The running wizard, which holds the services. */
public class Wizard
{
  private final WizardServices services;
  private final ProgressRenderer progressRenderer;

  public Wizard(WizardServices services, ProgressRenderer progressRenderer)
  {
    this.services = services;
    this.progressRenderer = progressRenderer;
  }

  public WizardServices getServices()
  {
    return services;
  }

  ProgressRenderer getProgressRenderer()
  {
    return progressRenderer;
  }
}
