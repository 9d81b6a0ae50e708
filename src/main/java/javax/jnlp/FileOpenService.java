package javax.jnlp;

import java.io.IOException;

/**
 * Lets an application read a file the user chooses.
 */
public interface FileOpenService 
{

  /**
   * Pops up a file browser in order to choose a file to open; null when none is chosen.
   */
  public FileContents openFileDialog( String pathHint,
				      String [] extensions )
    throws IOException;
  
};
