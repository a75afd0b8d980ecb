/* Stand-in for the installer host's services, answering from the run's properties file. */
package stubs.installer;

import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.exitcode.ExitCodeService;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import win.utils.RegistryFile;

/**
 * The four services of the installer host, and its wizard services. From the run's properties:
 * P.name and W.name answer $P(name) and $W(name) (unset: empty), P.bean.property the product bean
 * properties (true and false as Boolean), software.UID a comma list of the installed versions of
 * a software object, registry.file the file where the Windows registry is kept. What the beans show
 * and log is printed; the exit code is recorded.
 */
public class RunServices
  implements WizardServices, ProductService, RegistryService, Win32RegistryService, ExitCodeService
{
  private final Properties props;
  private Integer exitCode;

  public RunServices(Properties props)
  {
    this.props = props;
  }

  public Integer getExitCode()
  {
    return exitCode;
  }

  public Object getService(String name) throws ServiceException
  {
    if (name.equals("productService") || name.equals("registryService")
        || name.equals("win32RegistryService") || name.equals("exitCodeService")) return this;
    throw new ServiceException("No such service: " + name);
  }

  /** Replaces each $P(..), $W(..) and $L(bundle,key,args..), innermost first; null stays null. */
  public String resolveString(String expression)
  {
    String s = expression;
    while (s != null)
    {
      // Only $P, $W and $L are resolved here, unlike the installer's own resolver, which also
      // resolves forms such as $J(..) and $E(..); those stay in the text as written.
      int start = Math.max(s.lastIndexOf("$P("), Math.max(s.lastIndexOf("$W("), s.lastIndexOf("$L(")));
      int end = start < 0 ? -1 : s.indexOf(')', start);
      if (end < 0) return s;
      String inside = s.substring(start + 3, end);
      String value;
      if (s.charAt(start + 1) == 'L')
      {
        String[] parts = inside.split(",", -1);
        Object[] args = new Object[parts.length - 2];
        System.arraycopy(parts, 2, args, 0, args.length);
        value = MessageFormat.format(ResourceBundle.getBundle(parts[0]).getString(parts[1]), args);
      }
      else
      {
        value = props.getProperty(s.charAt(start + 1) + "." + inside, "");
      }
      s = s.substring(0, start) + value + s.substring(end + 1);
    }
    return null;
  }

  public void displayUserMessage(String title, String message, int type)
  {
    // The type is ignored and the message is only printed, whereas the installer shows it to the
    // user as a message of that type.
    System.out.println("MESSAGE " + title + ": " + message);
  }

  public void logEvent(Object source, String type, Object message)
  {
    String name = source == null ? "" : source.getClass().getName();
    System.out.println("EVENT " + type + " " + name + ": " + message);
  }

  public Object getProductBeanProperty(String source, String beanId, String property)
  {
    String value = props.getProperty("P." + beanId + "." + property);
    if ("true".equals(value) || "false".equals(value)) return Boolean.valueOf(value);
    return value;
  }

  public SoftwareObject[] getSoftwareObjects(String uid)
  {
    List objects = new ArrayList();
    String versions = props.getProperty("software." + uid, "").trim();
    String[] each = versions.length() == 0 ? new String[0] : versions.split(",");
    for (int i = 0; i < each.length; i++)
    {
      String[] parts = (each[i].trim() + "...").split("\\.", -1);
      SoftwareVersion v = new SoftwareVersion();
      v.setMajor(parts[0]);
      v.setMinor(parts[1]);
      v.setMaintenance(parts[2]);
      v.setUpdate(parts[3]);
      objects.add(new SoftwareObject(new SoftwareObjectKey(v)));
    }
    return (SoftwareObject[]) objects.toArray(new SoftwareObject[0]);
  }

  public SoftwareObject getNewestSoftwareObject(String uid)
  {
    SoftwareObject[] all = getSoftwareObjects(uid);
    SoftwareObject newest = null;
    for (int i = 0; i < all.length; i++)
    {
      if (newest == null || all[i].getKey().getVersion().compareTo(newest.getKey().getVersion()) > 0)
        newest = all[i];
    }
    return newest;
  }

  public boolean keyExists(int root, String key) throws ServiceException
  {
    return registry().containsKey(path(root, key).toUpperCase());
  }

  public void createKey(int root, String parent, String newKey) throws ServiceException
  {
    Map keys = registry();
    String name = path(root, parent + "\\" + newKey);
    if (!keys.containsKey(name.toUpperCase())) keys.put(name.toUpperCase(), new RegistryFile.Key(name));
    save(keys);
  }

  public void setStringValue(int root, String key, String name, boolean expandable, String value)
    throws ServiceException
  {
    Map keys = registry();
    RegistryFile.Key k = (RegistryFile.Key) keys.get(path(root, key).toUpperCase());
    if (k == null) throw new ServiceException("No such key: " + key);
    // The expandable flag is ignored and the value is always kept as a plain string, whereas the
    // installer writes an expandable string value when the flag is true.
    k.values.put(name.toUpperCase(), new Object[] { name, value });
    save(keys);
  }

  /** Deletes the key with its values and its sub-keys. */
  public void deleteKey(int root, String parent, String key, boolean recursive) throws ServiceException
  {
    Map keys = registry();
    String name = path(root, parent + "\\" + key).toUpperCase();
    if (!keys.containsKey(name)) throw new ServiceException("No such key: " + parent + "\\" + key);
    for (Iterator it = keys.keySet().iterator(); it.hasNext(); )
    {
      String k = (String) it.next();
      if (k.equals(name) || k.startsWith(name + "\\")) it.remove();
    }
    save(keys);
  }

  public void setExitCode(int code)
  {
    exitCode = new Integer(code);
  }

  private static String path(int root, String key) throws ServiceException
  {
    if (root != 4) throw new ServiceException("No such registry root: " + root);
    return "HKEY_LOCAL_MACHINE\\" + key;
  }

  private Map registry() throws ServiceException
  {
    try
    {
      return RegistryFile.load(registryFile());
    }
    catch (IOException e)
    {
      throw new ServiceException(e.toString());
    }
  }

  private void save(Map keys) throws ServiceException
  {
    try
    {
      RegistryFile.save(registryFile(), keys);
    }
    catch (IOException e)
    {
      throw new ServiceException(e.toString());
    }
  }

  private String registryFile() throws ServiceException
  {
    String file = props.getProperty("registry.file");
    if (file == null) throw new ServiceException("The run names no registry.file");
    return file;
  }
}
