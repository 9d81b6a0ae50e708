package gnu.launcher;

/**
 * Shows the progress of a download, in bytes.
 */
public interface DownloadIndicator {
  public void startDownload(long length);
  public void updateDownload(long length);
  public void stopDownload();
}
