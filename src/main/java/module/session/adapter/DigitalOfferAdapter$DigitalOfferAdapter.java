/*
 * Builds an AES-style block cipher once and uses it to produce a keystream that is XORed into a
 * string's characters, so applying it twice from the same caller gives back the input. initTables
 * fills the shared tables array with an S-box, four rotated round tables, an expanded key schedule
 * and a counter seed, then detectCallerSeed records which stack depth to read. decrypt hashes the
 * class and method name found at that depth into the starting block, so its output depends on
 * where it is called from. Each encrypted 128-bit block covers eight characters.
 */
package module.session.adapter;

public class DigitalOfferAdapter$DigitalOfferAdapter {

    private static final int rotateRight(int n, int d) {
        // Java uses only the low five bits of a shift count, so n << -d equals n << (32 - d); with
        // d = 8 this is n >>> 8 | n << 24.
        return (n >>> d) | (n << -d);
    }

    private static final int substituteWord(byte sBox[], int w) {
        int fallback = sBox[14] << 16;
        try {
            // Substitutes each of the four bytes through the S-box in place; the top byte needs no
            // mask because shifting it left by 24 drops the sign-extended bits.
            return (sBox[w & 0xff] & 0xff) | (sBox[w >> 8 & 0xff] & 0xff) << 8 | (sBox[w >> 16 & 0xff] & 0xff) << 16 | (sBox[w >> 24 & 0xff]) << 24;
        } catch (Exception e) {
            try {
                return (sBox[w & 0x7f] >> 8);
            } catch (Exception e2) {
                return fallback;
            }
        }
    }

    // [0] S-box, [1..4] round tables, [5] expanded key, [6] counter seed, [7] stack depth of the seeding caller
    private static Object[] tables;

    private static final void initTables() {
        int[] exp = new int[256];
        byte[] sBox = new byte[256];
        int[] a = new int[256];
        int[] b = new int[256];
        int[] c = new int[256];
        int[] d = new int[256];
        int[] rcon = new int[30];

        int i, n;

        // Powers of the generator 3 in GF(2^8)
        n = 1;
        // Each step multiplies n by 3 (n ^ 2n), and XOR with 0x11b clears bit 8 on overflow: 1, 3,
        // 5, 15, and so on.
        for (i = 0; i < 256; i++) {
            exp[i] = n;
            n ^= (n << 1) ^ ((n >>> 7) * 0x11b);
        }

        // S-box
        sBox[0] = 0x63;
        for (i = 0; i < 255; i++) {
            // exp cycles with period 255 and exp[255] is 1, so exp[255 - i] is the multiplicative
            // inverse of exp[i].
            int inv = exp[255 - i];
            // Doubling inv into 16 bits lets right shifts act as 8-bit rotations; the byte cast
            // keeps the low eight bits of the affine result.
            int x = inv | inv << 8;
            sBox[exp[i]] = (byte) ((x ^ ((x >> 4) ^ (x >> 5) ^
                    (x >> 6) ^ (x >> 7))) ^ 0x63);
        }

        // Round tables combining S-box and mix columns
        for (i = 0; i < 256; i++) {
            int s = sBox[i] & 0xff;
            int s2 = (s << 1) ^ ((s >>> 7) * 0x11b);
            // s2 is 2·s, so t packs the column {2s, s, s, 3s} from the low byte up, combining
            // substitution and column mixing in one lookup.
            int t = ((s ^ s2) << 24) ^ (s << 16) ^ (s << 8) ^ s2;
            a[i] = t;
            // b, c and d are t rotated left by 8, 16 and 24 bits, giving one table for each byte
            // position of a state word.
            b[i] = (t << 8) | (t >>> 24);
            c[i] = (t << 16) | (t >>> 16);
            d[i] = (t << 24) | (t >>> 8);
        }

        {
            n = 1;
            // Successive powers of 2 in the field; only rcon[0..9] are read with four key words.
            for (i = 0; i < 30; i++) {
                rcon[i] = n;
                n = (n << 1) ^ ((n >>> 7) * 0x11b);
            }
        }

        byte key[] = new byte[]{0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};

        int keyWords = 4;
        int rounds = keyWords + 6;
        // rounds = 10, so the schedule holds (10 + 1) * 4 = 44 words, one four-word key per round
        // plus the initial one.
        int[] KE = new int[(rounds + 1) * 4];

        // Load the key as little-endian words
        for (int w = 0, j = 0; j < 16; j += 4, w++) {
            KE[w] = (key[j] & 0xff) | (key[j + 1] & 0xff) << 8
                    | (key[j + 2] & 0xff) << 16 | key[j + 3] << 24;
        }

        // Expand the key schedule
        int limit = (rounds + 1) << 2;
        for (i = keyWords; i < limit; i++) {
            int tt = KE[i - 1];
            // Every fourth word is rotated, substituted and XORed with a round constant; for i = 4
            // that is rcon[0] = 1.
            if (i % keyWords == 0) {
                tt = substituteWord(sBox, rotateRight(tt, 8)) ^ rcon[i / keyWords - 1];
            } else if (keyWords > 6 && i % keyWords == 4) {
                tt = substituteWord(sBox, tt);
            }
            // Each new word is the word four back XORed with the transformed previous word.
            KE[i] = KE[i - keyWords] ^ tt;
        }

        int[] counterSeed = new int[]{0x0, 0x0, 0x0, 0x0};

        Object[] os = new Object[8];
        os[0] = sBox;
        os[1] = a;
        os[2] = b;
        os[3] = c;
        os[4] = d;
        os[5] = KE;
        os[6] = counterSeed;
        tables = os;
        // Must run after tables is assigned, because detectCallerSeed writes tables[7].
        detectCallerSeed();
    }

