/*
 * Implements the DES block transform on 8-byte blocks through the SimCipher interface. init
 * expands an 8-byte key into sixteen 48-bit round keys held in subKeys. encipherBlock and
 * decipherBlock run the same pipeline: initial permutation, sixteen Feistel rounds in rotor, a
 * half swap, then the final permutation. Only the order in which the round keys are used differs.
 * Every bit rearrangement goes through the table-driven permuteBits, working on a pair of ints
 * that hold up to 64 bits, most significant bit first.
 */
package danger.crypto;

/**
 * SimDES provides a class which does the actual block-by-block
 * work that must be done in order to perform DES encryption.
 */
class SimDES implements SimCipher {

  /**
   * Both the block length and the required key length, in bytes.
   */
  private static final int BLOCK_SIZE = 8;

  /**
   * Row i holds the round key for round i: 48 bits, with all 32 bits of word 0 and the top 16 bits
   * of word 1. The constructor allocates it zeroed, so every round key stays zero until init runs.
   */
  private int[][] subKeys;

  static {

    // keyPermutation
    PC1 = new byte[] { (byte)56, (byte)48, (byte)40, (byte)32, (byte)24, (byte)16,
                       (byte)8, (byte)0,  (byte)57, (byte)49, (byte)41, (byte)33,
                       (byte)25, (byte)17, (byte)9, (byte)1, (byte)58, (byte)50,
                       (byte)42, (byte)34, (byte)26, (byte)18, (byte)10, (byte)2,
                       (byte)59, (byte)51, (byte)43, (byte)35, (byte)62, (byte)54,
                       (byte)46, (byte)38, (byte)30, (byte)22, (byte)14, (byte)6,
                       (byte)61, (byte)53, (byte)45, (byte)37, (byte)29, (byte)21,
                       (byte)13, (byte)5, (byte)60, (byte)52, (byte)44, (byte)36,
                       (byte)28, (byte)20, (byte)12, (byte)4, (byte)27, (byte)19,
                       (byte)11, (byte)3
                     };

    // The shifts add up to 28, one full turn of a 28-bit half. After round 16 both halves are back
    // in their starting positions.
    KEY_ROTATION = new byte[] {
                              1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1
                            };

    // keyCompression
    PC2 = new byte[] {
                      (byte)13, (byte)16, (byte)10, (byte)23, (byte)0,  (byte)4,
                      (byte)2,  (byte)27, (byte)14, (byte)5,  (byte)20, (byte)9,
                      (byte)22, (byte)18, (byte)11, (byte)3,  (byte)25, (byte)7,
                      (byte)15, (byte)6,  (byte)26, (byte)19, (byte)12, (byte)1,
                      (byte)40, (byte)51, (byte)30, (byte)36, (byte)46, (byte)54,
                      (byte)29, (byte)39, (byte)50, (byte)44, (byte)32, (byte)47,
                      (byte)43, (byte)48, (byte)38, (byte)55, (byte)33, (byte)52,
                      (byte)45, (byte)41, (byte)49, (byte)35, (byte)28, (byte)31
                     };


    // initialPermution (L)
    IP = new byte[] {
                     (byte)57, (byte)49, (byte)41, (byte)33, (byte)25, (byte)17, (byte)9,  (byte)1,
                     (byte)59, (byte)51, (byte)43, (byte)35, (byte)27, (byte)19, (byte)11, (byte)3,
                     (byte)61, (byte)53, (byte)45, (byte)37, (byte)29, (byte)21, (byte)13, (byte)5,
                     (byte)63, (byte)55, (byte)47, (byte)39, (byte)31, (byte)23, (byte)15, (byte)7,
                     (byte)56, (byte)48, (byte)40, (byte)32, (byte)24, (byte)16, (byte)8,  (byte)0,
                     (byte)58, (byte)50, (byte)42, (byte)34, (byte)26, (byte)18, (byte)10, (byte)2,
                     (byte)60, (byte)52, (byte)44, (byte)36, (byte)28, (byte)20, (byte)12, (byte)4,
                     (byte)62, (byte)54, (byte)46, (byte)38, (byte)30, (byte)22, (byte)14, (byte)6
                    };

    // inverseInitialPermution (R)
    FP = new byte[] {
                     (byte)39, (byte)7, (byte)47, (byte)15, (byte)55, (byte)23, (byte)63, (byte)31,
                     (byte)38, (byte)6, (byte)46, (byte)14, (byte)54, (byte)22, (byte)62, (byte)30,
                     (byte)37, (byte)5, (byte)45, (byte)13, (byte)53, (byte)21, (byte)61, (byte)29,
                     (byte)36, (byte)4, (byte)44, (byte)12, (byte)52, (byte)20, (byte)60, (byte)28,
                     (byte)35, (byte)3, (byte)43, (byte)11, (byte)51, (byte)19, (byte)59, (byte)27,
                     (byte)34, (byte)2, (byte)42, (byte)10, (byte)50, (byte)18, (byte)58, (byte)26,
                     (byte)33, (byte)1, (byte)41, (byte)9, (byte)49, (byte)17, (byte)57, (byte)25,
                     (byte)32, (byte)0, (byte)40, (byte)8, (byte)48, (byte)16, (byte)56, (byte)24
                    };

    //Expansion (R)
    EXP = new byte[] {
                      (byte)31, (byte)0, (byte)1, (byte)2, (byte)3, (byte)4,
                      (byte)3, (byte)4, (byte)5, (byte)6, (byte)7, (byte)8,
                      (byte)7, (byte)8, (byte)9, (byte)10, (byte)11, (byte)12,
                      (byte)11, (byte)12, (byte)13, (byte)14, (byte)15, (byte)16,
                      (byte)15, (byte)16, (byte)17, (byte)18, (byte)19, (byte)20,
                      (byte)19, (byte)20, (byte)21, (byte)22, (byte)23, (byte)24,
                      (byte)23, (byte)24, (byte)25, (byte)26, (byte)27, (byte)28,
                      (byte)27, (byte)28, (byte)29, (byte)30, (byte)31, (byte)0
                     };
                     

    // substitutionBoxes (R)
    S_BOX = new byte[][] {
      // S1
      new byte[] { (byte)14, (byte)0, (byte)4, (byte)15, (byte)13, (byte)7, (byte)1, (byte)4, (byte)2, (byte)14, (byte)15, (byte)2, (byte)11, (byte)13, (byte)8, (byte)1, (byte)3, (byte)10, (byte)10, (byte)6, (byte)6, (byte)12, (byte)12, (byte)11, (byte)5, (byte)9, (byte)9, (byte)5, (byte)0, (byte)3, (byte)7, (byte)8, (byte)4, (byte)15, (byte)1, (byte)12, (byte)14, (byte)8, (byte)8, (byte)2, (byte)13, (byte)4, (byte)6, (byte)9, (byte)2, (byte)1, (byte)11, (byte)7,
          (byte)15, (byte)5, (byte)12, (byte)11, (byte)9, (byte)3, (byte)7, (byte)14, (byte)3, (byte)10, (byte)10, (byte)0, (byte)5, (byte)6, (byte)0, (byte)13 },
      // S2
      new byte[] { (byte)15, (byte)3, (byte)1, (byte)13, (byte)8, (byte)4, (byte)14, (byte)7, (byte)6, (byte)15, (byte)11, (byte)2, (byte)3, (byte)8, (byte)4, (byte)14, (byte)9, (byte)12, (byte)7, (byte)0, (byte)2, (byte)1, (byte)13, (byte)10, (byte)12, (byte)6, (byte)0, (byte)9, (byte)5, (byte)11, (byte)10, (byte)5, (byte)0, (byte)13, (byte)14, (byte)8, (byte)7, (byte)10, (byte)11, (byte)1, (byte)10, (byte)3, (byte)4, (byte)15, (byte)13, (byte)4, (byte)1, (byte)2, (byte)5, (byte)11,
          (byte)8, (byte)6, (byte)12, (byte)7, (byte)6, (byte)12, (byte)9, (byte)0, (byte)3, (byte)5, (byte)2, (byte)14, (byte)15, (byte)9 },
      // S3
      new byte[] { (byte)10, (byte)13, (byte)0, (byte)7, (byte)9, (byte)0, (byte)14, (byte)9, (byte)6, (byte)3, (byte)3, (byte)4, (byte)15, (byte)6, (byte)5, (byte)10, (byte)1, (byte)2, (byte)13, (byte)8, (byte)12, (byte)5, (byte)7, (byte)14, (byte)11, (byte)12, (byte)4, (byte)11, (byte)2, (byte)15, (byte)8, (byte)1, (byte)13, (byte)1, (byte)6, (byte)10, (byte)4, (byte)13, (byte)9, (byte)0, (byte)8, (byte)6, (byte)15, (byte)9, (byte)3, (byte)8, (byte)0, (byte)7,
          (byte)11, (byte)4, (byte)1, (byte)15, (byte)2, (byte)14, (byte)12, (byte)3, (byte)5, (byte)11, (byte)10, (byte)5, (byte)14, (byte)2, (byte)7, (byte)12 },
      // S4
      new byte[] { (byte)7, (byte)13, (byte)13, (byte)8, (byte)14, (byte)11, (byte)3, (byte)5, (byte)0, (byte)6, (byte)6, (byte)15, (byte)9, (byte)0, (byte)10, (byte)3, (byte)1, (byte)4, (byte)2, (byte)7, (byte)8, (byte)2, (byte)5, (byte)12, (byte)11, (byte)1, (byte)12, (byte)10, (byte)4, (byte)14, (byte)15, (byte)9, (byte)10, (byte)3, (byte)6, (byte)15, (byte)9, (byte)0, (byte)0, (byte)6, (byte)12, (byte)10, (byte)11, (byte)1, (byte)7, (byte)13, (byte)13, (byte)8,
          (byte)15, (byte)9, (byte)1, (byte)4, (byte)3, (byte)5, (byte)14, (byte)11, (byte)5, (byte)12, (byte)2, (byte)7, (byte)8, (byte)2, (byte)4, (byte)14 },
      // S5
      new byte[] { (byte)2, (byte)14, (byte)12, (byte)11, (byte)4, (byte)2, (byte)1, (byte)12, (byte)7, (byte)4, (byte)10, (byte)7, (byte)11, (byte)13, (byte)6, (byte)1, (byte)8, (byte)5, (byte)5, (byte)0, (byte)3, (byte)15, (byte)15, (byte)10, (byte)13, (byte)3, (byte)0, (byte)9, (byte)14, (byte)8, (byte)9, (byte)6, (byte)4, (byte)11, (byte)2, (byte)8, (byte)1, (byte)12, (byte)11, (byte)7, (byte)10, (byte)1, (byte)13, (byte)14, (byte)7, (byte)2, (byte)8, (byte)13,
          (byte)15, (byte)6, (byte)9, (byte)15, (byte)12, (byte)0, (byte)5, (byte)9, (byte)6, (byte)10, (byte)3, (byte)4, (byte)0, (byte)5, (byte)14, (byte)3 },
      // S6
      new byte[] { (byte)12, (byte)10, (byte)1, (byte)15, (byte)10, (byte)4, (byte)15, (byte)2, (byte)9, (byte)7, (byte)2, (byte)12, (byte)6, (byte)9, (byte)8, (byte)5, (byte)0, (byte)6, (byte)13, (byte)1, (byte)3, (byte)13, (byte)4, (byte)14, (byte)14, (byte)0, (byte)7, (byte)11, (byte)5, (byte)3, (byte)11, (byte)8, (byte)9, (byte)4, (byte)14, (byte)3, (byte)15, (byte)2, (byte)5, (byte)12, (byte)2, (byte)9, (byte)8, (byte)5, (byte)12, (byte)15, (byte)3, (byte)10,
          (byte)7, (byte)11, (byte)0, (byte)14, (byte)4, (byte)1, (byte)10, (byte)7, (byte)1, (byte)6, (byte)13, (byte)0, (byte)11, (byte)8, (byte)6, (byte)13 },
      // S7
      new byte[] { (byte)4, (byte)13, (byte)11, (byte)0, (byte)2, (byte)11, (byte)14, (byte)7, (byte)15, (byte)4, (byte)0, (byte)9, (byte)8, (byte)1, (byte)13, (byte)10, (byte)3, (byte)14, (byte)12, (byte)3, (byte)9, (byte)5, (byte)7, (byte)12, (byte)5, (byte)2, (byte)10, (byte)15, (byte)6, (byte)8, (byte)1, (byte)6, (byte)1, (byte)6, (byte)4, (byte)11, (byte)11, (byte)13, (byte)13, (byte)8, (byte)12, (byte)1, (byte)3, (byte)4, (byte)7, (byte)10, (byte)14, (byte)7,
          (byte)10, (byte)9, (byte)15, (byte)5, (byte)6, (byte)0, (byte)8, (byte)15, (byte)0, (byte)14, (byte)5, (byte)2, (byte)9, (byte)3, (byte)2, (byte)12 },
      // S8
      new byte[] { (byte)13, (byte)1, (byte)2, (byte)15, (byte)8, (byte)13, (byte)4, (byte)8, (byte)6, (byte)10, (byte)15, (byte)3, (byte)11, (byte)7, (byte)1, (byte)4, (byte)10, (byte)12, (byte)9, (byte)5, (byte)3, (byte)6, (byte)14, (byte)11, (byte)5, (byte)0, (byte)0, (byte)14, (byte)12, (byte)9, (byte)7, (byte)2, (byte)7, (byte)2, (byte)11, (byte)1, (byte)4, (byte)14, (byte)1, (byte)7, (byte)9, (byte)4, (byte)12, (byte)10, (byte)14, (byte)8, (byte)2, (byte)13,
          (byte)0, (byte)15, (byte)6, (byte)12, (byte)10, (byte)9, (byte)13, (byte)0, (byte)15, (byte)3, (byte)3, (byte)5, (byte)5, (byte)6, (byte)8, (byte)11 }
                  };

    // rotorPermutation (R)
    P_BOX = new byte[] {
                        (byte)15, (byte)6, (byte)19, (byte)20,
                        (byte)28, (byte)11, (byte)27, (byte)16,
                        (byte)0, (byte)14, (byte)22, (byte)25,
                        (byte)4, (byte)17, (byte)30, (byte)9,
                        (byte)1, (byte)7, (byte)23, (byte)13,
                        (byte)31, (byte)26, (byte)2, (byte)8,
                        (byte)18, (byte)12, (byte)29, (byte)5,
                        (byte)21, (byte)10, (byte)3, (byte)24
                       };

  }

