package com.ibm.scm.common;

/**
 * The client's log: a collector's lines go to standard error.
 */
public class Client
{
  public static void log(String text)
  {
    // The CLIENT prefix sets these lines apart from LOG and trace lines.
    System.err.println("CLIENT " + text);
  }
}
