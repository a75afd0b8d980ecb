/* Stand-in for the installer host program: runs beans of the installer in order, as the host would. */
package stubs.installer;

import com.installshield.product.ProductBuilderSupport;
import com.installshield.util.Progress;
import com.installshield.wizard.ProgressRenderer;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizardx.panels.UserInputField;
import com.installshield.wizardx.panels.UserInputFieldValidator;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * java stubs.installer.InstallerHost BEAN_CLASS [BEAN_CLASS ...] RUN.properties
 * <p>
 * Runs the beans in the order given, in this one program, on the same services and run
 * properties, each block headed by BEAN and the bean's class. For each bean: creates the bean,
 * sets its properties from bean.NAME entries, calls build() with a builder support, then execute()
 * for an action, evaluateTrueCondition() for a condition (whose evaluate setting is the entry
 * evaluate) or validate() for a validator (field.caption, field.value, field.validatorData), and
 * prints the outcome: the messages shown, the events logged, the progress, the system properties
 * the bean set. After the last bean it prints the exit code set. The other entries are read by
 * RunServices.
 */
public class InstallerHost
{
  public static void main(String[] args) throws Exception
  {
    if (args.length < 2)
    {
      System.err.println("usage: InstallerHost BEAN_CLASS [BEAN_CLASS ...] RUN.properties");
      System.exit(2);
    }
    Properties props = new Properties();
    FileInputStream in = new FileInputStream(args[args.length - 1]);
    try
    {
      props.load(in);
    }
    finally
    {
      in.close();
    }
    RunServices services = new RunServices(props);
    Wizard wizard = new Wizard(services, new ProgressRenderer()
    {
      public void startProgress()
      {
        System.out.println("PROGRESS started");
      }

      public void updateProgress(Progress p)
      {
        System.out.println("PROGRESS " + p.getPercentComplete() + "% " + p.getStatusDescription()
                           + (p.getStatusDetail() == null ? "" : ": " + p.getStatusDetail()));
      }
    });
    for (int i = 0; i < args.length - 1; i++)
    {
      System.out.println("BEAN " + args[i]);
      run(args[i], props, wizard);
    }
    if (services.getExitCode() != null) System.out.println("EXIT CODE " + services.getExitCode());
  }

  /** Creates, sets up and runs one bean, and prints its outcome. */
  private static void run(String className, Properties props, Wizard wizard) throws Exception
  {
    Map before = new TreeMap(System.getProperties());

    Object bean = Class.forName(className).getDeclaredConstructor().newInstance();
    PropertyDescriptor[] pds = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
    for (int i = 0; i < pds.length; i++)
    {
      String value = props.getProperty("bean." + pds[i].getName());
      if (value != null && pds[i].getWriteMethod() != null) pds[i].getWriteMethod().invoke(bean, value);
    }
    if (bean instanceof WizardBean) ((WizardBean) bean).setWizard(wizard);
    if (bean instanceof WizardBeanCondition)
    {
      WizardBean owner = new WizardBean();
      owner.setWizard(wizard);
      ((WizardBeanCondition) bean).setWizardBean(owner);
      ((WizardBeanCondition) bean).setEvaluate(Integer.parseInt(props.getProperty("evaluate", "1")));
    }
    if (bean instanceof UserInputFieldValidator)
    {
      ((UserInputFieldValidator) bean).setField(new UserInputField(props.getProperty("field.caption"),
        props.getProperty("field.value"), props.getProperty("field.validatorData")));
    }

    ProductBuilderSupport support = new ProductBuilderSupport();
    build(bean, support);
    System.out.println("SERVICES " + support.getRequiredServices());

    if (bean instanceof WizardAction)
    {
      ((WizardAction) bean).execute(new WizardBeanEvent());
      System.out.println("EXECUTED");
    }
    else if (bean instanceof WizardBeanCondition)
    {
      System.out.println("CONDITION " + ((WizardBeanCondition) bean).evaluateTrueCondition());
    }
    else if (bean instanceof UserInputFieldValidator)
    {
      System.out.println("VALID " + ((UserInputFieldValidator) bean).validate());
    }

    for (Iterator it = new TreeMap(System.getProperties()).entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry e = (Map.Entry) it.next();
      if (!e.getValue().equals(before.get(e.getKey()))) System.out.println("PROPERTY " + e.getKey() + "=" + e.getValue());
    }
  }

  /** Calls the bean's build method that takes the most specific builder support. */
  private static void build(Object bean, ProductBuilderSupport support) throws Exception
  {
    Method best = null;
    Method[] methods = bean.getClass().getMethods();
    for (int i = 0; i < methods.length; i++)
    {
      Class[] types = methods[i].getParameterTypes();
      if (!methods[i].getName().equals("build") || types.length != 1 || !types[0].isInstance(support)) continue;
      if (best == null || best.getParameterTypes()[0].isAssignableFrom(types[0])) best = methods[i];
    }
    if (best != null) best.invoke(bean, new Object[] { support });
  }
}
