/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.wizard;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

/** A bean of the wizard: it reaches the services and the run's values through its wizard. */
public class WizardBean
{
  private Wizard wizard;

  public void setWizard(Wizard wizard)
  {
    this.wizard = wizard;
  }

  public Wizard getWizard()
  {
    return wizard;
  }

  public WizardServices getServices()
  {
    return wizard.getServices();
  }

  public Object getService(String name) throws ServiceException
  {
    return getServices().getService(name);
  }

  public String resolveString(String expression)
  {
    return getServices().resolveString(expression);
  }

  public void logEvent(Object source, String type, Object message)
  {
    getServices().logEvent(source, type, message);
  }

  public void build(WizardBuilderSupport support)
  {
  }
}
