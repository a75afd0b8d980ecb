package com.ibm.jac.client;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads one collector from its part's jar (or classes folder), and knows which collector class it
 * was made for. The collector's message catalogs are found through it too.
 */
public class CollectorClassLoader extends URLClassLoader
{
  private final String collectorClassName;

  public CollectorClassLoader(File jar, String collectorClassName, ClassLoader parent)
    throws MalformedURLException
  {
    // URLClassLoader asks the parent first. A collector class that is also on the parent's class
    // path therefore loads from there, not from jar.
    super(new URL[] { jar.toURI().toURL() }, parent);
    this.collectorClassName = collectorClassName;
  }

  public String getCollectorClassName()
  {
    return collectorClassName;
  }
}
