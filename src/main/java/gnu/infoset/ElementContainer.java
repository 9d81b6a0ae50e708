package gnu.infoset;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds child elements in document order and finds them by name, optionally filtered by an
 * attribute value.
 */
public class ElementContainer {
  protected Vector myElements = new Vector();

  public void addElement(Element element) {
    myElements.addElement(element);
  }

  public Element first(String name) {
    return first(name, null, null, false);
  }

  /**
   * A null value asks for an element without the attribute.
   */
  public Element first(String name, String attribute, String value) {
    return first(name, attribute, value, false);
  }

  /**
   * With orMissing set, an element without the attribute also matches.
   */
  public Element first(String name, String attribute, String value, boolean orMissing) {
    Enumeration e = all(name, attribute, value, orMissing);

    return e.hasMoreElements() ? (Element) e.nextElement() : null;
  }

  public Enumeration all(String name) {
    return all(name, null, null, false);
  }

  public Enumeration all(String name, String attribute, String value, boolean orMissing) {
    Vector result = new Vector();

    for (Enumeration e = myElements.elements(); e.hasMoreElements();) {
      Element element = (Element) e.nextElement();

      if (!element.name.equals(name)) {
        continue;
      }
      if (attribute != null) {
        String actual = element.attribute(attribute);

        if (!(actual == null ? (value == null || orMissing) : actual.equals(value))) {
          continue;
        }
      }
      result.addElement(element);
    }
    return result.elements();
  }
}
