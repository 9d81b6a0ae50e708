package javax.jnlp;

import java.io.IOException;

/**
 * Lets an application save FileContents to a file the user chooses.
 */
public interface FileSaveService 
{

  /**
   * Pops up a file browser in order to choose a file to save to.
   */
  public boolean saveFileDialog( String pathHint,
				 String [] extensions,
				 FileContents contents )
    throws IOException;
  
};
