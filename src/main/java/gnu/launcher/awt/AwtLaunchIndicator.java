/*
 * An AWT frame with a label and Launch and Cancel buttons; another thread blocks in isApproved
 * until the user answers. The button and window-closing handlers call answer on the event thread.
 * answer records the choice, disables both buttons, closes the frame on refusal and wakes waiters
 * through this object's monitor. Download progress calls are forwarded to whichever download
 * indicator the resource manager returns at the time of each call.
 */
package gnu.launcher.awt;

import gnu.launcher.Instance;
import gnu.launcher.LaunchIndicator;
import gnu.launcher.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows who made the application and asks whether to launch it. Downloads are shown by the
 * resource manager's download indicator.
 */
public class AwtLaunchIndicator extends Frame implements LaunchIndicator, ActionListener {
  public AwtLaunchIndicator(Instance instance, String label, ResourceManager resourceManager) {
    super(label);
    this.resourceManager = resourceManager;
    setIconImage(instance.tulip);
    add(new Label(label, Label.CENTER), BorderLayout.CENTER);
    Panel buttons = new Panel();

    buttons.add(launch);
    buttons.add(cancel);
    launch.addActionListener(this);
    cancel.addActionListener(this);
    add(buttons, BorderLayout.SOUTH);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        answer(false);
      }
    });
    setSize(360, 120);
    setLocationRelativeTo(null);
    setVisible(true);
  }

  public synchronized boolean isApproved() {
    // Loops on the null check so that a spurious wakeup keeps waiting; an interrupt counts as
    // refusal.
    while (approved == null) {
      try {
        wait();
      } catch (InterruptedException E) {
        return false;
      }
    }
    return approved.booleanValue();
  }

  public void close() {
    dispose();
  }

  public void actionPerformed(ActionEvent event) {
    answer(event.getSource() == launch);
  }

  public void startDownload(long length) {
    resourceManager.getDownloadIndicator().startDownload(length);
  }

  public void updateDownload(long length) {
    resourceManager.getDownloadIndicator().updateDownload(length);
  }

  public void stopDownload() {
    resourceManager.getDownloadIndicator().stopDownload();
  }

  private ResourceManager resourceManager;
  private Boolean approved = null;
  private Button launch = new Button("Launch");
  private Button cancel = new Button("Cancel");

  private synchronized void answer(boolean approve) {
    approved = Boolean.valueOf(approve);
    launch.setEnabled(false);
    cancel.setEnabled(false);
    // On approval the frame is not disposed here, so it stays on screen until close() is called.
    if (!approve) {
      dispose();
    }
    notifyAll();
  }
}