  /**
   * Only allocates the round key table; init must be called before any block is processed.
   */
  public SimDES() {
    subKeys = new int[16][2];
  }

  public int getBlockSize() {
    return BLOCK_SIZE;
  }

  /**
   * Rebuilds all sixteen round keys, overwriting any earlier key. A null key fails at key.length
   * with a NullPointerException. Any length other than 8 throws CipherException before subKeys is
   * touched.
   */
  public void init(byte[] key) throws CipherException {
    if (key.length != BLOCK_SIZE) {
      throw new CipherException("key length must be "+(BLOCK_SIZE*8)+" bits");
    }

    int[] subKey = new int[2];
    subKey[0] = buf2int(key,0);
    subKey[1] = buf2int(key,4);
    // PC1 never lists index 7, 15, 23, 31, 39, 47, 55 or 63, so the lowest bit of each key byte is
    // ignored. The remaining 56 bits land in all of word 0 and the top 24 bits of word 1.
    permuteBits(subKey,PC1);
    // Converts to two right-aligned 28-bit halves, which the rotate-and-mask steps below require.
    unpack56(subKey);
    // subKey is never reset inside the loop, so the rotations accumulate. Round i uses the key
    // rotated by the sum of the first i+1 schedule entries, not by KEY_ROTATION[i] alone.
    for (int i=0;i<16;i++) {
      // rotate left by the scheduled amount for this round
      subKey[0] = subKey[0]<<KEY_ROTATION[i];
      // hi-order bits wrap to low-order
      subKey[0] = subKey[0]|(subKey[0]>>28);
      // keep only the low-order 28 bits
      subKey[0] = subKey[0]&0xfffffff;
      // Example with a shift of 2 and a half of 0xC000000: the shift gives 0x30000000, and >>28
      // yields 3, which is ORed into bits 0 and 1. Masking then leaves 0x0000003, a left rotation
      // within 28 bits. The values stay under 2^30, so the signed shift brings in no sign bits.
      subKey[1] = subKey[1]<<KEY_ROTATION[i];
      // hi-order bits wrap to low-order
      subKey[1] = subKey[1]|(subKey[1]>>28);
      // keep only the low-order 28 bits
      subKey[1] = subKey[1]&0xfffffff;
      // The packing and compression are done on the copy in subKeys[i], because subKey has to stay
      // in the unpacked 28-bit form for the next round's rotation.
      subKeys[i][0] = subKey[0];
      subKeys[i][1] = subKey[1];
      pack56(subKeys[i]);
      // PC2 reads indices 0 to 55 of the packed layout and writes 48 bits, which fills word 0 and
      // the top 16 bits of word 1.
      permuteBits(subKeys[i],PC2);
    }
  }

