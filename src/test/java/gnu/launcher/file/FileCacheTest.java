/*
 * Tests the file cache classes directly, without launching: how FileCacheDirectory assigns
 * partitions, and how FileCacheCatalog stores and matches recorded permissions. origin builds a
 * minimal catalog with a title, a URL and a main class.
 */
package gnu.launcher.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import gnu.launcher.DefaultCatalog;
import gnu.launcher.PermissionDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules under the cache: partitions of the directory, and recorded permissions. */
class FileCacheTest {
  @TempDir Path dir;

  static DefaultCatalog origin(String title) {
    DefaultCatalog catalog = new DefaultCatalog();
    catalog.setTitle(title);
    catalog.setURL("http://127.0.0.1/" + title + ".jnlp");
    catalog.setMainClass("a.Main");
    return catalog;
  }

  @Test
  void partitionsByLocationThenTitle() throws Exception {
    File root = dir.toFile();
    // The first location gets partition 0 and a second title gets 1; each check uses a new
    // FileCacheDirectory, so the assignments are kept in the folder.
    assertEquals(new File(root, "0"),
      new FileCacheDirectory(root).getCatalogForLocation("http://h/a.jnlp", origin("A")).getPath());
    assertEquals(new File(root, "1"),
      new FileCacheDirectory(root).getCatalogForLocation("http://h/b.jnlp", origin("B")).getPath());
    // A new location for title A reuses partition 0, and after that the same location finds 0 with
    // no origin catalog.
    assertEquals(new File(root, "0"),
      new FileCacheDirectory(root).getCatalogForLocation("http://mirror/a.jnlp", origin("A")).getPath());
    assertEquals(new File(root, "0"),
      new FileCacheDirectory(root).getCatalogForLocation("http://mirror/a.jnlp", null).getPath());
    // An unknown location with no origin throws FileNotFoundException.
    assertThrows(FileNotFoundException.class,
      () -> new FileCacheDirectory(root).getCatalogForLocation("http://h/none.jnlp", null));
    String paths = dir.resolve("paths").toString();
    // The same arguments give the same cache path.
    assertEquals(FileCacheDirectory.getCachePath(paths, "a"), FileCacheDirectory.getCachePath(paths, "a"));
  }

  @Test
  void promptAnswersAreRecordedAndAnswerTheNextLaunch() throws Exception {
    File partition = dir.resolve("0").toFile();
    FileCacheCatalog catalog = new FileCacheCatalog(partition, origin("A"));
    String data = dir.resolve("data") + File.separator;
    catalog.setPermission(PermissionDescriptor.FILE_READ, PermissionDescriptor.ALLOW_DIRECTORY, data + "a.txt");
    catalog.setPermission(PermissionDescriptor.FILE_WRITE, PermissionDescriptor.DENY_THIS, data + "a.txt");
    catalog.setPermission(PermissionDescriptor.SOCKET_CONNECT, PermissionDescriptor.ALLOW_THIS, "h:80");
    catalog.setPermission(PermissionDescriptor.COMMAND, PermissionDescriptor.DENY_ALL, "ls");
    // write stores the permissions, and the catalog below reads the partition back with no origin.
    catalog.write();

    FileCacheCatalog next = new FileCacheCatalog(partition, null);
    // allowDirectory on data/a.txt covers data/sub/b.txt but not data2/b.txt, even though that
    // path starts with the same letters.
    assertEquals("allowDirectory", next.getPermission(PermissionDescriptor.FILE_READ, data + "sub/b.txt"));
    assertEquals("", next.getPermission(PermissionDescriptor.FILE_READ, dir.resolve("data2/b.txt").toString()));
    // denyThis and allowThis match only their exact file or host:port.
    assertEquals("denyThis", next.getPermission(PermissionDescriptor.FILE_WRITE, data + "a.txt"));
    assertEquals("", next.getPermission(PermissionDescriptor.FILE_WRITE, data + "b.txt"));
    assertEquals("allowThis", next.getPermission(PermissionDescriptor.SOCKET_CONNECT, "h:80"));
    assertEquals("", next.getPermission(PermissionDescriptor.SOCKET_CONNECT, "h:81"));
    // denyAll covers commands other than the one recorded.
    assertEquals("denyAll", next.getPermission(PermissionDescriptor.COMMAND, "rm"));
    // A type never recorded gives an empty string, even with a null filter.
    assertEquals("", next.getPermission(PermissionDescriptor.PRINT, null));
  }
}
