/*
 * Shows a window for launching: a combo box of the named lists in instance.applicationList, a list
 * of the chosen list's titles, and a URL field with a Launch button. Choosing a list runs
 * showList, which refills the titles and the hrefs vector together. Selecting a title copies the
 * href at the same index into the field. Enter in the field or the button passes the field's text
 * to AwtLauncher.launch.
 */
package gnu.launcher.swing;

import gnu.infoset.Element;
import gnu.launcher.ApplicationList;
import gnu.launcher.Instance;
import gnu.launcher.awt.AwtLauncher;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The launcher window: the application lists of list.xml, and a URL to launch, typed or picked
 * from a list.
 */
public class SwingLauncher extends JFrame implements ActionListener, ListSelectionListener {
  public SwingLauncher(Instance instance) {
    super(instance.frame.getTitle());
    this.instance = instance;
    setIconImage(instance.tulip);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    if (instance.applicationList != null) {
      for (Enumeration e = instance.applicationList.getNames(); e.hasMoreElements();) {
        lists.addItem(e.nextElement());
      }
    }
    // Listeners are attached only after the combo box is filled, so adding items does not call
    // showList; showList runs once explicitly below.
    lists.addActionListener(this);
    applications.addListSelectionListener(this);
    url.addActionListener(this);
    launch.addActionListener(this);
    JPanel bottom = new JPanel(new BorderLayout());

    bottom.add(url, BorderLayout.CENTER);
    bottom.add(launch, BorderLayout.EAST);
    getContentPane().add(lists, BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(applications), BorderLayout.CENTER);
    getContentPane().add(bottom, BorderLayout.SOUTH);
    showList();
    setSize(420, 300);
    setVisible(true);
  }

  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == lists) {
      showList();
    } else {
      // Any other source, whether the URL field on Enter or the Launch button, starts a launch.
      launch();
    }
  }

  public void valueChanged(ListSelectionEvent event) {
    int index = applications.getSelectedIndex();

    // The index is -1 when nothing is selected; the guard keeps elementAt from throwing.
    if (index >= 0) {
      url.setText((String) hrefs.elementAt(index));
    }
  }

  private Instance instance;
  private JComboBox lists = new JComboBox();
  private JList applications = new JList();
  private Vector hrefs = new Vector();
  private JTextField url = new JTextField(30);
  private JButton launch = new JButton("Launch");

  private void showList() {
    Vector titles = new Vector();

    // hrefs is emptied first so its indexes stay aligned with the titles passed to setListData
    // below.
    hrefs.removeAllElements();
    // With no list names the combo box is empty, this is null, and the list is shown empty without
    // touching instance.applicationList.
    if (lists.getSelectedItem() != null) {
      for (Enumeration e = instance.applicationList.getList((String) lists.getSelectedItem())
                             .getApplications(); e.hasMoreElements();) {
        Element application = (Element) e.nextElement();

        titles.addElement(application.attribute(ApplicationList.TITLE));
        hrefs.addElement(application.attribute(ApplicationList.HREF));
      }
    }
    applications.setListData(titles);
  }

  /** The launcher's own thread group, whose reads the security manager lets through. */
  private ThreadGroup launcher = Thread.currentThread().getThreadGroup();

  private void launch() {
    AwtLauncher.launch(instance, url.getText(), launcher, new Runnable() {
      public void run() {
        // The thread that runs the callback is not known here, so showList is queued on the Swing
        // event thread.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            showList();
          }
        });
      }
    });
  }
}
