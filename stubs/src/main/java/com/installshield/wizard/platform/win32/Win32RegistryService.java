/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.ServiceException;

/** The Windows registry as the installer sees it; root 4 is the machine root that holds SYSTEM. */
public interface Win32RegistryService
{
  boolean keyExists(int root, String key) throws ServiceException;

  void createKey(int root, String parent, String newKey) throws ServiceException;

  void setStringValue(int root, String key, String name, boolean expandable, String value) throws ServiceException;

  void deleteKey(int root, String parent, String key, boolean recursive) throws ServiceException;
}
