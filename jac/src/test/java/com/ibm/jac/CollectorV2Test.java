/*
 * Checks how CollectorV2 builds message texts from a catalog or a default text, and that parameter
 * values are handed out as copies.
 */
package com.ibm.jac;

import static org.junit.Assert.assertEquals;

import java.util.ListResourceBundle;
import java.util.Vector;

import org.junit.Test;

public class CollectorV2Test
{
  /**
   * A concrete subclass with empty members, needed only to reach the inherited methods.
   */
  public static class Probe extends CollectorV2
  {
    public String[] getCompatibleOS() { return null; }
    public int getReleaseNumber() { return 0; }
    public String getDescription() { return null; }
    public Vector getParameters() { return null; }
    public CollectorTable[] getTables() { return null; }
    public Message[] executeV2() { return null; }
  }

  public static class ProbeMessages extends ListResourceBundle
  {
    protected Object[][] getContents()
    {
      // The text already begins with the id, so format does not add the id a second time.
      return new Object[][] { { "HCVXX0001W", "HCVXX0001W The catalog says {0}." } };
    }
  }

  private static final String CATALOG = ProbeMessages.class.getName();

  @Test
  public void textsComeFromTheCatalogElseFromTheDefault() throws Exception
  {
    Probe p = new Probe();
    Object[] x = { "x" };
    assertEquals("HCVXX0001W The catalog says x.", p.errorMessage("HCVXX0001W", CATALOG, "Default {0}.", x).getErrorText());
    assertEquals("HCVXX0002W Default x.", p.errorMessage("HCVXX0002W", CATALOG, "Default {0}.", x).getErrorText());
    assertEquals("HCVXX0001W Default x.", p.errorMessage("HCVXX0001W", "no.such.Catalog", "Default {0}.", x).getErrorText());
    // Probe is a class but not a ResourceBundle, so getBundle throws. The RuntimeException catch
    // in format then falls back to the default text.
    assertEquals("HCVXX0001W Default x.", p.errorMessage("HCVXX0001W", Probe.class.getName(), "Default {0}.", x).getErrorText());
    // errorMessage rebuilds the text from the exception's id, catalog and inserts, so the y insert
    // appears.
    assertEquals("HCVXX0001W The catalog says y.",
      p.errorMessage(new LocalizedException("HCVXX0001W", CATALOG, "Default {0}.", new Object[] { "y" })).getErrorText());
  }

  @Test
  public void parameterValuesAreFreshCopiesInTheOrderGiven() throws Exception
  {
    Probe p = new Probe();
    p.addParameterValue("FILES", "a");
    p.addParameterValue("FILES", "b");
    // The removal hits only the returned copy, so the next call still gives both values in the
    // order they were added.
    p.getParameterValues("FILES").remove(0);
    assertEquals("[a, b]", p.getParameterValues("FILES").toString());
    // A name that was never added gives an empty Vector, not null.
    assertEquals(0, p.getParameterValues("OTHER").size());
  }
}
