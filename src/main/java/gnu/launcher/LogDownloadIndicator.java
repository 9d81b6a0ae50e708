/*
 * Remembers the length announced when a download starts and logs it when the download stops;
 * progress updates are ignored.
 */
package gnu.launcher;

class LogDownloadIndicator implements DownloadIndicator { 
  public LogDownloadIndicator(Instance instance) {
    this.instance = instance;
  }

  public void startDownload(long length) {
    totalBytes = length;
  }

  public void updateDownload(long length) {
  }

  public void stopDownload() { 
    Instance.log("downloaded: " + totalBytes, Instance.LOADER);
  }

  private Instance instance;
  private long totalBytes;
}
