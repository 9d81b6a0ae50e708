/*
 * Stores one XML element's name, its character data and an ordered list of attribute name/value
 * pairs, and inherits its child list from ElementContainer. Attributes are found by linear search.
 * Setting an attribute removes the existing pair before appending the new one, so a changed
 * attribute moves to the end of the order. write serializes the element recursively, adding two
 * spaces of indent per level and escaping attribute values and cdata.
 */
package gnu.infoset;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An XML element: its name, its attributes in document order, its character data and its children.
 */
public class Element extends ElementContainer {
  public String name;
  public String cdata = "";

  public Element() {}

  public Element(String name) {
    this.name = name;
  }

  public String attribute(String attribute) {
    for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
      String[] pair = (String[]) e.nextElement();

      if (pair[0].equals(attribute)) {
        return pair[1];
      }
    }
    return null;
  }

  /**
   * A null value removes the attribute.
   */
  public void setAttribute(String attribute, String value) {
    for (int loop = 0; loop < attributes.size(); loop++) {
      if (((String[]) attributes.elementAt(loop))[0].equals(attribute)) {
        attributes.removeElementAt(loop);
        break;
      }
    }
    if (value != null) {
      attributes.addElement(new String[] { attribute, value });
    }
  }

  void write(Writer writer, String indent) throws IOException {
    writer.write(indent + "<" + name);
    for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
      String[] pair = (String[]) e.nextElement();

      writer.write(" " + pair[0] + "=\"" + escape(pair[1]) + "\"");
    }
    // There are three shapes: a self-closing tag with no children and no text; text on one line
    // when there are no children; otherwise the text follows the start tag and each child goes on
    // its own deeper-indented lines.
    if (myElements.isEmpty() && cdata.length() == 0) {
      writer.write("/>\n");
    } else if (myElements.isEmpty()) {
      writer.write(">" + escape(cdata) + "</" + name + ">\n");
    } else {
      writer.write(">" + escape(cdata) + "\n");
      for (Enumeration e = myElements.elements(); e.hasMoreElements();) {
        ((Element) e.nextElement()).write(writer, indent + "  ");
      }
      writer.write(indent + "</" + name + ">\n");
    }
  }

  private Vector attributes = new Vector();

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
               .replace("\"", "&quot;");
  }
}
