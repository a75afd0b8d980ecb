/*
 * Runs each installer field validator through HostRun and checks the VALID and MESSAGE lines it
 * prints. The input is a properties text built from a caption, an optional value and optional
 * validator data. validate asserts a zero exit code before any caller looks at the output, so a
 * run that crashes fails with its error stream as the message. The user check differs: it
 * bind-mounts a generated password file over /etc/passwd before the validator runs.
 */
package com.ibm.scm.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.client.StartRun;

import org.junit.Test;

public class ValidatorsTest
{
  /**
   * Builds one property line per argument, each ending in a newline. A null value or null data
   * leaves its line out, which differs from passing an empty string, and more is appended
   * unchanged so callers can add extra properties. For example, caption Port, value 1 and data
   * 1,65535 give "field.caption=Port\nfield.value=1\nfield.validatorData=1,65535\n".
   */
  private static String validate(String bean, String caption, String value, String data, String more)
    throws Exception
  {
    StartRun r = HostRun.run(bean, "field.caption=" + caption + "\n" + (value == null ? "" : "field.value=" + value + "\n")
      + (data == null ? "" : "field.validatorData=" + data + "\n") + more);
    assertEquals(r.err, 0, r.exitCode);
    return r.out;
  }

  private static void valid(String out)
  {
    // A run counts as valid only if it prints VALID true and no MESSAGE line at all, so a message
    // printed next to a true verdict still fails.
    assertTrue(out, out.contains("VALID true") && !out.contains("MESSAGE"));
  }

  @Test
  public void emailNeedsAnAtInside() throws Exception
  {
    valid(validate("EmailFieldValidator", "Mail", "admin@example.com", null, ""));
    // Each value lacks either the part before the @, the part after it, or the @ itself.
    String[] bad = { "admin", "@example.com", "admin@" };
    for (String b : bad)
    {
      String out = validate("EmailFieldValidator", "Mail", b, null, "");
      assertTrue(out, out.contains("MESSAGE Invalid data: The value of Mail is not a valid e-mail address"));
      assertTrue(out, out.contains("VALID false"));
    }
    // An empty value gives the required-value message, not the format message.
    assertTrue(validate("EmailFieldValidator", "Mail", "", null, "").contains("MESSAGE Invalid data: A value is required for Mail."));
  }

  @Test
  public void intRangeBoundsAreInclusive() throws Exception
  {
    // Both ends of the range, 1 and 65535, pass; the next values outside them, 0 and 65536, fail.
    valid(validate("IntRangeFieldValidator", "Port", "1", "1,65535", ""));
    valid(validate("IntRangeFieldValidator", "Port", "65535", "1,65535", ""));
    String out = validate("IntRangeFieldValidator", "Port", "65536", "1,65535", "");
    assertTrue(out, out.contains("MESSAGE Invalid data: Specify a whole number between 1 and 65535 for Port.\nVALID false"));
    assertTrue(validate("IntRangeFieldValidator", "Port", "0", "1,65535", "").contains("VALID false"));
    assertTrue(validate("IntRangeFieldValidator", "Port", "abc", "1,65535", "").contains("VALID false"));
    // With no validator data there is no range to check, and even a non-numeric value is reported
    // valid.
    valid(validate("IntRangeFieldValidator", "Port", "abc", null, ""));
    assertTrue(validate("IntRangeFieldValidator", "Port", "", null, "").contains("MESSAGE Invalid data: Specify a value for Port."));
  }

  @Test
  public void notNullChecksTheMinimumLength() throws Exception
  {
    valid(validate("NotNullFieldValidator", "Password", "secret12", "8", ""));
    String out = validate("NotNullFieldValidator", "Password", "secret", "8", "");
    assertTrue(out, out.contains("MESSAGE Invalid data: The value of Password must be at least 8 characters long.\nVALID false"));
    // A null value, so validate leaves out the field.value line altogether.
    assertTrue(validate("NotNullFieldValidator", "Password", null, null, "").contains("A value is required for Password."));
    // Validator data that is not a number does not make the check fail.
    valid(validate("NotNullFieldValidator", "Password", "x", "many", ""));
  }

  @Test
  public void sameValueComparesWithTheResolvedData() throws Exception
  {
    // The W. prefixed property supplies the value that the $W(adminPanel.password) reference in
    // the validator data resolves to.
    String first = "W.adminPanel.password=secret12\n";
    valid(validate("SameValueFieldValidator", "Confirm", "secret12", "$W(adminPanel.password)", first));
    // Differs from the stored password only in letter case, so the comparison is case-sensitive.
    String out = validate("SameValueFieldValidator", "Confirm", "Secret12", "$W(adminPanel.password)", first);
    assertTrue(out, out.contains("MESSAGE Invalid data: The value of Confirm does not match.\nVALID false"));
    // With no such property given, an empty confirmation is still accepted while a non-empty one
    // is rejected.
    valid(validate("SameValueFieldValidator", "Confirm", "", "$W(adminPanel.password)", ""));
    assertTrue(validate("SameValueFieldValidator", "Confirm", "x", "$W(adminPanel.password)", "").contains("VALID false"));
  }

  @Test
  public void userMustBeInPasswd() throws Exception
  {
    // StartRun.file returns the path of a file holding this text, which the mount then places over
    // /etc/passwd for the run.
    String passwd = StartRun.file("root:x:0:0::/root:/bin/sh\ndb2inst1:x:1000:1000::/home/db2inst1:/bin/sh\n");
    String props = "field.caption=Instance owner\nfield.value=db2inst1\n";
    StartRun r = HostRun.runAfter("mount --bind " + passwd + " /etc/passwd", null, "UserExistsValidator", props);
    assertTrue(r.out, r.out.contains("VALID true"));
    // db2inst is a prefix of an existing user name, so this shows that whole names are compared.
    r = HostRun.runAfter("mount --bind " + passwd + " /etc/passwd", null, "UserExistsValidator", props.replace("db2inst1", "db2inst"));
    assertTrue(r.out, r.out.contains("MESSAGE Invalid data: The user db2inst given for Instance owner does not exist.\nVALID false"));
  }
}
