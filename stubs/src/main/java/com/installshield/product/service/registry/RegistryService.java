/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.product.service.registry;

import com.installshield.product.SoftwareObject;
import com.installshield.wizard.service.ServiceException;

/** The installed software objects. */
public interface RegistryService
{
  SoftwareObject[] getSoftwareObjects(String uid) throws ServiceException;

  SoftwareObject getNewestSoftwareObject(String uid);
}
