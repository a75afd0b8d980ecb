/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.wizard.service;

/** A service is missing or failed. */
public class ServiceException extends Exception
{
  public ServiceException(String message)
  {
    super(message);
  }
}
