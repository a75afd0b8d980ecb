package unix.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.Arrays;
import java.util.List;

/**
 * Attributes of a file on a UNIX system, as ls shows them.
 */
public class UnixFile
{
  /** File system types whose data lives on another machine. */
  private static final List REMOTE_TYPES = Arrays.asList(new String[] {
    "nfs", "nfs4", "cifs", "smbfs", "smb3", "ncpfs", "afs", "coda", "ceph", "9p", "lustre",
    "davfs", "fuse.sshfs", "fuse.glusterfs" });

  private static final String MOUNT_TABLE = "/proc/self/mounts";

  /**
   * Returns { path, text permissions ("-rw-r--r--"), octal permissions ("0644"), owner, group,
   * size (Long) } of the file, or null when a filter leaves it out. perm, owner and group are comma
   * lists (a permission either octal or as text), null for no filter; a file on a local file
   * system is kept only when local is true, one on a remote file system only when remote is true.
   */
  public static Object[] getAttributesWithSize(File f, String perm, String owner, String group,
                                               boolean local, boolean remote) throws IOException
  {
    Path path = f.toPath();
    // NOFOLLOW_LINKS describes a symbolic link itself, not its target.
    PosixFileAttributes attrs =
      Files.readAttributes(path, PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
    // "unix:mode" carries the type and set-id bits that PosixFileAttributes lacks.
    int mode = ((Integer) Files.getAttribute(path, "unix:mode", LinkOption.NOFOLLOW_LINKS)).intValue();
    String text = textPermissions(mode);
    // Drops the type bits and pads to four digits: mode 0100644 gives "644", then "0644".
    String octal = Integer.toOctalString(mode & 07777);
    while (octal.length() < 4) octal = "0" + octal;
    String ownerName = attrs.owner().getName();
    String groupName = attrs.group().getName();

    // Filters run only after the attributes are read, so an unreadable file throws instead of
    // being left out. The mount table is read only when the other filters pass.
    if (perm != null && !matchesPermission(perm, mode & 07777, text)) return null;
    if (owner != null && !Arrays.asList(owner.split(",")).contains(ownerName)) return null;
    if (group != null && !Arrays.asList(group.split(",")).contains(groupName)) return null;
    if (isRemote(f) ? !remote : !local) return null;

    return new Object[] { f.getPath(), text, octal, ownerName, groupName, new Long(attrs.size()) };
  }

  private static boolean matchesPermission(String perm, int mode, String text)
  {
    String[] wanted = perm.split(",");
    for (int i = 0; i < wanted.length; i++)
    {
      String w = wanted[i].trim();
      try
      {
        if (Integer.parseInt(w, 8) == mode) return true;
      }
      catch (NumberFormatException e)
      {
        // Anything that does not parse as octal is compared as text. The type character may be
        // left out: "rw-r--r--" matches "-rw-r--r--".
        if (w.equals(text) || w.equals(text.substring(1))) return true;
      }
    }
    return false;
  }

  private static String textPermissions(int mode)
  {
    StringBuffer sb = new StringBuffer();
    switch (mode & 0170000)
    {
      case 0040000: sb.append('d'); break;
      case 0120000: sb.append('l'); break;
      case 0020000: sb.append('c'); break;
      case 0060000: sb.append('b'); break;
      case 0010000: sb.append('p'); break;
      case 0140000: sb.append('s'); break;
      default: sb.append('-');
    }
    String rwx = "rwxrwxrwx";
    for (int i = 0; i < 9; i++)
    {
      // 0400 >> i walks the nine bits from owner read down to others execute.
      sb.append((mode & (0400 >> i)) != 0 ? rwx.charAt(i) : '-');
    }
    // Indices 3, 6 and 9 are the execute places. For example, 04755 gives "-rwsr-xr-x" and 01644
    // gives "-rw-r--r-T".
    special(sb, 3, (mode & 04000) != 0, 's');
    special(sb, 6, (mode & 02000) != 0, 's');
    special(sb, 9, (mode & 01000) != 0, 't');
    return sb.toString();
  }

  private static void special(StringBuffer sb, int index, boolean set, char c)
  {
    if (set) sb.setCharAt(index, sb.charAt(index) == 'x' ? c : Character.toUpperCase(c));
  }

  /** Whether the file lies on a network file system, by the mount table's longest matching entry. */
  private static boolean isRemote(File f) throws IOException
  {
    File parent = f.getAbsoluteFile().getParentFile();
    // Only the parent is made canonical, so a link is judged by where it lies, not where it
    // points.
    String where = parent == null ? "/" : new File(parent.getCanonicalFile(), f.getName()).getPath();
    String bestPoint = "";
    boolean bestRemote = false;
    BufferedReader br = new BufferedReader(new FileReader(MOUNT_TABLE));
    try
    {
      String line;
      while ((line = br.readLine()) != null)
      {
        String[] fields = line.split(" ");
        if (fields.length < 3) continue;
        String point = unescape(fields[1]);
        // "/" covers every path, and the added "/" keeps /mnt/a from matching /mnt/ab.
        boolean under = where.equals(point) || point.equals("/")
          || where.startsWith(point.endsWith("/") ? point : point + "/");
        // With ">=", a later entry for an equally long mount point replaces an earlier one.
        if (under && point.length() >= bestPoint.length())
        {
          bestPoint = point;
          String device = unescape(fields[0]);
          // A "//host/share" or "host:/path" device counts as remote whatever its type.
          bestRemote = REMOTE_TYPES.contains(fields[2])
            || device.startsWith("//") || device.matches("[^/]+:/.*");
        }
      }
    }
    finally
    {
      br.close();
    }
    return bestRemote;
  }

  /** The mount table writes a space, tab, newline and backslash as octal escapes. */
  private static String unescape(String s)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '\\' && i + 3 < s.length())
      {
        // Three octal digits follow the backslash: "\040" becomes a space.
        sb.append((char) Integer.parseInt(s.substring(i + 1, i + 4), 8));
        i += 3;
      }
      else sb.append(c);
    }
    return sb.toString();
  }
}
