package gnu.launcher;

import gnu.infoset.Document;
import gnu.infoset.Element;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The named lists of applications kept in list.xml, such as "Recent". Each application has a
 * title and the URL it is launched from.
 */
public class ApplicationList {
  public static final String LIST = "list";
  public static final String NAME = "name";
  public static final String APPLICATION = "application";
  public static final String TITLE = "title";
  public static final String HREF = "href";

  public ApplicationList(Document document) {
    this(document, document.first("lists"));
  }

  /** The names of the lists. */
  public Enumeration getNames() {
    Vector names = new Vector();

    for (Enumeration e = element.all(LIST); e.hasMoreElements();) {
      names.addElement(((Element) e.nextElement()).attribute(NAME));
    }
    return names.elements();
  }

  public ApplicationList getList(String name) {
    return new ApplicationList(document, element.first(LIST, NAME, name));
  }

  /** The applications of this list, as elements with a title and an href. */
  public Enumeration getApplications() {
    return element.all(APPLICATION);
  }

  /**
   * Adds the application unless its URL is already listed, and saves the lists where they were
   * read from a file.
   */
  public void addApplication(String title, String url) {
    if (element.first(APPLICATION, HREF, url) == null) {
      Element application = new Element(APPLICATION);

      application.setAttribute(TITLE, title);
      application.setAttribute(HREF, url);
      element.addElement(application);
      try {
        document.write();
      } catch (IOException E) {
        // read from the jar: kept for this run only
      }
    }
  }

  private ApplicationList(Document document, Element element) {
    this.document = document;
    this.element = element;
  }

  private Document document;
  private Element element;
}
