/*
 * Tests that a JNLPCatalog built from a file URI to a JNLP document picks which streams may hold a
 * requested name, and that a document written by running JNLPGenerator through Launch.java is read
 * back with the same title, vendor, homepage, main class and jars. The names helper drains an
 * enumeration into a list of stream names, so results compare in order.
 */
package gnu.launcher.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gnu.launcher.Launch;
import gnu.launcher.StreamDescriptor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JNLPCatalogTest {
  @TempDir Path dir;

  /**
   * Casts each element to StreamDescriptor and keeps enumeration order, so the assertions also
   * check the order of the returned streams.
   */
  static List<String> names(Enumeration streams) {
    List<String> names = new ArrayList<>();
    while (streams.hasMoreElements()) {
      names.add(((StreamDescriptor) streams.nextElement()).name);
    }
    return names;
  }

  @Test
  void streamsForMainClassOtherNamesAndKnownStreams() throws Exception {
    Files.writeString(dir.resolve("a.jnlp"), "<jnlp><information/><resources>"
      + "<jar href=\"eager.jar\" kind=\"eager\"/><jar href=\"plain.jar\"/>"
      + "<jar href=\"lazy.jar\" kind=\"lazy\"/><resource href=\"r.txt\"/></resources>"
      + "<application-desc main-class=\"a.Main\"/></jnlp>");
    JNLPCatalog catalog = new JNLPCatalog(dir.resolve("a.jnlp").toUri().toString());
    // The main class expects the eager jar and the jar with no kind, in document order, without
    // lazy.jar; x.png, named nowhere, expects only plain.jar; r.txt, named by a resource element,
    // expects just that resource.
    assertEquals(List.of("eager.jar", "plain.jar"),
                 names(catalog.getStreamsFor(new StreamDescriptor("a.Main.class"))));
    assertEquals(List.of("plain.jar"), names(catalog.getStreamsFor(new StreamDescriptor("x.png"))));
    assertEquals(List.of("r.txt"), names(catalog.getStreamsFor(new StreamDescriptor("r.txt"))));
  }

  @Test
  void generatorWritesWhatTheCatalogReads() throws Exception {
    // With only -m and no jars or output file, the generator's output is expected to contain its
    // usage text.
    String usage = Launch.java(dir, "", System.getProperty("java.class.path"),
      "gnu.launcher.jnlp.JNLPGenerator", "-m:a.Main");
    assertTrue(usage.contains("Usage: jnlpgen"), usage);
    Launch.java(dir, "", System.getProperty("java.class.path"), "gnu.launcher.jnlp.JNLPGenerator",
      "-m:a.Main", "-t:Title", "-v:Vendor", "-u:http://127.0.0.1/a.jnlp",
      "-h:http://127.0.0.1/", "-f:out.jnlp", "a.jar", "b.jar");
    JNLPCatalog catalog = new JNLPCatalog(dir.resolve("out.jnlp").toUri().toString());
    assertEquals("Title", catalog.getTitle());
    assertEquals("Vendor", catalog.getVendor());
    assertEquals("http://127.0.0.1/", catalog.getHomepage());
    assertEquals("a.Main", catalog.getMainClass());
    assertEquals(List.of("a.jar", "b.jar"), names(catalog.getStreams()));
    // The -u URL is checked in the written text as an href attribute, since the catalog has no
    // getter for it.
    assertTrue(Files.readString(dir.resolve("out.jnlp")).contains("href=\"http://127.0.0.1/a.jnlp\""));
  }
}
