/*
 * Adapts java.util.zip.Inflater to the InflaterImpl base type by forwarding every method to one
 * wrapped inflater made in the constructor. Callers pass compressed bytes to setInput, then call
 * inflate until finished, or until needsInput asks for more data; the totals and remaining counts
 * come straight from the wrapped inflater.
 */
package danger.util;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class SimInflaterImpl extends InflaterImpl {
  Inflater mInflater;

  public void setInput(byte[] input, int offset, int length) {
    mInflater.setInput(input, offset, length);
  }

  public void setInput(byte[] input) {
    mInflater.setInput(input);
  }

  public int getRemaining() {
    return mInflater.getRemaining();
  }

  public boolean needsInput() {
    return mInflater.needsInput();
  }

  public boolean finished() {
    return mInflater.finished();
  }

  public int inflate(byte[] output, int offset, int length) throws DataFormatException {
    return mInflater.inflate(output, offset, length);
  }

  public int inflate(byte[] output) throws DataFormatException {
    return mInflater.inflate(output);
  }

  public int getTotalIn() {
    return mInflater.getTotalIn();
  }

  public int getTotalOut() {
    return mInflater.getTotalOut();
  }

  public void reset() {
    mInflater.reset();
  }

  /**
   * Frees the wrapped inflater's native memory, so this object cannot be used afterwards.
   */
  public void end() {
    mInflater.end();
  }

  /**
   * When nowrap is true, the input must be raw deflate data without the zlib header and checksum.
   */
  public SimInflaterImpl(boolean nowrap) {
    mInflater = new java.util.zip.Inflater(nowrap);
  }

  public SimInflaterImpl() {
    mInflater = new java.util.zip.Inflater();
  }
}
