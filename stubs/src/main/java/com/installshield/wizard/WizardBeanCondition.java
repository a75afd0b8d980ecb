/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.wizard;

/** A condition on a wizard bean: evaluated true or false. */
public abstract class WizardBeanCondition
{
  private WizardBean bean;
  private int evaluate = 1;

  public void setWizardBean(WizardBean bean)
  {
    this.bean = bean;
  }

  public WizardBean getWizardBean()
  {
    return bean;
  }

  /** 1 when the condition is expected true, else the negation is expected. */
  public int getEvaluate()
  {
    return evaluate;
  }

  public void setEvaluate(int evaluate)
  {
    this.evaluate = evaluate;
  }

  public void setImmutable(boolean immutable)
  {
  }

  public void logEvent(Object source, String type, Object message)
  {
    bean.logEvent(source, type, message);
  }

  public void build(WizardBuilderSupport support)
  {
  }

  public abstract boolean evaluateTrueCondition();

  public abstract String describe();

  public abstract String defaultName();
}
