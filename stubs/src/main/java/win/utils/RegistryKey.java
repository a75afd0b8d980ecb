package win.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Stand-in for the Windows registry access library. The registry is a plain file in the form of a
 * registry export, named by the system property win.registry: "[HKEY_...\Key]" lines, then
 * "name"=value lines ("text", dword:0000001e, hex:01,02). Key and value names ignore case. Strings
 * come back as they are, DWORDs as "0x" hex, binary values as hex bytes separated by spaces.
 */
public class RegistryKey
{
  private final String path;
  private final Map keys;

  public RegistryKey(String fullPath) throws RegistryException
  {
    this(fullPath, load());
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
      String name = ((Key) it.next()).name;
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
    Key key = (Key) keys.get(path.toUpperCase());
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
    Key key = (Key) keys.get(path.toUpperCase());
    Object[] v = key == null ? null : (Object[]) key.values.get(name.toUpperCase());
    if (v == null) throw new NoSuchValueException(path, name);
    return v;
  }

  /** One key of the file: its name as written and its values, name upper-cased to {name, data}. */
  private static class Key
  {
    final String name;
    final Map values = new LinkedHashMap();

    Key(String name)
    {
      this.name = name;
    }
  }

  private static Map load() throws RegistryException
  {
    String file = System.getProperty("win.registry");
    if (file == null) throw new RegistryException("No registry file is named by win.registry.", null);
    Map keys = new LinkedHashMap();
    try
    {
      BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
      try
      {
        Key key = null;
        String line;
        while ((line = br.readLine()) != null)
        {
          line = line.trim();
          while (line.endsWith("\\") && !line.startsWith("\""))
          {
            String next = br.readLine();
            line = line.substring(0, line.length() - 1) + (next == null ? "" : next.trim());
          }
          if (line.startsWith("[") && line.endsWith("]"))
          {
            String name = line.substring(1, line.length() - 1);
            key = (Key) keys.get(name.toUpperCase());
            if (key == null) keys.put(name.toUpperCase(), key = new Key(name));
          }
          else if (key != null && (line.startsWith("\"") || line.startsWith("@=")))
          {
            int eq = line.startsWith("@=") ? 1 : closingQuote(line, 1) + 1;
            String name = line.startsWith("@=") ? "" : unquote(line.substring(0, eq));
            key.values.put(name.toUpperCase(), new Object[] { name, data(line.substring(eq + 1)) });
          }
        }
      }
      finally
      {
        br.close();
      }
    }
    catch (IOException e)
    {
      throw new RegistryException("The registry file {0} cannot be read.", new Object[] { file });
    }
    return keys;
  }

  private static Object data(String text)
  {
    if (text.startsWith("\"")) return unquote(text);
    if (text.startsWith("dword:")) return new Integer((int) Long.parseLong(text.substring(6).trim(), 16));
    String hex = text.substring(text.indexOf(':') + 1).replaceAll("[\\s,]", "");
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    return bytes;
  }

  private static int closingQuote(String s, int from)
  {
    for (int i = from; i < s.length(); i++)
    {
      if (s.charAt(i) == '\\') i++;
      else if (s.charAt(i) == '"') return i;
    }
    return s.length() - 1;
  }

  private static String unquote(String s)
  {
    StringBuffer sb = new StringBuffer();
    int end = closingQuote(s, 1);
    for (int i = 1; i < end; i++)
    {
      if (s.charAt(i) == '\\') i++;
      sb.append(s.charAt(i));
    }
    return sb.toString();
  }
}
