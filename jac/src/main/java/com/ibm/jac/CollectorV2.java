package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The base of every collector. The host hands it its parameters, then calls executeV2(), which
 * returns one Message per table, or a single error Message. Trace and log lines go to standard
 * error.
 */
public abstract class CollectorV2 implements Collector
{
  /**
   * Each name maps to a Vector of its values, in the order they were added.
   */
  private final Hashtable parameters = new Hashtable();

  public CollectorV2()
  {
  }

  public abstract String[] getCompatibleOS();

  public abstract int getReleaseNumber();

  public abstract String getDescription();

  public abstract Vector getParameters();

  public abstract CollectorTable[] getTables();

  public abstract Message[] executeV2();

  /** Adds one value of a parameter; a name may be given several values. */
  public void addParameterValue(String name, String value)
  {
    Vector values = (Vector) parameters.get(name);
    if (values == null)
    {
      values = new Vector();
      parameters.put(name, values);
    }
    values.add(value);
  }

  /** The values of a parameter, in the order given: a fresh Vector, never null. */
  public Vector getParameterValues(String name)
  {
    Vector values = (Vector) parameters.get(name);
    // A copy, so a caller may change the result without touching the stored values.
    return values == null ? new Vector() : new Vector(values);
  }

  public void entry(Object caller, String method)
  {
    trace("ENTRY", caller, method);
  }

  public void exit(Object caller, String method)
  {
    trace("EXIT", caller, method);
  }

  public void entryExit(Object caller, String method)
  {
    trace("ENTRY/EXIT", caller, method);
  }

  public void stackTrace(Throwable t, Object caller, String method)
  {
    trace("EXCEPTION", caller, method);
    // printStackTrace writes to standard error, right after the trace line.
    t.printStackTrace();
  }

  public void logMessage(String id, String catalog, String defaultText)
  {
    logMessage(id, catalog, defaultText, null);
  }

  public void logMessage(String id, String catalog, String defaultText, Object[] inserts)
  {
    // Formatted with this collector's own loader, so catalogs in its jar are found.
    System.err.println("LOG " + format(id, catalog, defaultText, inserts, getClass().getClassLoader()));
  }

  public Message errorMessage(String id, String catalog, String defaultText, Object[] inserts)
  {
    return errorMessage(format(id, catalog, defaultText, inserts, getClass().getClassLoader()));
  }

  public Message errorMessage(LocalizedException e)
  {
    return errorMessage(e.getId(), e.getCatalog(), e.getDefaultText(), e.getInserts());
  }

  /**
   * The null table name and the error text are what CollectorStart checks to print an error line
   * and exit 1.
   */
  public Message errorMessage(String text)
  {
    Message message = new Message(null);
    message.setErrorText(text);
    return message;
  }

  private void trace(String kind, Object caller, String method)
  {
    // A null caller traces the bare method name.
    String name = caller == null ? "" : caller.getClass().getName() + ".";
    System.err.println(kind + " " + name + method);
  }

  /**
   * The text of message id: from the catalog found through the loader when it holds the id, else
   * the default text; the inserts are MessageFormat arguments. A missing catalog never throws.
   */
  static String format(String id, String catalog, String defaultText, Object[] inserts, ClassLoader loader)
  {
    String text = defaultText == null ? "" : defaultText;
    try
    {
      ResourceBundle bundle = ResourceBundle.getBundle(catalog, Locale.getDefault(), loader);
      if (bundle.containsKey(id)) text = bundle.getString(id);
    }
    catch (RuntimeException e)
    {
      // no such catalog, or not a bundle: the default text stands
    }
    // Without inserts the text never goes through MessageFormat, so its quotes and braces stay
    // literal. With inserts, a single quote acts as a quoting character.
    if (inserts != null)
    {
      try
      {
        text = MessageFormat.format(text, inserts);
      }
      catch (IllegalArgumentException e)
      {
        // a text that is no pattern stays as it is
      }
    }
    // Catalog texts may begin with their own id, so the id is prefixed only when it is missing;
    // "X1 text" never becomes "X1 X1 text". A null id leaves the text bare.
    return id == null || text.startsWith(id) ? text : id + " " + text;
  }

  /** A table that a collector fills: its name and its columns in order. */
  public static class CollectorTable
  {
    private final String name;
    private final Vector columns = new Vector();

    public CollectorTable(String name)
    {
      this.name = name;
    }

    public void addColumn(Column column)
    {
      columns.add(column);
    }

    public Vector getColumns()
    {
      return columns;
    }

    /** A column; of its name, java.sql.Types type, size and constraint the collectors read the name. */
    public static class Column
    {
      private final String name;

      /**
       * sqlType and size are dropped; only the name is kept.
       */
      public Column(String name, int sqlType, int size)
      {
        this.name = name;
      }

      public Column(String name, int sqlType, int size, String constraint)
      {
        this(name, sqlType, size);
      }

      public String getName() { return name; }
    }
  }
}
