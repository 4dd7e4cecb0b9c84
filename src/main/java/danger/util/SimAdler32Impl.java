/*
 * Adapts java.util.zip.Adler32 to the Adler32Impl base type by forwarding updates, reset and value
 * reads to one instance made at construction.
 */
package danger.util;

class SimAdler32Impl extends Adler32Impl {
  private java.util.zip.Adler32 mAdler32;

  public void update(int value) {
    mAdler32.update(value);
  }

  public void update(byte[] bytes, int offset, int length) {
    mAdler32.update(bytes, offset, length);
  }

  public void reset() {
    mAdler32.reset();
  }

  public int getValue() {
    // Narrowing the long checksum keeps its low 32 bits, so sums at or above 2^31 come back
    // negative.
    return (int)mAdler32.getValue();
  }

  public SimAdler32Impl() {
    mAdler32 = new java.util.zip.Adler32();
  }
}
