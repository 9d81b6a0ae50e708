/*
 * Holds a name and an input stream supplied by the caller, while the no-argument constructor
 * leaves both null.
 */
package javax.jnlp;

import java.io.InputStream;

public class FileContents 
{

  private String name;
  private InputStream contents;

  public FileContents()
  {
    name = null;
    contents = null;
  }

  public FileContents( String name, InputStream is )
  {
    this.name = name;
    contents = is;
  }

  public InputStream getContents()
  {
    return contents;
  }

  public String getName()
  {
    return name;
  }

  
};
