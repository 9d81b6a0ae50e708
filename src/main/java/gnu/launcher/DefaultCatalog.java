/*
 * Holds catalog values set through its setters and returns them unchanged. Description, icon and
 * license always come back null, whatever kind is asked for. Streams keep the order in which they
 * were added.
 */
package gnu.launcher;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A catalog whose values are set one by one.
 */
public class DefaultCatalog implements Catalog {
  public String getURL() {
    return url;
  }

  public String getTitle() {
    return title;
  }

  public String getVendor() {
    return vendor;
  }

  public String getHomepage() {
    return homepage;
  }

  public String getDescription(String kind) {
    return null;
  }

  public String getMainClass() {
    return mainClass;
  }

  public StreamDescriptor getIcon(String kind) {
    return null;
  }

  public StreamDescriptor getLicense(String kind) {
    return null;
  }

  public Enumeration getStreams() {
    return streams.elements();
  }

  /** The named stream where the catalog has it, else all streams. */
  public Enumeration getStreamsFor(StreamDescriptor stream) {
    // Matching is by name alone and stops at the first hit, so a later stream with the same name
    // is never returned; with streams a and b, asking for b yields only b, while asking for c
    // yields a and b.
    for (Enumeration e = streams.elements(); e.hasMoreElements();) {
      StreamDescriptor available = (StreamDescriptor) e.nextElement();

      if (available.name.equals(stream.name)) {
        Vector one = new Vector();

        one.addElement(available);
        return one.elements();
      }
    }
    return streams.elements();
  }

  public void setURL(String url) {
    this.url = url;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setVendor(String vendor) {
    this.vendor = vendor;
  }

  public void setHomepage(String homepage) {
    this.homepage = homepage;
  }

  public void setMainClass(String mainClass) {
    this.mainClass = mainClass;
  }

  public void addStream(StreamDescriptor stream) {
    streams.addElement(stream);
  }

  private String url;
  private String title;
  private String vendor;
  private String homepage;
  private String mainClass;
  private Vector streams = new Vector();
}
