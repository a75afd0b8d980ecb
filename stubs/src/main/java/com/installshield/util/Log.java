/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.util;

/** The types of logged events. */
public class Log
{
  public static final String ERROR = "err";
}
