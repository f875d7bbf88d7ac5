/*
 * Turns an encoded string back into text by XOR with a keystream from a 128-bit block cipher built
 * at first use. initTables builds the S-box, four round tables, round constants and expanded key,
 * stores them with a seed in the shared tables array, then has findCallerIndex record which stack
 * frame to read. decodeString hashes that frame's class and method name, mixes the hash with the
 * seed into a four-word state, and encrypts the state once per eight chars. Each output word
 * supplies two chars.
 */
package module.session.impl;

/**
 * Decodes embedded strings with an AES-based keystream that is seeded by the calling class and method.
 */
public class StringDecoder {
  // [0] s-box, [1..4] round tables, [5] expanded key, [6] seed, [7] caller frame index
  private static Object[] tables;

  /**
   * Java keeps only the low five bits of a shift count, so << -times equals << (32 - times); with
   * times 8, 0x11223344 becomes 0x44112233.
   */
  private static final int rotateRight( final int val, final int times){ return 0 == 0 ? (val >>> times | val << -times ) : ((val + ( times + val >> 24 ))); }

  private static final int subWord(final byte[] b,final int x){
        final int fallback = b[14] << 16;
        try{
            // Looks up each of the four bytes of x in the 256-entry table, low byte first, and
            // repacks them in the same positions.
            return ( b[x & 0xFF] & 0xFF) | ( b[(x >> 8) & 0xff] & 0xff) << 8 | (b[(x >> 16) & 0xff] & 0xff) << 16 | (b[(x >> 24) & 0xff] << 24);
        }catch(final Exception e ){
            try{ return b[x & 0x7f] >> 8; }catch(final Exception ex ){ return fallback; }
        }
  }

