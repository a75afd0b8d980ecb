/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.product;

import com.installshield.wizard.WizardBuilderSupport;

/** The builder support of product beans. */
public class ProductBuilderSupport extends WizardBuilderSupport
{
}
