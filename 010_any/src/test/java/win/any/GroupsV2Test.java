/*
 * Runs the GroupsV2 collector in a child JVM on helper output written to a fresh data folder and
 * checks its two V2 tables or its error line. Each test gets its own folders, which remove deletes
 * afterwards.
 */
package win.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.client.StartRun;
import com.ibm.jac.client.WinRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GroupsV2Test
{
  private WinRun win;

  @Before
  public void makeData() throws Exception
  {
    win = new WinRun();
  }

  @After
  public void remove() throws Exception
  {
    win.remove();
  }

  @Test
  public void reportsGroupsAndTheirMembers() throws Exception
  {
    // The expected rows show 0x221 read as id 545, TRUE as local, the trailing 7 dropped, and the
    // Users members tied to the line's last group with their spaces trimmed.
    win.data("groups", "Group: 544~true~Administrators~0x221~TRUE~Users~7\nUsers: alice~ bob\nGroup: 512~false~Domain Admins\nUsers: carol\n");
    StartRun r = win.collector(new String[0], "win.any.GroupsV2");
    assertEquals(r.err, 0, r.exitCode);
    assertTrue(r.out, r.out.endsWith("Table: WIN_GROUP_V2\nGROUP_ID|IS_LOCAL|GROUP_NAME\n544|1|Administrators\n545|1|Users\n"
      + "512|0|Domain Admins\nTable: WIN_GROUPUSERS_V2\nGROUP_ID|IS_LOCAL|USER_NAME\n545|1|alice\n545|1|bob\n512|0|carol\n"));
  }

  @Test
  public void aFailingHelperGivesItsMessage() throws Exception
  {
    // The error text spans two lines, and the expected message joins them with one space.
    win.data("groups.error", "access denied\nto the domain");
    StartRun r = win.collector(new String[0], "win.any.GroupsV2");
    // Unlike V1, this message spells the helper as Groups, capitalized.
    assertTrue(r.out, r.out.endsWith("Error: HCVHC0014E The Groups executable file returned the following error message: access denied to the domain.\n"));
  }
}
