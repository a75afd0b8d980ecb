package win.utils;

/**
 * Stand-in for the Windows registry access library: one value of a key, as raw bytes.
 */
public class RegistryValue
{
  private final byte[] data;

  RegistryValue(byte[] data)
  {
    this.data = data;
  }

  public byte[] getByteData()
  {
    return data;
  }
}
