/*
 * Builds an in-memory tree of Element objects from a URL by running a SAX parse whose handler
 * keeps a stack of open containers, with the document itself at the bottom. A start tag creates an
 * Element, copies its attributes, attaches it to the container on top of the stack and pushes it.
 * Character data is appended to the top element, and an end tag pops that element and trims its
 * text. The URL is stored before reading, so that write() can later serialize the tree through
 * writeXML: an XML declaration, then each top-level element.
 */
package gnu.infoset;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.util.Enumeration;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An XML document read through the JDK's SAX parser. It remembers the URL it was last read from,
 * even when reading failed, so that write() can save it there. A failed read leaves it empty.
 */
public class Document extends ElementContainer {
  public Document() {}

  public Document(URL url) throws InfosetException, IOException {
    read(url);
  }

  public Document(String url) throws InfosetException, IOException {
    this(new URL(url));
  }

  /**
   * Probes whether a SAX parser can be created; any exception or error, such as a missing parser
   * implementation, yields false instead of propagating.
   */
  public static boolean isCompatibleSAX() {
    try {
      SAXParserFactory.newInstance().newSAXParser();
      return true;
    } catch (Exception|Error E) {
      return false;
    }
  }

  public void reset() {
    myElements.removeAllElements();
  }

  public void read(URL url) throws InfosetException, IOException {
    source = url;
    reset();
    InputStream input = url.openStream();
    // Holds the containers still open; the document sits at the bottom, so top-level elements are
    // added to it.
    final Stack open = new Stack();

    open.push(this);
    try {
      SAXParserFactory.newInstance().newSAXParser().parse(input, new DefaultHandler() {
        public void startElement(String uri, String local, String qName, Attributes attributes) {
          Element element = new Element(qName);

          for (int loop = 0; loop < attributes.getLength(); loop++) {
            element.setAttribute(attributes.getQName(loop), attributes.getValue(loop));
          }
          ((ElementContainer) open.peek()).addElement(element);
          open.push(element);
        }

        public void characters(char[] text, int start, int length) {
          // Text outside any element, when only the document is on the stack, is dropped. SAX may
          // split text into several calls, and text between an element's children lands here too,
          // so the pieces are concatenated.
          if (open.peek() instanceof Element) {
            ((Element) open.peek()).cdata += new String(text, start, length);
          }
        }

        public void endElement(String uri, String local, String qName) {
          Element element = (Element) open.pop();

          // Trimming happens once per element, so only the ends of the joined text lose their
          // whitespace.
          element.cdata = element.cdata.trim();
        }
      });
    } catch (IOException E) {
      // Clearing the partial tree leaves the document empty after a failed parse; IOExceptions
      // pass through unchanged, while parser errors are wrapped as InfosetException.
      reset();
      throw E;
    } catch (Exception E) {
      reset();
      throw new InfosetException(E.getMessage());
    } finally {
      input.close();
    }
  }

  public void readSystemResource(String name) throws InfosetException, IOException {
    URL url = ClassLoader.getSystemResource(name);

    if (url == null) {
      throw new FileNotFoundException(name);
    }
    read(url);
  }

  /**
   * Saves the document to the file it was read from.
   */
  public void write() throws IOException {
    // URL.getFile gives only the path and query part of the source URL, which is used here as a
    // local file name.
    Writer writer = new FileWriter(source.getFile());

    try {
      writeXML(writer);
    } finally {
      writer.close();
    }
  }

  public void writeXML(Writer writer) throws IOException {
    writer.write("<?xml version=\"1.0\"?>\n");
    for (Enumeration e = myElements.elements(); e.hasMoreElements();) {
      ((Element) e.nextElement()).write(writer, "");
    }
  }

  private URL source;
}
