/* Stand-in for the installed product's AdminIDSQL program, which the database configuration runs. */
package com.ibm.jac.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;

/**
 * Reads the administrator's id and password (a line each; the caller keeps standard input open)
 * and prints the SQL script that adds that administrator, with the password as its SHA-256 digest.
 */
public class AdminIDSQL
{
  public static void main(String[] args) throws Exception
  {
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String id = in.readLine();
    String password = in.readLine();
    if (id == null || password == null) throw new IllegalArgumentException("expected the id and the password");
    StringBuffer digest = new StringBuffer();
    byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
    for (int i = 0; i < d.length; i++) digest.append(String.format("%02x", d[i]));
    System.out.println("CONNECT TO SCM;");
    System.out.println("INSERT INTO ADMINISTRATORS (ADMIN_ID, PASSWORD_DIGEST) VALUES ('"
                       + id.replace("'", "''") + "', '" + digest + "');");
    System.out.println("CONNECT RESET;");
  }
}
