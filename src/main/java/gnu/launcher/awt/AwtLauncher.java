/*
 * Builds the launcher's AWT window: a Choice of list names from the instance's ApplicationList, a
 * List of the chosen list's titles with a parallel Vector of their hrefs, and a URL field with a
 * Launch button. Choosing a list refills the titles, and choosing a title copies its href into the
 * field. Pressing Enter or Launch hands the field text to the static launch method. That method
 * runs the launch on a new thread in the launcher's thread group and retries on failure while the
 * error dialog answers retry. It then calls back into showList to refresh the titles.
 */
package gnu.launcher.awt;

import gnu.infoset.Element;
import gnu.launcher.ApplicationList;
import gnu.launcher.Instance;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The launcher window: the application lists of list.xml, and a URL to launch, typed or picked
 * from a list.
 */
public class AwtLauncher extends Frame implements ActionListener, ItemListener {
  public AwtLauncher(Instance instance) {
    super(instance.frame.getTitle());
    this.instance = instance;
    setIconImage(instance.tulip);
    // Without an application list the Choice stays empty, so showList finds no selected item and
    // never touches the missing list.
    if (instance.applicationList != null) {
      for (Enumeration e = instance.applicationList.getNames(); e.hasMoreElements();) {
        lists.add((String) e.nextElement());
      }
    }
    lists.addItemListener(this);
    applications.addItemListener(this);
    url.addActionListener(this);
    launch.addActionListener(this);
    Panel bottom = new Panel(new BorderLayout());

    bottom.add(url, BorderLayout.CENTER);
    bottom.add(launch, BorderLayout.EAST);
    add(lists, BorderLayout.NORTH);
    add(applications, BorderLayout.CENTER);
    add(bottom, BorderLayout.SOUTH);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        dispose();
      }
    });
    showList();
    setSize(420, 300);
    setVisible(true);
  }

  public void actionPerformed(ActionEvent event) {
    launch();
  }

  public void itemStateChanged(ItemEvent event) {
    if (event.getSource() == lists) {
      showList();
    } else if (applications.getSelectedIndex() >= 0) {
      // hrefs is filled in the same order as the List items, so the selected index picks the
      // matching URL.
      url.setText((String) hrefs.elementAt(applications.getSelectedIndex()));
    }
  }

  private Instance instance;
  private Choice lists = new Choice();
  private List applications = new List();
  private Vector hrefs = new Vector();
  private TextField url = new TextField(30);
  private Button launch = new Button("Launch");

  private void showList() {
    // Titles and hrefs are cleared and refilled together, which keeps their indexes aligned.
    applications.removeAll();
    hrefs.removeAllElements();
    if (lists.getSelectedItem() != null) {
      for (Enumeration e = instance.applicationList.getList(lists.getSelectedItem())
                             .getApplications(); e.hasMoreElements();) {
        Element application = (Element) e.nextElement();

        applications.add(application.attribute(ApplicationList.TITLE));
        hrefs.addElement(application.attribute(ApplicationList.HREF));
      }
    }
  }

  /** The launcher's own thread group, whose reads the security manager lets through. */
  private ThreadGroup launcher = Thread.currentThread().getThreadGroup();

  private void launch() {
    launch(instance, url.getText(), launcher, new Runnable() {
      public void run() {
        showList();
      }
    });
  }

  /**
   * Launches url from a thread of the group, away from the event thread, which the dialogs of a
   * launch need. A failed launch is tried again while its error dialog answers retry; then done
   * runs.
   */
  public static void launch(final Instance instance, String url, ThreadGroup group,
                            final Runnable done) {
    // The URL goes into a static field of Instance rather than being passed to launch(). It is set
    // before the thread starts, and it is shared across all Instance objects.
    Instance.url = url;
    new Thread(group, "Launch") {
      public void run() {
        // Every Throwable, errors included, goes to instance.error, whose boolean answer decides
        // whether to try again. done runs once the loop ends, after either a success or a declined
        // retry.
        for (boolean retry = true; retry;) {
          try {
            instance.launch();
            retry = false;
          } catch (Throwable E) {
            retry = instance.error(E.getMessage());
          }
        }
        done.run();
      }
    }.start();
  }
}
