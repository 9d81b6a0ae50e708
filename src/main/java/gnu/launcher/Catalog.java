package gnu.launcher;

import java.util.Enumeration;

/**
 * The launcher Catalog interface.
 * Describes an application: its information and the streams it is made of.  <P>
 */
public interface Catalog {
  public String getURL();
  public String getTitle();
  public String getVendor();
  public String getHomepage();
  public String getDescription(String kind);
  public String getMainClass();
  public StreamDescriptor getIcon(String kind);
  public StreamDescriptor getLicense(String kind);
  /** All streams of the application, as StreamDescriptors. */
  public Enumeration getStreams();
  /** The streams that must be at hand to answer a request for the given stream. */
  public Enumeration getStreamsFor(StreamDescriptor stream);
}
