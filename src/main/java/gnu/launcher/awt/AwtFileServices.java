package gnu.launcher.awt;

import gnu.launcher.Instance;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.FileSaveService;

/**
 * The file services with AWT's file dialog. The dialog runs, and the chosen file is opened or
 * written, in the thread group that created the services, the launcher's own, which the security
 * manager lets through: the user, not the application, chooses the file.
 */
public class AwtFileServices implements FileOpenService, FileSaveService {
  public AwtFileServices(Instance instance) {
  }

  public FileContents openFileDialog(String pathHint, String[] extensions) throws IOException {
    return (FileContents) inLauncher(pathHint, null);
  }

  public boolean saveFileDialog(String pathHint, String[] extensions, FileContents contents)
    throws IOException
  {
    return inLauncher(pathHint, contents.getContents()) != null;
  }

  protected File choose(String pathHint, boolean save) {
    // no owner frame: one would stay displayable after the dialog and keep the launcher alive
    FileDialog dialog = new FileDialog((Frame) null, save ? "Save" : "Open",
                                       save ? FileDialog.SAVE : FileDialog.LOAD);

    dialog.setDirectory(pathHint);
    dialog.setVisible(true);
    dialog.dispose();
    return (dialog.getFile() == null) ? null : new File(dialog.getDirectory(), dialog.getFile());
  }

  private ThreadGroup launcher = Thread.currentThread().getThreadGroup();

  /**
   * Lets the user choose a file, then opens it for reading, or writes data to it when data is
   * given. Null when no file is chosen.
   */
  private Object inLauncher(final String pathHint, final InputStream data) throws IOException {
    final Object[] result = new Object[1];
    Thread thread = new Thread(launcher, new Runnable() {
      public void run() {
        try {
          File file = choose(pathHint, data != null);

          if (file != null && data == null) {
            result[0] = new FileContents(file.getName(), new FileInputStream(file));
          } else if (file != null) {
            try (OutputStream output = new FileOutputStream(file)) {
              data.transferTo(output);
            }
            result[0] = file;
          }
        } catch (IOException E) {
          result[0] = E;
        }
      }
    }, "FileServices");

    thread.start();
    try {
      thread.join();
    } catch (InterruptedException E) {
      throw new IOException(E.toString());
    }
    if (result[0] instanceof IOException) {
      throw (IOException) result[0];
    }
    return result[0];
  }
}
