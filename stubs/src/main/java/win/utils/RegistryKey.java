package win.utils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Stand-in for the Windows registry access library. The registry is a RegistryFile named by the
 * system property win.registry. Key and value names ignore case. Strings come back as they are,
 * DWORDs as "0x" hex, binary values as hex bytes separated by spaces.
 */
public class RegistryKey
{
  private final String path;
  private final Map keys;

  public RegistryKey(String fullPath) throws RegistryException
  {
    this(fullPath, load());
  }

  private static Map load() throws RegistryException
  {
    String file = System.getProperty("win.registry");
    if (file == null) throw new RegistryException("No registry file is named by win.registry.", null);
    try
    {
      return RegistryFile.load(file);
    }
    catch (IOException e)
    {
      throw new RegistryException("The registry file {0} cannot be read.", new Object[] { file });
    }
  }

  private RegistryKey(String fullPath, Map keys) throws NoSuchKeyException
  {
    this.path = fullPath;
    this.keys = keys;
    String prefix = fullPath.toUpperCase() + "\\";
    for (Iterator it = keys.keySet().iterator(); it.hasNext(); )
    {
      String k = (String) it.next();
      if (k.equals(fullPath.toUpperCase()) || k.startsWith(prefix)) return;
    }
    throw new NoSuchKeyException(fullPath);
  }

  public RegistryKey getSubKey(String name) throws RegistryException
  {
    return new RegistryKey(path + "\\" + name, keys);
  }

  /** The names of the sub-keys directly under this key. */
  public Enumeration keyElements() throws RegistryException
  {
    Vector names = new Vector();
    String prefix = path.toUpperCase() + "\\";
    for (Iterator it = keys.values().iterator(); it.hasNext(); )
    {
      String name = ((RegistryFile.Key) it.next()).name;
      if (!name.toUpperCase().startsWith(prefix)) continue;
      String child = name.substring(prefix.length());
      if (child.indexOf('\\') >= 0) child = child.substring(0, child.indexOf('\\'));
      boolean seen = false;
      for (int i = 0; i < names.size(); i++) seen |= ((String) names.get(i)).equalsIgnoreCase(child);
      if (!seen) names.add(child);
    }
    return names.elements();
  }

  /** The names of this key's values. */
  public Enumeration valueElements() throws RegistryException
  {
    Vector names = new Vector();
    RegistryFile.Key key = (RegistryFile.Key) keys.get(path.toUpperCase());
    if (key != null)
    {
      for (Iterator it = key.values.values().iterator(); it.hasNext(); )
        names.add(((Object[]) it.next())[0]);
    }
    return names.elements();
  }

  public String getStringValue(String name) throws RegistryException
  {
    Object data = value(name)[1];
    if (data instanceof String) return (String) data;
    if (data instanceof Integer) return "0x" + Integer.toHexString(((Integer) data).intValue());
    byte[] bytes = (byte[]) data;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; i++)
    {
      if (i > 0) sb.append(' ');
      sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16)).append(Character.forDigit(bytes[i] & 0xf, 16));
    }
    return sb.toString();
  }

  /** The value's raw data: a DWORD as its four bytes, least significant first. */
  public RegistryValue getValue(String name) throws RegistryException
  {
    Object data = value(name)[1];
    if (data instanceof String) return new RegistryValue(((String) data).getBytes());
    if (data instanceof Integer)
    {
      int v = ((Integer) data).intValue();
      return new RegistryValue(new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) });
    }
    return new RegistryValue((byte[]) data);
  }

  private Object[] value(String name) throws NoSuchValueException
  {
    RegistryFile.Key key = (RegistryFile.Key) keys.get(path.toUpperCase());
    Object[] v = key == null ? null : (Object[]) key.values.get(name.toUpperCase());
    if (v == null) throw new NoSuchValueException(path, name);
    return v;
  }
}
