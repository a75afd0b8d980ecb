/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.product;

import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanCondition;

/** A condition on a product bean. */
public abstract class ProductBeanCondition extends WizardBeanCondition
{
  public WizardBean getProductBean()
  {
    return getWizardBean();
  }
}
