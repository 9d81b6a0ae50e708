/*
 * Caps reads from the wrapped stream at size bytes: left starts at size, each positive read lowers
 * it, and once it reaches zero read returns -1. A negative size never reaches zero and never
 * clamps, so the stream runs to its own end.
 */
package gnu.protocol;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most size bytes of the underlying stream; a size of -1 reads it to its end.
 */
public class TerminatedInputStream extends FilterInputStream {
  public TerminatedInputStream(InputStream input, long size) {
    super(input);
    this.size = size;
    this.left = size;
  }

  public long size() {
    return size;
  }

  public int read() throws IOException {
    byte[] one = new byte[1];

    // The mask gives 0 to 255, so a 0xFF byte is not taken for the end of the stream.
    return (read(one, 0, 1) == -1) ? -1 : (one[0] & 0xff);
  }

  public int read(byte[] data, int offset, int length) throws IOException {
    if (left == 0) {
      return -1;
    }
    if (left > 0 && length > left) {
      length = (int) left;
    }
    int actual = super.read(data, offset, length);

    if (actual > 0 && left > 0) {
      left -= actual;
    }
    return actual;
  }

  private long size;
  private long left;
}
