/*
 * Replaces AWT's file dialog with a JFileChooser, keeping the threading and file handling
 * inherited from AwtFileServices.
 */
package gnu.launcher.swing;

import gnu.launcher.Instance;
import gnu.launcher.awt.AwtFileServices;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * The file services with Swing's file chooser.
 */
public class SwingFileServices extends AwtFileServices {
  public SwingFileServices(Instance instance) {
    super(instance);
  }

  protected File choose(String pathHint, boolean save) {
    JFileChooser chooser = new JFileChooser(pathHint);
    int answer = save ? chooser.showSaveDialog(null) : chooser.showOpenDialog(null);

    // Cancel, close and error all give null, which the inherited code treats as no file chosen.
    return (answer == JFileChooser.APPROVE_OPTION) ? chooser.getSelectedFile() : null;
  }
}