  /**
   * Reads 8 bytes at src_pos and writes 8 bytes at dst_pos, so both arrays need 8 bytes from those
   * offsets. The whole input is read before any output byte is written, which lets the destination
   * overlap or equal the source.
   */
  public void encipherBlock(byte[] block, int src_pos, byte[] bldst,
                            int dst_pos) {
    int[] com = new int[2];
    com[0] = buf2int(block,src_pos);
    com[1] = buf2int(block,src_pos+4);
    // After IP, com[0] is the left half and com[1] the right half; each rotor call updates both.
    permuteBits(com,IP);
    for (int i=0;i<16;i++) {
      rotor(com,i);
    }
    // Every round ends by swapping the halves. Swapping once more here cancels the swap after
    // round 16 before the final permutation.
    int temp = com[0];
    com[0] = com[1];
    com[1] = temp;
    permuteBits(com,FP);
    int2buf(com[0],bldst,dst_pos);
    int2buf(com[1],bldst,dst_pos+4);
  }

  public void decipherBlock(byte[] block, int src_pos, byte[] bldst,
                            int dst_pos) {
    int[] com = new int[2];
    com[0] = buf2int(block,src_pos);
    com[1] = buf2int(block,src_pos+4);
    permuteBits(com,IP);
    // Running the same rounds with the round keys in reverse order inverts the Feistel network, so
    // decryption needs no separate round function.
    for (int i=15;i>=0;i--) {
      rotor(com,i);
    }
    int temp = com[0];
    com[0] = com[1];
    com[1] = temp;
    permuteBits(com,FP);
    int2buf(com[0],bldst,dst_pos);
    int2buf(com[1],bldst,dst_pos+4);
  }

