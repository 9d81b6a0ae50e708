/*
 * A Swing frame whose progress bar tracks a download. The DownloadIndicator calls may come from
 * another thread, so each change is queued with invokeLater and runs on the event dispatch thread
 * in call order.
 */
package gnu.launcher.swing;

import gnu.launcher.DownloadIndicator;
import gnu.launcher.Instance;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A window with a progress bar, shown while a stream downloads.
 */
public class SwingDownloadIndicator extends JFrame implements DownloadIndicator {
  public SwingDownloadIndicator(Instance instance) {
    super("Downloading " + instance.title);
    setIconImage(instance.tulip);
    bar.setStringPainted(true);
    getContentPane().add(bar);
    setSize(320, 70);
    setLocationRelativeTo(null);
  }

  public void startDownload(final long length) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // An unknown length, zero or less, switches the bar to indeterminate mode instead of
        // measuring against a meaningless maximum.
        bar.setIndeterminate(length <= 0);
        bar.setMaximum((int) length);
        bar.setValue(0);
        setVisible(true);
      }
    });
  }

  public void updateDownload(final long length) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        bar.setValue((int) length);
        bar.setString(length + " bytes");
      }
    });
  }

  public void stopDownload() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        dispose();
      }
    });
  }

  private JProgressBar bar = new JProgressBar();
}
