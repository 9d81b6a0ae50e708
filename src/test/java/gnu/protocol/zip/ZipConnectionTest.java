/*
 * Writes a one-entry zip, checks that ZipConnection.url gives a URL for a present entry and null
 * for a missing one, and that ZipEntryInputStream.find reads the entry's byte. After each step,
 * counting this process's /proc/self/fd links to the archive checks that no descriptor is left
 * open.
 */
package gnu.protocol.zip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import gnu.protocol.Protocol;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Entries of a local archive: found, read, and the archive closed again. */
class ZipConnectionTest {
  @TempDir Path dir;

  /** How many of this process's open files are the archive. */
  static long opened(Path archive) throws IOException {
    // Each /proc/self/fd entry is a symbolic link to an open file; a link that cannot be read,
    // such as one closed during the listing, counts as no match.
    try (Stream<Path> files = Files.list(Path.of("/proc/self/fd"))) {
      return files.filter(file -> {
        try {
          return Files.readSymbolicLink(file).equals(archive);
        } catch (IOException e) {
          return false;
        }
      }).count();
    }
  }

  @Test
  void archiveIsClosedOnceTheEntryIsFoundOrRead() throws Exception {
    Protocol.add();
    // The real path is needed because descriptor links resolve symbolic links, and opened compares
    // paths by equality.
    Path archive = dir.toRealPath().resolve("a.zip");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(archive))) {
      out.putNextEntry(new ZipEntry("dir/x.txt"));
      out.write('x');
    }
    assertNotNull(ZipConnection.url(archive.toFile(), "dir/x.txt"));
    assertNull(ZipConnection.url(archive.toFile(), "none"));
    assertEquals(0, opened(archive));
    InputStream entry = ZipEntryInputStream.find(archive.toFile(), "dir/x.txt");
    assertEquals("x", new String(entry.readAllBytes()));
    entry.close();
    assertEquals(0, opened(archive));
  }
}
