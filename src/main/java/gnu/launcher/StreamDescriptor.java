package gnu.launcher;

import java.io.Serializable;

/**
 * The launcher StreamDescriptor class.
 * Used by Loaders and Caches to describe a stream.  <P>
 */
public class StreamDescriptor implements Serializable {
  public StreamDescriptor() {
    this.type = RESOURCE;
    this.codebase = "";
    this.name = null;
    this.version = null;
    this.size = 0;
  }

  public StreamDescriptor(String name) {
    this.type = RESOURCE;
    this.codebase = "";
    this.name = name;
    this.version = null;
    this.size = 0;
  }

  public StreamDescriptor(int type, String codebase, String name, String version) {
    this.type = type;
    this.codebase = codebase;
    this.name = name;
    this.version = version;
    this.size = 0;
  }  

  public int type;
  public String codebase;
  public String name;
  public String version;
  public long size;
  
  /** StreamDescriptor codebase type that identifies a regular resource */
  public static final int RESOURCE = 1;
  /** StreamDescriptor codebase type that identifies a jar resource */
  public static final int JAR = 2;
}
