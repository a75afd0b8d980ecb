/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.wizard;

import java.util.ArrayList;
import java.util.List;

/** What a bean declares when it is built: the services it needs. */
public class WizardBuilderSupport
{
  private final List required = new ArrayList();

  public void putRequiredService(String name)
  {
    required.add(name);
  }

  public List getRequiredServices()
  {
    return required;
  }
}
