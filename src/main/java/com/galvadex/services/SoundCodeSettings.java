/*
 * Holds four public receiver settings and decryptString, which keeps its working state in the
 * static tables array. The first call builds substitution and lookup tables and an expanded key,
 * then locateCaller records a stack depth. Each call hashes the class and method name of the frame
 * at that depth into a starting block. It then XORs each character with 16-bit halves of
 * repeatedly encrypted blocks, so running it again from the same caller restores the input.
 */
package com.galvadex.services;

public class SoundCodeSettings
{
    /**
     * These defaults are named like soundCodeCoreReset's parameters, but this class never reads
     * them.
     */
    public int counterLength = 6;
    public int counterIncrement = 1;
    public int counterStartValue = 0;
    public float delayAdjustment = 0.6f;

    /**
     * Null until first use. Then index 0 is the S-box, 1 to 4 are the lookup tables, 5 is the
     * round keys, 6 is the seed words and 7 is the Integer stack depth.
     */
    private static Object[] tables;

    /**
     * Java int shift counts use only five bits, so -distance acts as 32 - distance; with distance
     * 8 the low byte moves to the top.
     */
    private static final int rotateRight(int i, int distance) {
        return i >>> distance | i << -distance;
    }

    /**
     * Substitutes each of the four bytes through the S-box; every index is masked to 0..255.
     */
    private static final int substituteWord(byte[] sbox, int word) {
        int fallback = sbox[14] << 16;
        try {
            return sbox[word       & 0xff] & 0xff |
                  (sbox[word >> 8  & 0xff] & 0xff) << 8 |
                  (sbox[word >> 16 & 0xff] & 0xff) << 16 |
                   sbox[word >> 24 & 0xff] << 24;
        }
        catch (Exception exception) {
            try {
                return sbox[word & 127] >> 8;
            }
            catch (Exception nested) {
                return fallback;
            }
        }
    }

    // Builds the AES tables and the expanded key used by decryptString.
    private static final void onCreate14288() {
        byte[] iv = new byte[16]; // cipher key bytes (placeholder)
        int[] exp = new int[256];
        byte[] sbox = new byte[256];
        int[] t0 = new int[256];
        int[] t1 = new int[256];
        int[] t2 = new int[256];
        int[] t3 = new int[256];
        int[] rcon = new int[30];
        int[] roundKeys = new int[(10 + 1) * 4];
        // Powers of 3 in GF(2^8).
        int r = 1;
        for (int i=0; i<256; i++) {
        	exp[i] = r;
        	// Multiplies r by 3 in GF(2^8): it doubles r, reduces by 283 when bit 7 overflows,
        	// then XORs r back in, so r runs 1, 3, 5, 15.
        	r ^= r<<1 ^ (r>>>7)*283;
        }
        // Calculate the S-box.
        sbox[0] = 0x63;
        for (int i=0; i<255; i++) {
        	// exp[255 - i] is the field inverse of exp[i], because exp[255] wraps back to 1. x |=
        	// x<<8 makes the right shifts act as byte rotations for the affine step.
        	int x = exp[255-i];
        	x |= x<<8;
        	x ^= x>>4 ^ x>>5 ^ x>>6 ^ x>>7;
        	sbox[exp[i]] = (byte) (x^0x63);
        }
        // Expand to T-Tables.
        for (int i=0; i<256; i++) {
            int x = sbox[i] & 0xff;
            // xx is 2x and xxx is 3x in the field. t packs 3x, x, x, 2x from the top byte down,
            // and each rotated copy serves one byte position.
            int xx = x<<1 ^ (x>>>7)*283;
            int xxx = x ^ xx;
            int t = (xxx<<24) ^ (x<<16) ^ (x<<8) ^ xx;
            t0[i] = t;
            t1[i] = t << 8  | t >>> (32 - 8);
            t2[i] = t << 16 | t >>> (32 - 16);
            t3[i] = t << 24 | t >>> (32 - 24);
        }
        // Create round constants for key expansion.
        r = 1;
        // Doubling with the same reduction gives 1, 2, ..., 128, then 27; only entries 0 to 9 are
        // ever read.
        for (int i=0; i<30; i++) {
        	rcon[i] = r;
        	r = r<<1 ^ (r>>>7)*283;
        }
        // Expand the key.
        int N = 4;
        // Packs the sixteen key bytes little-endian into round-key words 0 to 3.
        for (int i=0, j=0; j<16; i++, j+=4) {
            roundKeys[i] = iv[j] & 0xff |
                          (iv[j+1] & 0xff) << 8 |
                          (iv[j+2] & 0xff) << 16 |
                           iv[j+3] << 24;
        }
        // Each word is the word four back XORed with the previous word. At every fourth index,
        // that previous word is first rotated, substituted and XORed with rcon.
        for (int i=N, e=4*(10+1); i<e; i++) {
            int temp = roundKeys[i-1];
            if ((i % N) == 0)
                temp = substituteWord(sbox, rotateRight(temp, 8)) ^ rcon[i/N-1];
            else if ((N > 6) && (i % N == 4))
                temp = substituteWord(sbox, temp);
            roundKeys[i] = roundKeys[i-N] ^ temp;
        }
        tables = new Object[8];
        tables[0] = sbox; tables[1] = t0; tables[2] = t1; tables[3] = t2;
        tables[4] = t3; tables[5] = roundKeys; tables[6] = new int[] {-953107717, 1815015005, -1190569835, 536586264 };
        // Runs last because it writes tables[7] into the array created above.
        locateCaller();
    }

