/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.product.service.product;

import com.installshield.wizard.service.ServiceException;

/** The properties of the product's beans. */
public interface ProductService
{
  Object getProductBeanProperty(String source, String beanId, String property) throws ServiceException;
}
