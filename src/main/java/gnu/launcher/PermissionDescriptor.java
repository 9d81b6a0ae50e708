/*
 * Describes one permission entry as a type code, an action word and a filter naming what it
 * covers, plus static helpers for those values. toString and toType translate type codes to and
 * from their text names, contains tests whether an action and stored name cover a requested
 * filter, and filterString derives the name to store for a decision. The security manager's
 * isDenied refuses whenever an action starts with "deny".
 */
package gnu.launcher;

import gnu.protocol.FileUtil;

import java.io.Serializable;

/**
 * The launcher PermissionDescriptor class.
 * Describes a single permission entry.  <p>
 *
 * @see gnu.launcher.Instance
 */
public class PermissionDescriptor implements Serializable {
  public PermissionDescriptor() {
    this(0, "", null);
  }

  public PermissionDescriptor(int type, String action, Object filter) {
    this.type = type;		// permission type
    this.action = action;	// what to do
    this.filter = filter;	// name to check for
  }

  public int type;
  public String action;
  public Object filter;

  /**
   * Codes run from 1 to 6; toType answers 0 for an unknown name, and toString gives null for 0 or
   * any other unknown code.
   */
  public static final int COMMAND = 1;
  public static final int FILE_READ = 2;
  public static final int FILE_WRITE = 3;
  public static final int SOCKET_CONNECT = 4;
  public static final int SOCKET_LISTEN = 5;
  public static final int PRINT = 6;

  /**
   * Every deny action begins with "deny", the prefix isDenied tests, so each allow and deny pair
   * differs only there.
   */
  public static final String ALLOW = "allow";
  public static final String DENY = "deny";
  public static final String ALLOW_THIS = "allowThis";
  public static final String DENY_THIS = "denyThis";
  public static final String ALLOW_ALL = "allowAll";
  public static final String DENY_ALL = "denyAll";
  public static final String ALLOW_DIRECTORY = "allowDirectory";
  public static final String DENY_DIRECTORY = "denyDirectory";

  public static final String toString(int type) {
    switch (type) {
      case COMMAND:
	return "command";
      case FILE_READ:
	return "file-read";
      case FILE_WRITE:
	return "file-write";
      case SOCKET_CONNECT:
	return "socket-connect";
      case SOCKET_LISTEN:
	return "socket-listen";
      case PRINT:
	return "print";
    }
    return null;
  }

  public static final int toType(String name) {
    if (name.equals("command")) {
      return COMMAND;
    } else if (name.equals("file-read")) {
      return FILE_READ;
    } else if (name.equals("file-write")) {
      return FILE_WRITE;
    } else if (name.equals("socket-connect")) {
      return SOCKET_CONNECT;
    } else if (name.equals("socket-listen")) {
      return SOCKET_LISTEN;
    } else if (name.equals("print")) {
      return PRINT;
    } else {
      return 0;
    }
  }

  /**
   * COMMAND and PRINT entries cover every filter; unknown types and unknown actions cover none.
   */
  public static boolean contains(int type, String action, String name, Object filter) {
    switch (type) {
      case COMMAND:
        return true;
      case FILE_READ: case FILE_WRITE:
        if (ALLOW_ALL.equals(action) || DENY_ALL.equals(action)) {
	  return true;
	} else if (ALLOW_THIS.equals(action) || DENY_THIS.equals(action)) {
	  return filter.equals(name);
	} else if (ALLOW_DIRECTORY.equals(action) || DENY_DIRECTORY.equals(action)) {
	  // Example: name "/tmp/app" covers filter "/tmp/app/data.txt", the name being the directory
	  // and the filter the path checked.
	  return FileUtil.isInDirectory(name, (String)filter, true);
	}
	return false;
      case SOCKET_CONNECT: case SOCKET_LISTEN:
        if (ALLOW_ALL.equals(action) || DENY_ALL.equals(action)) {
	  return true;
	} else if (ALLOW_THIS.equals(action) || DENY_THIS.equals(action)) {
	  return filter.equals(name);
	}
	return false;
      case PRINT:
        return true;
    }
    return false;
  }

  /**
   * Directory actions record the filter's directory, this-only actions the filter itself;
   * all-actions, COMMAND and PRINT give null.
   */
  public static String filterString(int type, String action, Object filter) {
    switch (type) {
      case FILE_READ: case FILE_WRITE:
        if (ALLOW_DIRECTORY.equals(action) || DENY_DIRECTORY.equals(action)) {
	  return FileUtil.directory((String)filter);
	} else if (ALLOW_THIS.equals(action) || DENY_THIS.equals(action)) {
	  return (String)filter;
	}
      // File types whose action matched neither branch also arrive here and end with null.
      case SOCKET_CONNECT: case SOCKET_LISTEN:
        if (ALLOW_THIS.equals(action) || DENY_THIS.equals(action)) {
	  return (String)filter;
	}
    }

    return null;
  }
}