    // Stores the stack depth of the frame whose class and method name hash to the expected value;
    // decryptString reads its caller's frame at that depth.
    private static final void locateCaller() {
        try {
            // Depth 3 stays if no frame matches, and a failed name read sets 4.
            tables[7] = 3;
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int length = stack.length;
            for (int i=1; i < length; i++) {
                StringBuilder key = new StringBuilder();
                try {
                    key.append(stack[i].getClassName()).append(stack[i].getMethodName());
                }
                catch (Exception exception) {
                    tables[7] = 4;
                }
                finally {
                    // The check sits in finally, so a partly built key is still compared; the
                    // first matching frame returns.
                    if (key.toString().hashCode() == -1210204029) {
                        tables[7] = i;
                        return;
                    }
                }
            }
        }
        catch (Exception exception) {
            tables[7] = 3;
        }
    }

    static final String decryptString(String message) {
        // Builds the shared tables once; later calls reuse them.
        if (tables == null) onCreate14288();

        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        // A stack trace shorter than tables[7] throws ArrayIndexOutOfBoundsException.
        String key = (new StringBuilder()).append(st[((Integer) tables[7]).intValue()].getClassName()).append(st[((Integer) tables[7]).intValue()].getMethodName()).toString();
        int i0, i1, i2, i3;
        int j0, j1, j2, j3;
        // Each caller class and method name gives its own seed and so its own keystream.
        i0 = key.hashCode() ^ ((int[]) tables[6])[0]; i1 = key.hashCode()  ^ ((int[]) tables[6])[1]; 
        i2 = key.hashCode() ^ ((int[]) tables[6])[2]; i3 = key.hashCode() ^ ((int[]) tables[6])[3]; 
        
        int[] roundKeys = (int[]) tables[5];
        int[] t0 = (int[]) tables[1];
        int[] t1 = (int[]) tables[2];
        int[] t2 = (int[]) tables[3];
        int[] t3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];
        
