package javax.jnlp;

import java.net.URL;

/**
 * Tells an application where it came from and how it runs.
 */
public interface BasicService 
{

  public URL getCodeBase();

  public boolean isOffline();

  public boolean isWebBrowserSupported();

  public boolean showDocument( URL url );

};