  /**
   * One Feistel round: the new left half is the old right half, and the new right half is the old
   * left half XORed with f(old right, round key index).
   */
  private final void rotor(int[] com, int index) {
    int[] rot = new int[2];
    int[] xx = new int[8];
    rot[0] = com[1];
    rot[1] = 0;
    // EXP reads only indices 0 to 31, so rot[1] just needs to start at zero. It receives the low
    // 16 of the 48 expanded bits.
    permuteBits(rot,EXP);
    rot[0] = rot[0]^subKeys[index][0];
    rot[1] = rot[1]^subKeys[index][1];

    // Splits the 48 bits into eight 6-bit groups, most significant first. The 0x3f mask removes
    // any sign bits brought in by >> on a negative int.
    xx[0] = ((rot[0]>>26)&0x3f);
    xx[1] = ((rot[0]>>20)&0x3f);
    xx[2] = ((rot[0]>>14)&0x3f);
    xx[3] = ((rot[0]>>8)&0x3f);
    xx[4] = ((rot[0]>>2)&0x3f);
    // Group 5 spans both words: the low 2 bits of rot[0] become its top 2 bits, and the top 4 bits
    // of rot[1] become its low 4.
    xx[5] = ((rot[0]<<4)&0x30)|((rot[1]>>28)&0xf);
    xx[6] = ((rot[1]>>22)&0x3f);
    xx[7] = ((rot[1]>>16)&0x3f);

    for (int i=0;i<8;i++) {
      // Each S-box is indexed directly by the raw 6-bit value (0 to 63) and yields a 4-bit value.
      xx[i] = (int)(S_BOX[i][xx[i]&0x3f]&0xff);
    }

    // The eight 4-bit outputs are packed back into one 32-bit word, S-box 1 in the top nibble.
    rot[0] = (xx[0]<<28)|(xx[1]<<24)|(xx[2]<<20)|(xx[3]<<16)|
             (xx[4]<<12)|(xx[5]<<8)|(xx[6]<<4)|(xx[7]);
    rot[1] = 0;
    permuteBits(rot,P_BOX);
    // rot[0] now holds f(R, K); XORing it with the old left half gives the new right half.
    rot[0] = rot[0]^com[0];
    com[0] = com[1];
    com[1] = rot[0];
    return;
  }

