/*
 * An AWT frame with a single label that counts the bytes received, followed by the total when it
 * is known.
 */
package gnu.launcher.awt;

import gnu.launcher.DownloadIndicator;
import gnu.launcher.Instance;

import java.awt.Frame;
import java.awt.Label;

/**
 * A window that counts the bytes of a stream while it downloads.
 */
public class AwtDownloadIndicator extends Frame implements DownloadIndicator {
  public AwtDownloadIndicator(Instance instance) {
    super("Downloading " + instance.title);
    setIconImage(instance.tulip);
    add(progress);
    setSize(320, 70);
    setLocationRelativeTo(null);
  }

  public void startDownload(long length) {
    // A length of zero or less means the total is unknown, so the label reads "0 bytes" rather
    // than, for a length of 1024, "0 of 1024 bytes".
    total = (length > 0) ? " of " + length : "";
    updateDownload(0);
    setVisible(true);
  }

  public void updateDownload(long length) {
    progress.setText(length + total + " bytes");
  }

  public void stopDownload() {
    dispose();
  }

  private Label progress = new Label();
  private String total = "";
}
