/*
 * Runs the PwExpiryV1 collector on helper output for password age, the Everyone group name,
 * groups, logon rights and users, and compares the USER_ID table that it prints. makeData writes a
 * full default set of files, and single tests overwrite some of them before running.
 */
package win.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.client.StartRun;
import com.ibm.jac.client.WinRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Privileged accounts whose password never expires, from the account helpers' stand-ins. */
public class PwExpiryV1Test
{
  private WinRun win;

  @Before
  public void makeData() throws Exception
  {
    win = new WinRun();
    // Each user line holds the fields named in its # header. With these rights, denied is refused
    // both logons, expiring has an expiry flag, disabled is disabled, and Guest, IUSR_WEB and
    // replicate are expected to be left out even though they are Administrators.
    win.data("getpwage", "42\n")
      .data("getgroupnameeveryone", "Everyone\n")
      .data("groups", "Group: 100~true~Power Users~544~true~Administrators~513~false~Domain Users~512~false~Domain Admins\n")
      .data("getprivileges", "#SeInteractiveLogonRight\nDOM\\Print Operators\nDOM\\Guests\n#SeDenyInteractiveLogonRight\n"
        + "DOM\\denied\n#SeNetworkLogonRight\nDOM\\netuser\n#SeDenyNetworkLogonRight\nDOM\\denied\n")
      .data("getuserinfo", "# user~disabled~expires~age~global~local\n"
        + "admin1~0~0~30~None~Users,Administrators\n"
        + "dadmin~0~0~30~Domain Admins~Users\n"
        + "printer~0~0~30~None~Print Operators\n"
        + "denied~0~0~30~None~Guests\n"
        + "netuser~0~0~30~None~Users\n"
        + "expiring~0~1~30~None~Administrators\n"
        + "disabled~1~0~30~None~Administrators\n"
        + "Guest~0~0~30~None~Administrators\n"
        + "IUSR_WEB~0~0~30~None~Administrators\n"
        + "replicate~0~0~30~None~Administrators\n"
        + "plain~0~0~30~None~Users\n");
  }

  @After
  public void remove() throws Exception
  {
    win.remove();
  }

  private String run() throws Exception
  {
    StartRun r = win.collector(new String[0], "win.any.PwExpiryV1");
    assertEquals(r.out + r.err, 0, r.exitCode);
    // Cutting at the column header drops the release, description and table-name lines. If the
    // header is missing, indexOf gives -1, substring throws, and the test fails.
    return r.out.substring(r.out.indexOf("USER_ID\n"));
  }

  @Test
  public void reportsPrivilegedAccountsThatNeverExpire() throws Exception
  {
    assertEquals("USER_ID\nadmin1\ndadmin\nprinter\nnetuser\n", run());
  }

  @Test
  public void everyoneAndUnlimitedAgeCount() throws Exception
  {
    // With network logon granted to Everyone and denied only to plain, denied now appears, plain
    // stays out, and expiring is reported once the age is 49710.
    win.data("getpwage", "49710\n").data("getprivileges", "#SeNetworkLogonRight\nBUILTIN\\Everyone\n#SeDenyNetworkLogonRight\nDOM\\plain\n");
    assertEquals("USER_ID\nadmin1\ndadmin\nprinter\ndenied\nnetuser\nexpiring\n", run());
  }

  @Test
  public void aFailingHelperGivesItsMessage() throws Exception
  {
    // Only this test overrides the user-info helper's output, and its failure text is reported
    // without other helpers failing.
    win.data("getuserinfo.error", "domain controller unreachable");
    StartRun r = win.collector(new String[0], "win.any.PwExpiryV1");
    assertTrue(r.out, r.out.endsWith("Error: HCVHC0014E The GetUserInfo executable file returned the following error message: "
      + "domain controller unreachable.\n"));
  }
}
