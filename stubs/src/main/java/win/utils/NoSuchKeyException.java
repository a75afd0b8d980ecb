package win.utils;

/**
 * Stand-in for the Windows registry access library: the key is not in the registry.
 */
public class NoSuchKeyException extends RegistryException
{
  public NoSuchKeyException(String key)
  {
    super("Registry key {0} was not found in the Windows registry.", new Object[] { key });
  }
}
