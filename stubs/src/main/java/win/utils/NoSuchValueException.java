package win.utils;

/**
 * Stand-in for the Windows registry access library: the key has no value of that name.
 */
public class NoSuchValueException extends RegistryException
{
  public NoSuchValueException(String key, String value)
  {
    super("Registry value {0} does not exist for the key {1} in the Windows registry.",
          new Object[] { value, key });
  }
}
