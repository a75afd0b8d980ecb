/* Stand-in for the installed product's keystore bootstrap program, which the server configuration runs. */
package com.ibm.jac.security;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.KeyStore;

/**
 * Reads four lines from standard input: the keystore folder, the certificate system, the master
 * password and the server password; makes master.jks and server.jks (JKS keystores) in the folder,
 * each protected by its password. Input is read line by line: the caller keeps the stream open.
 */
public class JACKeyStoreBootstrap
{
  public static void main(String[] args) throws Exception
  {
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String folder = in.readLine();
    String certificateSystem = in.readLine();
    String master = in.readLine();
    String server = in.readLine();
    if (server == null) throw new IllegalArgumentException("expected folder, certificate system and two passwords");
    File dir = new File(folder);
    dir.mkdirs();
    make(new File(dir, "master.jks"), master);
    make(new File(dir, "server.jks"), server);
    System.out.println("Keystores made in " + folder + " for certificate system " + certificateSystem);
  }

  private static void make(File file, String password) throws Exception
  {
    KeyStore ks = KeyStore.getInstance("JKS");
    ks.load(null, null);
    OutputStream out = new FileOutputStream(file);
    try
    {
      ks.store(out, password.toCharArray());
    }
    finally
    {
      out.close();
    }
  }
}
