package gnu.protocol.zip;

import gnu.protocol.TerminatedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * An entry stream that closes its archive when it is closed.
 */
public class TerminatedZipInputStream extends TerminatedInputStream
{
  private ZipFile zip;

  public TerminatedZipInputStream(InputStream input, long size, ZipFile zip)
  {
    super(input, size);
    this.zip = zip;
  }

  public void close() throws IOException
  {
    super.close();
    zip.close();
  }
}