  /**
   * Output bit n, counted from the most significant bit of comp[0], is set to the input bit named
   * by table[n]. Index k denotes word k>>5, bit 31-(k&31). Example: entry 57 reads word 1, mask
   * 1<<6. Output bits beyond table.length come out zero.
   */
  private final static void permuteBits(int[] comp, byte[] table) {
    int ai1=0, ai2=0, ab1=0;
    int byte2=0, bit2=0;
    int[] comp1 = new int[2];

    for (int count=0;count<table.length;count++) {
      // The table holds at most 64 bits, so the word index is only ever 0 or 1.
      byte2 = table[count]>>5;
      bit2 = table[count]&(0x1f);
      ai1 = (1<<(31-bit2));
      ai2 = ai1&comp[byte2];
      if (ai2!=0) {
        ab1 = (1<<(31-(count&(0x1f))));
        comp1[count>>5] |= ab1;
      }
    }

    // Results build in the fresh comp1 and are copied back only at the end, so a table that reads
    // a position already written in this pass still sees the original input.
    for (int count=0;count<comp.length;count++) {
      comp[count] = comp1[count];
    }
    return;
  }

 /**
  * Big-endian read of four bytes. The 0xff masks stop sign extension, so bytes 0x80, 0x00, 0x00,
  * 0x01 give 0x80000001.
  */
 private final static int buf2int(byte[] b,int pos){
        return ((0xff&b[pos])<<24)|
          ((0xff&b[pos+1])<<16)|
          ((0xff&b[pos+2])<<8)|
          ((0xff&b[pos+3]));
    }
    /**
     * Big-endian inverse of buf2int, writing four bytes starting at pos.
     */
    private final static void int2buf(int v,byte[] b,int pos){
      b[pos]=(byte)((v>>24)&0xff);
      b[pos+1]=(byte)((v>>16)&0xff);
      b[pos+2]=(byte)((v>>8)&0xff);
      b[pos+3]=(byte)(v&0xff);
    }

