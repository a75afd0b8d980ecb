package win.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the Windows registry stand-in: the registry kept as a plain file in the form of a
 * registry export: "[HKEY_...\Key]" lines, each followed by its "name"=value lines ("text",
 * dword:0000001e, hex:01,02).
 */
public class RegistryFile
{
  /** One key of the file: its name as written and its values, name upper-cased to {name, data}. */
  public static class Key
  {
    public final String name;
    public final Map values = new LinkedHashMap();

    public Key(String name)
    {
      this.name = name;
    }
  }

  /** The keys of the file: upper-cased name to Key, in file order; none when there is no file. */
  public static Map load(String file) throws IOException
  {
    Map keys = new LinkedHashMap();
    if (!new File(file).exists()) return keys;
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
    return keys;
  }

  /** Writes the keys back; only string values are ever set, the others keep their bytes in hex. */
  public static void save(String file, Map keys) throws IOException
  {
    StringBuffer sb = new StringBuffer("Windows Registry Editor Version 5.00\n");
    for (Iterator it = keys.values().iterator(); it.hasNext(); )
    {
      Key key = (Key) it.next();
      sb.append("\n[").append(key.name).append("]\n");
      for (Iterator v = key.values.values().iterator(); v.hasNext(); )
      {
        Object[] value = (Object[]) v.next();
        sb.append(value[0].equals("") ? "@" : quote((String) value[0])).append('=');
        if (value[1] instanceof String) sb.append(quote((String) value[1]));
        else if (value[1] instanceof Integer) sb.append("dword:").append(String.format("%08x", value[1]));
        else
        {
          // load keeps only the bytes of a hex(2) or hex(7) value, so it is written back as plain
          // hex, which regedit reads as binary.
          sb.append("hex:");
          byte[] bytes = (byte[]) value[1];
          for (int i = 0; i < bytes.length; i++) sb.append(i > 0 ? "," : "").append(String.format("%02x", bytes[i]));
        }
        sb.append('\n');
      }
    }
    // Written as UTF-8, while regedit writes files with this header as UTF-16; load reads UTF-8
    // too.
    Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
    try
    {
      w.write(sb.toString());
    }
    finally
    {
      w.close();
    }
  }

  private static String quote(String s)
  {
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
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