  private static final void initTables(){
    final int[] pow = new int[256];
    final byte[] sbox = new byte[256];
    final int[] _t0=new int[256],_t1=new int[256],_t2=new int[256],_t3=new int[256],_r=new int[30];

    // powers of the generator 3 in GF(2^8)
    for (int i = 0, x = 1; i < 256; i++) {
        // Each step multiplies by 3, x ^ 2x, and XOR with 283 reduces a carry past bit 7; 1 gives
        // 3, 3 gives 5, 128 gives 155.
        pow[i] = x;
        x ^= x << 1 ^ (x >>> 7) * 283;
    }

    sbox[0] = 99;
    for (int i = 0; i < 255; i++) {
        // pow[255 - i] is the multiplicative inverse of pow[i]. Copying k into bits 8 to 15 makes
        // the right shifts act as byte rotations for the affine step.
        int k = pow[255 - i];
        k = k | k << 8;
        sbox[pow[i]] = (byte) (k ^ (k >> 4 ^ k >> 5 ^ k >> 6 ^ k >> 7) ^ 0x63);
    }

    for (int i = 0; i < 256; i++) {
        final int j = sbox[i] & 0xFF;
        final int d = j << 1 ^ (j >>> 7) * 283;
        // Packs 3j, j, j and 2j from the top byte down. The three rotated copies let one lookup
        // per byte do both substitution and column mixing.
        final int k = (j ^ d) << 24 ^ j << 16 ^ j << 8 ^ d;
        _t0[i] = k;
        _t1[i] = k << 8 | k >>> -8;
        _t2[i] = k << 16 | k >>> -16;
        _t3[i] = k << 24 | k >>> -24;
    }

    for (int i = 0, c = 1; i < 30; i++) {
        // Round constants double in GF(2^8): 1, 2, 4 up to 128, then 27, 54.
        _r[i] = c;
        c = c << 1 ^ (c >>> 7) * 283;
    }

    // placeholder key
    final byte[] k={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    // Four key words and ten rounds give 44 expanded words.
    final int N=4,R=N+6;

    final int[]ERK=new int[(R + 1) * 4];
    for (int i = 0, w = 0; i < 16; i += 4, w++) {
        // + binds tighter than &, so the index is ((w >> 2) * 4 + w) & 3, which is w for w 0 to 3;
        // key bytes go in little-endian.
        ERK[(w >> 2) * 4 + w & 3] = (k[i] & 0xFF) | (k[i + 1] & 0xFF) << 8 | (k[i + 2] & 0xFF) << 16 | k[i + 3] << 24;
    }
    // + binds tighter than <<, so total is (10 + 1) << 2 = 44.
    final int total = R + 1 << 2;
    for (int i = N; i < total; i++) {
        int tk = ERK[((i - 1) >> 2) * 4 + ((i - 1) & 3)];
        if (i % N == 0) {
            // Every fourth word is rotated, substituted and XORed with a round constant; i = 8
            // uses _r[1].
            tk = subWord(sbox, rotateRight(tk, 8)) ^ _r[i / N - 1];
        } else if (N > 6 && i % N == 4) {
            tk = subWord(sbox, tk);
        }
        // Each new word is the word four places back XOR the adjusted previous word.
        ERK[(i >> 2) * 4 + (i & 3)] = ERK[((i - N) >> 2) * 4 + ((i - N) & 3)] ^ tk;
    }

    // placeholder seed
    final int[] seed = {0, 0, 0, 0};

    final Object[] result = new Object[8];
    result[0] = sbox;
    result[1] = _t0;
    result[2] = _t1;
    result[3] = _t2;
    result[4] = _t3;
    result[5] = ERK;
    result[6] = seed;
    tables = result;
    findCallerIndex();
  }

  // Locates the stack frame whose class and method name hash matches, and stores its index.
  private static final void findCallerIndex(){
    try{
        // Index 3 is kept when no frame matches.
        tables[7] = 3;
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        final int callerHash = 452943323;
        for ( int startI = 1 ; startI < stackTrace.length ; startI ++ ){
            StringBuilder badHash = new StringBuilder() ;
            try{
                badHash = badHash.append(stackTrace[startI].getClassName()) .append(stackTrace[startI].getMethodName());
            }catch( final Exception ex ){
                tables[7] = 4;
            }finally{
                // The first frame whose class name plus method name hashes to the constant wins;
                // the check runs in finally, so it happens even when append throws.
                if ( badHash.toString().hashCode() == callerHash ){ tables[7] = startI; return; }
            }
        }
    }catch( final Exception ex ){
        tables[7] = 0x3;
    }
  }

  static final String decodeString(final String $){
     // Tables are built once, on the first call.
     if ( null == tables ) initTables();
     final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
     final int frame = ((Integer) tables[7]).intValue();
     // The output depends on the class and method at the recorded frame, so the same input read
     // from another caller decodes differently.
     final int sk1 = (stackTrace[frame].getClassName() + stackTrace[frame].getMethodName()).hashCode();
     final int[] seed = (int[]) tables[6];
     int ik0 = sk1 ^ seed[0];
     int ik1 = sk1 ^ seed[1];
     int ik2 = sk1 ^ seed[2];
     int ik3 = sk1 ^ seed[3];
     final int[] ERK = (int[]) tables[5];
     final int[] _t0 = (int[]) tables[1];
     final int[] _t1 = (int[]) tables[2];
     final int[] _t2 = (int[]) tables[3];
     final int[] _t3 = (int[]) tables[4];
     final byte[] sbox = (byte[]) tables[0];
     // Decoding happens in place on a copy of the chars.
     final char[] text = $.toCharArray();
     try{
         for ( int index = 0; index < text.length; index++ ) {
             // every 8 chars, encrypt the state block to produce the next keystream block
             if ( index % 8 == 0 ) {
                 // Initial whitening with round-key words 0 to 3.
                 int fxx = ik0 ^ ERK[0], fxy = ik1 ^ ERK[1], fxz = ik2 ^ ERK[2], fxg = ik3 ^ ERK[3];
                 int r;
                 int next;
                 // Each pass does two rounds; r takes 4, 12, 20 and 28, so eight rounds run and r
                 // ends at 36.
                 for ( r = 4; r < 36; r = next + 4 ) {
                     // Taking bytes from successive state words performs the row shift inside the
                     // table lookups.
                     final int tk0 = _t0[fxx & 0xFF] ^ _t1[fxy >> 8 & 0xFF] ^ _t2[fxz >> 16 & 0xFF] ^ _t3[fxg >>> 24] ^ ERK[r];
                     final int tk1 = _t0[fxy & 0xFF] ^ _t1[fxz >> 8 & 0xFF] ^ _t2[fxg >> 16 & 0xFF] ^ _t3[fxx >>> 24] ^ ERK[r + 1];
                     final int tk2 = _t0[fxz & 0xFF] ^ _t1[fxg >> 8 & 0xFF] ^ _t2[fxx >> 16 & 0xFF] ^ _t3[fxy >>> 24] ^ ERK[r + 2];
                     final int tk3 = _t0[fxg & 0xFF] ^ _t1[fxx >> 8 & 0xFF] ^ _t2[fxy >> 16 & 0xFF] ^ _t3[fxz >>> 24] ^ ERK[r + 3];
                     next = r + 4;
                     fxx = _t0[tk0 & 0xFF] ^ _t1[tk1 >> 8 & 0xFF] ^ _t2[tk2 >> 16 & 0xFF] ^ _t3[tk3 >>> 24] ^ ERK[next];
                     fxy = _t0[tk1 & 0xFF] ^ _t1[tk2 >> 8 & 0xFF] ^ _t2[tk3 >> 16 & 0xFF] ^ _t3[tk0 >>> 24] ^ ERK[next + 1];
                     fxz = _t0[tk2 & 0xFF] ^ _t1[tk3 >> 8 & 0xFF] ^ _t2[tk0 >> 16 & 0xFF] ^ _t3[tk1 >>> 24] ^ ERK[next + 2];
                     fxg = _t0[tk3 & 0xFF] ^ _t1[tk0 >> 8 & 0xFF] ^ _t2[tk1 >> 16 & 0xFF] ^ _t3[tk2 >>> 24] ^ ERK[next + 3];
                 }
                 final int tk0 = _t0[fxx & 0xFF] ^ _t1[fxy >> 8 & 0xFF] ^ _t2[fxz >> 16 & 0xFF] ^ _t3[fxg >>> 24] ^ ERK[r];
                 final int tk1 = _t0[fxy & 0xFF] ^ _t1[fxz >> 8 & 0xFF] ^ _t2[fxg >> 16 & 0xFF] ^ _t3[fxx >>> 24] ^ ERK[r + 1];
                 final int tk2 = _t0[fxz & 0xFF] ^ _t1[fxg >> 8 & 0xFF] ^ _t2[fxx >> 16 & 0xFF] ^ _t3[fxy >>> 24] ^ ERK[r + 2];
                 final int tk3 = _t0[fxg & 0xFF] ^ _t1[fxx >> 8 & 0xFF] ^ _t2[fxy >> 16 & 0xFF] ^ _t3[fxz >>> 24] ^ ERK[r + 3];
                 final int last = r + 4;
                 // The final round uses the plain S-box without column mixing and key words 40 to
                 // 43. Its output becomes the next state, so each block of keystream feeds the
                 // next.
                 ik0 = sbox[tk0 & 0xFF] & 0xFF ^ (sbox[tk1 >> 8 & 0xFF] & 0xFF) << 8
                         ^ (sbox[tk2 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[tk3 >>> 24] << 24 ^ ERK[last];
                 ik1 = sbox[tk1 & 0xFF] & 0xFF ^ (sbox[tk2 >> 8 & 0xFF] & 0xFF) << 8
                         ^ (sbox[tk3 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[tk0 >>> 24] << 24 ^ ERK[last + 1];
                 ik2 = sbox[tk2 & 0xFF] & 0xFF ^ (sbox[tk3 >> 8 & 0xFF] & 0xFF) << 8
                         ^ (sbox[tk0 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[tk1 >>> 24] << 24 ^ ERK[last + 2];
                 ik3 = sbox[tk3 & 0xFF] & 0xFF ^ (sbox[tk0 >> 8 & 0xFF] & 0xFF) << 8
                         ^ (sbox[tk1 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[tk2 >>> 24] << 24 ^ ERK[last + 3];
             }
             // Even positions take the high 16 bits of a word and odd positions the low 16,
             // through the char cast; index 9 uses the low half of ik0 from the second block.
             switch ( index % 8 ) {
                 case 0:
                     text[index] = (char) (ik0 >> 16 ^ text[index]);
                     break;
                 case 1:
                     text[index] = (char) (ik0 ^ text[index]);
                     break;
                 case 2:
                     text[index] = (char) (ik1 >> 16 ^ text[index]);
                     break;
                 case 3:
                     text[index] = (char) (ik1 ^ text[index]);
                     break;
                 case 4:
                     text[index] = (char) (ik2 >> 16 ^ text[index]);
                     break;
                 case 5:
                     text[index] = (char) (ik2 ^ text[index]);
                     break;
                 case 6:
                     text[index] = (char) (ik3 >> 16 ^ text[index]);
                     break;
                 case 7:
                     text[index] = (char) (ik3 ^ text[index]);
                     break;
                 default:
                     break;
             }
         }
     }catch( final Exception ex ){
         // return what was decoded so far
     }
     // XOR is its own inverse, so running the same routine on decoded text under the same caller
     // gives the encoded form back.
     return new String(text);
  }
}
