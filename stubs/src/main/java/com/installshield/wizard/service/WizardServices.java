/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.wizard.service;

import com.installshield.wizard.UserInterface;

/** The services of the wizard, the resolving of $P, $W and $L expressions, and its log. */
public interface WizardServices extends UserInterface
{
  Object getService(String name) throws ServiceException;

  String resolveString(String expression);

  void logEvent(Object source, String type, Object message);
}
