package com.ibm.jac.client;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.File;
import java.util.Vector;

/**
 * Runs one collector: java com.ibm.jac.client.CollectorStart JAR CLASS [NAME=value ...]
 * <p>
 * Loads CLASS from JAR through a CollectorClassLoader, hands it the parameters (a name may repeat),
 * prints its release and description, runs executeV2() and prints each table (name, header row,
 * data rows; cells separated by '|', null as empty) or the error message, which also makes the
 * exit code 1. Log and trace lines go to standard error.
 */
public class CollectorStart
{
  public static void main(String[] args) throws Exception
  {
    // Exit code 2 marks bad usage, kept apart from 1 for a collector error.
    if (args.length < 2)
    {
      System.err.println("usage: CollectorStart JAR CLASS [NAME=value ...]");
      System.exit(2);
    }
    CollectorClassLoader loader =
      new CollectorClassLoader(new File(args[0]), args[1], CollectorStart.class.getClassLoader());
    CollectorV2 collector = (CollectorV2) loader.loadClass(args[1]).getDeclaredConstructor().newInstance();
    for (int i = 2; i < args.length; i++)
    {
      int eq = args[i].indexOf('=');
      // Rejects a missing '=' and an empty name. The value may itself hold '='.
      if (eq < 1) throw new IllegalArgumentException("parameter not NAME=value: " + args[i]);
      collector.addParameterValue(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    System.out.println("Release: " + collector.getReleaseNumber());
    System.out.println(collector.getDescription());
    Message[] messages = collector.executeV2();
    // Any error message makes the exit code 1, while the tables beside it still print. A null
    // result prints nothing and exits 0.
    int rc = 0;
    for (int i = 0; messages != null && i < messages.length; i++)
    {
      if (messages[i].getErrorText() != null)
      {
        System.out.println("Error: " + messages[i].getErrorText());
        rc = 1;
        continue;
      }
      System.out.println("Table: " + messages[i].getTableName());
      Vector rows = messages[i].getDataVector();
      for (int r = 0; r < rows.size(); r++)
      {
        // Row 0, the String[] header, prints through the same loop as the data rows.
        Object[] row = (Object[]) rows.elementAt(r);
        StringBuilder line = new StringBuilder();
        for (int c = 0; c < row.length; c++)
        {
          if (c > 0) line.append('|');
          if (row[c] != null) line.append(row[c]);
        }
        System.out.println(line);
      }
    }
    System.exit(rc);
  }
}
