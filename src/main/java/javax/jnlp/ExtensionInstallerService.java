package javax.jnlp;

import java.net.URL;

/**
 * Calls an extension installer makes to report progress and outcome, and to record JRE and native
 * library details.
 */
public interface ExtensionInstallerService	
{

  /*
   * Find the installed JRE for the given location and version.
   */
  public String getInstalledJRE( URL url, String version );

  /**
   * Return the currently installed extension version
   */
  public String getExtensionVersion();

  /**
   * Return the directory where this extension was installed.
   */
  public String getInstallPath();

  /*
   * Return the URL from which this extension was installed.
   */
  public URL getExtensionLocation();

  /*
   * Hide the extension installer status window
   */
  public void hideStatusWindow();

  /*
   * Hide the installer progress window.
   */
  public void hideProgressBar();

  /*
   * Install succeeded.
   */
  public void installSucceeded();

  /*
   * Install failed.
   */
  public void installFailed();

  /*
   * Set the title for the progress window
   */
  public void setHeading(String title);

  /*
   * Set the status for the progress window.
   */
  public void setStatus(String status);

  /**
   * Mark the progress bar of progress.
   */
  public void updateProgress( float progress );


  /*
   * Return the current version.
   */
  public String getCurrentVersion();
  
  /*
   * Tell which JRE version we found.
   */
  public void setJREInfo( String version, String jreLocation );

  /**
   * Read-side counterpart of setJREInfo.
   */
  public String getCurrentJREInfo();

  /**
   * Read-side counterpart is getCurrentNativeLibraryInfo.
   */
  public void setNativeLibraryInfo( String [] libArray );

  public String [] getCurrentNativeLibraryInfo();


};