        // Works on a copy of the characters; an empty message skips the loop and returns an empty
        // string.
        char[] data = message.toCharArray();
        int i = 0;
        for (int l = data.length; i < l; i++) {
            // Four 32-bit words give eight 16-bit halves, so a 10-character message uses two
            // blocks.
            if ((i % 8) == 0) {
                // Encrypt the previous block to get the keystream for the next 8 chars.
                j0 = roundKeys[0] ^ i0; j1 = roundKeys[1] ^ i1; j2 = roundKeys[2] ^ i2; j3 = roundKeys[3] ^ i3;
                int r;
                for (r = 4; r < 36; r += 8) {
                    i0 = t0[j0 & 0xff] ^ t1[j1 >> 8 & 0xff] ^ t2[j2 >> 16 & 0xff] ^ t3[j3 >>> 24] ^ roundKeys[r];
                    i1 = t0[j1 & 0xff] ^ t1[j2 >> 8 & 0xff] ^ t2[j3 >> 16 & 0xff] ^ t3[j0 >>> 24] ^ roundKeys[r + 1];
                    i2 = t0[j2 & 0xff] ^ t1[j3 >> 8 & 0xff] ^ t2[j0 >> 16 & 0xff] ^ t3[j1 >>> 24] ^ roundKeys[r + 2];
                    i3 = t0[j3 & 0xff] ^ t1[j0 >> 8 & 0xff] ^ t2[j1 >> 16 & 0xff] ^ t3[j2 >>> 24] ^ roundKeys[r + 3];
                    j0 = t0[i0 & 0xff] ^ t1[i1 >> 8 & 0xff] ^ t2[i2 >> 16 & 0xff] ^ t3[i3 >>> 24] ^ roundKeys[r + 4];
                    j1 = t0[i1 & 0xff] ^ t1[i2 >> 8 & 0xff] ^ t2[i3 >> 16 & 0xff] ^ t3[i0 >>> 24] ^ roundKeys[r + 5];
                    j2 = t0[i2 & 0xff] ^ t1[i3 >> 8 & 0xff] ^ t2[i0 >> 16 & 0xff] ^ t3[i1 >>> 24] ^ roundKeys[r + 6];
                    j3 = t0[i3 & 0xff] ^ t1[i0 >> 8 & 0xff] ^ t2[i1 >> 16 & 0xff] ^ t3[i2 >>> 24] ^ roundKeys[r + 7];
                }
                i0 = t0[j0 & 0xff] ^ t1[j1 >> 8 & 0xff] ^ t2[j2 >> 16 & 0xff] ^ t3[j3 >>> 24] ^ roundKeys[r];
                i1 = t0[j1 & 0xff] ^ t1[j2 >> 8 & 0xff] ^ t2[j3 >> 16 & 0xff] ^ t3[j0 >>> 24] ^ roundKeys[r + 1];
                i2 = t0[j2 & 0xff] ^ t1[j3 >> 8 & 0xff] ^ t2[j0 >> 16 & 0xff] ^ t3[j1 >>> 24] ^ roundKeys[r + 2];
                i3 = t0[j3 & 0xff] ^ t1[j0 >> 8 & 0xff] ^ t2[j1 >> 16 & 0xff] ^ t3[j2 >>> 24] ^ roundKeys[r + 3];
                r += 4;
                j0 = sbox[       i0 & 0xff]       & 0xff ^
                    (sbox[i1 >> 8  & 0xff] & 0xff) << 8  ^
                    (sbox[i2 >> 16 & 0xff] & 0xff) << 16 ^
                     sbox[i3 >> 24 & 0xff] << 24 ^
                     roundKeys[r];
                j1 = sbox[       i1 & 0xff]       & 0xff ^
                    (sbox[i2 >> 8  & 0xff] & 0xff) << 8  ^
                    (sbox[i3 >> 16 & 0xff] & 0xff) << 16 ^
                     sbox[i0 >> 24 & 0xff] << 24 ^ 
                     roundKeys[r + 1];
                j2 = sbox[       i2 & 0xff]       & 0xff ^
                    (sbox[i3 >> 8  & 0xff] & 0xff) << 8  ^
                    (sbox[i0 >> 16 & 0xff] & 0xff) << 16 ^
                     sbox[i1 >> 24 & 0xff] << 24 ^ 
                     roundKeys[r + 2];
                j3 = sbox[       i3 & 0xff]       & 0xff ^
                    (sbox[i0 >> 8  & 0xff] & 0xff) << 8  ^
                    (sbox[i1 >> 16 & 0xff] & 0xff) << 16 ^
                     sbox[i2 >> 24 & 0xff] << 24 ^ 
                     roundKeys[r + 3];
                // The result is both this block's keystream and the next block's input.
                i0 = j0; i1 = j1; i2 = j2; i3 = j3;
            }
            // The char cast keeps 16 bits: with i0 = 0x12345678, character 0 is XORed with 0x1234
            // and character 1 with 0x5678.
            switch (i % 8) {
            case 0:
                data[i] = (char) (data[i] ^ i0 >> 16);
                break;

            case 1:
                data[i] = (char) (data[i] ^ i0);
                break;

            case 2:
                data[i] = (char) (data[i] ^ i1 >> 16);
                break;

            case 3:
                data[i] = (char) (data[i] ^ i1);
                break;

            case 4:
                data[i] = (char) (data[i] ^ i2 >> 16);
                break;

            case 5:
                data[i] = (char) (data[i] ^ i2);
                break;

            case 6:
                data[i] = (char) (data[i] ^ i3 >> 16);
                break;

            case 7:
                data[i] = (char) (data[i] ^ i3);
                break;

            default:
                break;
            }
        }

        return new String(data);
    }
}
