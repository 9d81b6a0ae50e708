/*
 * Checks gnu.infoset's Document and Element against files in a temporary folder: writing and
 * reading back, attribute filters on first and all, and a failed parse.
 */
package gnu.infoset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentTest {
  @TempDir Path dir;

  @Test
  void missingFileIsWrittenWhereItWasToBeReadAndReadsBackTheSame() throws Exception {
    File file = dir.resolve("doc.xml").toFile();
    Document document = new Document();
    // The read fails, yet write below still goes to this file's location, as the test's name
    // expects.
    assertThrows(FileNotFoundException.class, () -> document.read(file.toURI().toURL()));
    Element root = new Element("root");
    Element child = new Element("child");
    child.setAttribute("a", "x & \"y\"");
    child.setAttribute("gone", "z");
    // A null value removes the attribute, so it reads back as null.
    child.setAttribute("gone", null);
    child.cdata = "1 < 2";
    root.addElement(child);
    document.addElement(root);
    document.write();

    Element read = new Document(file.toURI().toURL()).first("root").first("child");
    assertEquals("x & \"y\"", read.attribute("a"));
    assertNull(read.attribute("gone"));
    assertEquals("1 < 2", read.cdata);
  }

  @Test
  void filtersTellMissingAttributesApart() throws Exception {
    Files.writeString(dir.resolve("d.xml"),
      "<r><e id=\"1\" kind=\"k\"/><e id=\"2\"/><e id=\"3\" kind=\"other\"/></r>");
    Element r = new Document(dir.resolve("d.xml").toUri().toString()).first("r");
    // A null value selects the e without kind, id 2, and not the ones that carry a value.
    assertEquals("2", r.first("e", "kind", null).attribute("id"));
    assertEquals("1", r.first("e", "kind", "k").attribute("id"));
    // For value k the test expects two matches when the last argument is true and one when it is
    // false, and one for null with true.
    assertEquals(2, Collections.list(r.all("e", "kind", "k", true)).size());
    assertEquals(1, Collections.list(r.all("e", "kind", null, true)).size());
    assertEquals(1, Collections.list(r.all("e", "kind", "k", false)).size());
  }

  @Test
  void malformedXmlIsAnInfosetException() throws Exception {
    Files.writeString(dir.resolve("bad.xml"), "<r><unclosed></r>");
    Document document = new Document();
    assertThrows(InfosetException.class, () -> document.read(dir.resolve("bad.xml").toUri().toURL()));
    // The failed read leaves no root behind.
    assertNull(document.first("r"));
  }
}
