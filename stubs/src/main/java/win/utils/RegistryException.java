package win.utils;

import com.ibm.jac.LocalizedException;

/**
 * Stand-in for the Windows registry access library: a failure reading the registry.
 */
public class RegistryException extends LocalizedException
{
  public RegistryException(String text, Object[] inserts)
  {
    super("HCVHC0054W", "com.ibm.jac.msg.CollectorMessages", text, inserts);
  }
}