  /**
   * Turns 56 left-aligned bits into two right-aligned 28-bit halves. The low nibble of word 0 plus
   * the top 24 bits of word 1 form the second half, and the top 28 bits of word 0 form the first.
   */
  private final static void unpack56(int[] buf) {
    buf[1] = ((buf[0]<<24)&0xf000000)|((buf[1]>>8)&0xffffff);
    buf[0] = (buf[0]>>4)&0xfffffff;
  }

  /**
   * Inverse of unpack56: the top nibble of the second half fills the low 4 bits of word 0, and its
   * remaining 24 bits move to the top of word 1.
   */
  private final static void pack56(int[] buf) {
    buf[0] = (buf[0]<<4) | ((buf[1]&0xf000000)>>24);
    buf[1] = (buf[1]<<8);
  }

  /**
   * The static block above assigns these tables by simple name, which Java permits even though the
   * declarations come later in the class.
   */
  private static final byte[] PC1; /* Permuted Choice #1 (Key permutation) */
  private static final byte[] KEY_ROTATION; /* Key rotation schedule */
  private static final byte[] PC2; /* Permuted Choice #2 Key compression */
  private static final byte[] IP;   /* Initial permutation (L) */
  private static final byte[] FP;   /* Final permutation (R) */
  private static final byte[] EXP;  /* Expansion permutation (R) */
  private static final byte[][] S_BOX; /* The S-Boxes */
  private static final byte[] P_BOX; /* Permutation p (R) */

}
