package gnu.launcher;

/**
 * A download indicator shown before an application is launched, which
 * asks the user to approve the launch.
 */
public interface LaunchIndicator 
               extends DownloadIndicator
{
  /**
   * Indicates whether the user has agreed to the name and vendor
   * strings
   */
  public abstract boolean isApproved();
  
  /**
   * Closes the launch indicator once the main class has been loaded
   */
  public abstract void close();
}