    // Finds the stack depth of the frame whose class and method name hash to the marker value
    private static final void detectCallerSeed() {
        try {
            // Depth 3 stays in force if no frame matches.
            tables[7] = 3;
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            for (int i = 1, l = stack.length; i < l; i++) {
                StringBuilder st = new StringBuilder();
                try {
                    st.append(stack[i].getClassName()).append(stack[i].getMethodName());
                } catch (Exception e) {
                    tables[7] = 4;
                }
                // The first frame whose class-plus-method hash equals the constant sets the depth.
                if (st.toString().hashCode() == 1008722783) {
                    tables[7] = i;
                    return;
                }
            }
        } catch (Exception e) {
            tables[7] = 3;
        }
    }

    static final String decrypt(String encrypted) {
        if (tables == null) initTables();
        final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Reads the frame at the recorded depth of decrypt's own stack; an index past the stack's
        // end throws here, outside the try.
        final String text = elements[(Integer) tables[7]].getClassName() + elements[(Integer) tables[7]].getMethodName();
        int seed = text.hashCode();
        // The caller hash is XORed into every seed word to form the first input block.
        int k0 = seed ^ ((int[]) tables[6])[0];
        int k1 = seed ^ ((int[]) tables[6])[1];
        int k2 = seed ^ ((int[]) tables[6])[2];
        int k3 = seed ^ ((int[]) tables[6])[3];
        int[] KE = ((int[]) tables[5]);
        int[] a = ((int[]) tables[1]);
        int[] b = ((int[]) tables[2]);
        int[] c = ((int[]) tables[3]);
        int[] d = ((int[]) tables[4]);
        byte[] sBox = ((byte[]) tables[0]);
        char[] inStr = encrypted.toCharArray();
        try {
            for (int i = 0, l = inStr.length; i < l; i++) {
                // Each block's output replaces k0..k3 and becomes the next input, so the keystream
                // runs in output-feedback style.
                if (i % 8 == 0) {
                    // Encrypt the running block to produce the next eight keystream chars
                    int s0 = k0 ^ KE[0];
                    int s1 = k1 ^ KE[1];
                    int s2 = k2 ^ KE[2];
                    int s3 = k3 ^ KE[3];
                    int r4;
                    // r4 takes 4, 12, 20, 28: four passes of two rounds each, eight full rounds.
                    for (r4 = 4; r4 < 36; r4 += 8) {
                        int t0 = a[s0 & 0xff] ^ b[(s1 >> 8) & 0xff] ^ c[(s2 >> 16) & 0xff] ^ d[s3 >>> 24] ^ KE[r4];
                        int t1 = a[s1 & 0xff] ^ b[(s2 >> 8) & 0xff] ^ c[(s3 >> 16) & 0xff] ^ d[s0 >>> 24] ^ KE[r4 + 1];
                        int t2 = a[s2 & 0xff] ^ b[(s3 >> 8) & 0xff] ^ c[(s0 >> 16) & 0xff] ^ d[s1 >>> 24] ^ KE[r4 + 2];
                        int t3 = a[s3 & 0xff] ^ b[(s0 >> 8) & 0xff] ^ c[(s1 >> 16) & 0xff] ^ d[s2 >>> 24] ^ KE[r4 + 3];
                        s0 = a[t0 & 0xff] ^ b[(t1 >> 8) & 0xff] ^ c[(t2 >> 16) & 0xff] ^ d[t3 >>> 24] ^ KE[r4 + 4];
                        s1 = a[t1 & 0xff] ^ b[(t2 >> 8) & 0xff] ^ c[(t3 >> 16) & 0xff] ^ d[t0 >>> 24] ^ KE[r4 + 5];
                        s2 = a[t2 & 0xff] ^ b[(t3 >> 8) & 0xff] ^ c[(t0 >> 16) & 0xff] ^ d[t1 >>> 24] ^ KE[r4 + 6];
                        s3 = a[t3 & 0xff] ^ b[(t0 >> 8) & 0xff] ^ c[(t1 >> 16) & 0xff] ^ d[t2 >>> 24] ^ KE[r4 + 7];
                    }
                    // A ninth full round uses KE[36..39].
                    int t0 = a[s0 & 0xff] ^ b[(s1 >> 8) & 0xff] ^ c[(s2 >> 16) & 0xff] ^ d[s3 >>> 24] ^ KE[r4];
                    int t1 = a[s1 & 0xff] ^ b[(s2 >> 8) & 0xff] ^ c[(s3 >> 16) & 0xff] ^ d[s0 >>> 24] ^ KE[r4 + 1];
                    int t2 = a[s2 & 0xff] ^ b[(s3 >> 8) & 0xff] ^ c[(s0 >> 16) & 0xff] ^ d[s1 >>> 24] ^ KE[r4 + 2];
                    int t3 = a[s3 & 0xff] ^ b[(s0 >> 8) & 0xff] ^ c[(s1 >> 16) & 0xff] ^ d[s2 >>> 24] ^ KE[r4 + 3];
                    // r4 becomes 40, pointing at the last round key KE[40..43].
                    r4 = r4 + 4;

                    // The last round applies only the S-box and round key, with no column mixing.
                    k0 = (sBox[t0 & 0xff] & 0xff) ^
                            (sBox[(t1 >> 8) & 0xff] & 0xff) << 8 ^
                            (sBox[(t2 >> 16) & 0xff] & 0xff) << 16 ^
                            sBox[t3 >>> 24] << 24 ^ KE[r4];

                    k1 = (sBox[t1 & 0xff] & 0xff) ^
                            (sBox[(t2 >> 8) & 0xff] & 0xff) << 8 ^
                            (sBox[(t3 >> 16) & 0xff] & 0xff) << 16 ^
                            sBox[t0 >>> 24] << 24 ^ KE[1 + r4];

                    k2 = (sBox[t2 & 0xff] & 0xff) ^
                            (sBox[(t3 >> 8) & 0xff] & 0xff) << 8 ^
                            (sBox[(t0 >> 16) & 0xff] & 0xff) << 16 ^
                            sBox[t1 >>> 24] << 24 ^ KE[2 + r4];

                    k3 = (sBox[t3 & 0xff] & 0xff) ^
                            (sBox[(t0 >> 8) & 0xff] & 0xff) << 8 ^
                            (sBox[(t1 >> 16) & 0xff] & 0xff) << 16 ^
                            sBox[t2 >>> 24] << 24 ^ KE[3 + r4];
                }

                // Each keystream word gives two characters, high 16 bits first and then low 16;
                // for i = 2 the character is XORed with k1 >> 16, and the char cast keeps 16 bits.
                switch (i % 8) {
                    case 0:
                        inStr[i] = (char) (k0 >> 16 ^ inStr[i]);
                        break;
                    case 1:
                        inStr[i] = (char) (k0 ^ inStr[i]);
                        break;
                    case 2:
                        inStr[i] = (char) (k1 >> 16 ^ inStr[i]);
                        break;
                    case 3:
                        inStr[i] = (char) (k1 ^ inStr[i]);
                        break;
                    case 4:
                        inStr[i] = (char) (k2 >> 16 ^ inStr[i]);
                        break;
                    case 5:
                        inStr[i] = (char) (k2 ^ inStr[i]);
                        break;
                    case 6:
                        inStr[i] = (char) (k3 >> 16 ^ inStr[i]);
                        break;
                    case 7:
                        inStr[i] = (char) (k3 ^ inStr[i]);
                        break;
                }
            }
        } catch (Exception e) {
        }
        // The result has the input's length; an empty input returns without computing any block.
        return new String(inStr);
    }
}
