/*
 * Tests the resolver collector, which reads /etc/resolv.conf, bind-mounted from a generated file
 * for each run. It prints a table of up to three name servers and the domain, then a table of
 * search domains.
 */
package unix.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.client.StartRun;

import org.junit.Test;

public class ResolvConfV1Test
{
  private static StartRun run(String resolvConf) throws Exception
  {
    // The collector takes no parameters; its only input is the mounted file.
    return StartRun.collector("mount --bind " + StartRun.file(resolvConf) + " /etc/resolv.conf",
                              "unix.any.ResolvConfV1");
  }

  @Test
  public void reportsNameServersAndSearchList() throws Exception
  {
    // The input has comments, blank lines and a host name in place of an address. The host name is
    // skipped with a warning, the first three valid addresses fill the three columns, and the
    // fourth is dropped.
    StartRun r = run("# resolver\n\nnameserver 10.0.0.1\nnameserver dns.example.com\n"
      + "nameserver 10.0.0.2\nnameserver 10.0.0.3\nnameserver 10.0.0.4\nsearch a.example b.example\n");
    assertEquals(r.err, 0, r.exitCode);
    assertTrue(r.out, r.out.endsWith("Table: UNIX_DNS_RESOLV_V1\nNAMESERVER1|NAMESERVER2|NAMESERVER3|DOMAIN\n"
      + "10.0.0.1|10.0.0.2|10.0.0.3|\nTable: UNIX_DNS_DOMAINS_V1\nHOST_NAME\na.example\nb.example\n"));
    assertTrue(r.err, r.err.contains("HCVHC0028W An entry that is not valid was found in the file "
      + "/etc/resolv.conf. The unrecognized entry is: nameserver dns.example.com."));
  }

  @Test
  public void theLastOfDomainAndSearchDecides() throws Exception
  {
    // When domain comes last, it fills the DOMAIN column and the search table has no rows; when
    // search comes last, DOMAIN is empty and the search list is used.
    String domainLast = run("search a.example\ndomain example.org\n").out;
    assertTrue(domainLast, domainLast.endsWith("|||example.org\nTable: UNIX_DNS_DOMAINS_V1\nHOST_NAME\n"));
    String searchLast = run("domain example.org\nsearch a.example\n").out;
    assertTrue(searchLast, searchLast.endsWith("|||\nTable: UNIX_DNS_DOMAINS_V1\nHOST_NAME\na.example\n"));
  }
}
