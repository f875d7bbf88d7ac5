/*
 * Defines a base class for triggers that passes CodeTriggerEvent objects and status values to a
 * registered listener, and keeps every string literal in encoded form that decrypt turns back into
 * text at runtime. Listener registration, event dispatch and status dispatch all call
 * Application$Application with the same decoded argument and the constant -1202069594, and the two
 * dispatch methods act only when that lookup is non-null. On its first call, decrypt builds static
 * lookup tables. It then XORs each char of its input with a keystream seeded by the class and
 * method name of one stack frame, at a depth that initKey picked once. CodeTriggerEvent reads and
 * writes its state through similar calls, each keyed by an integer constant, rather than through
 * direct field access.
 */
package module.Trigger.abstractClasses;

import actv8.me.tvwalletsdk.Application$Application;

import module.Trigger.TriggerInterface;

public abstract class AbstractTrigger implements TriggerInterface {
    private TriggerInterface.OnCodeTriggerEventListener triggerEventListener;

    @Override
    public void setOnTriggerEventListener(TriggerInterface.OnCodeTriggerEventListener callback) {
        // Any Throwable, checked ones included, goes through rethrow and reaches the caller
        // unchanged, even though this method declares no exceptions.
        try {
            Application$Application.c(Application$Application.c(decrypt("")),
                    this, -1202069594, callback);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    protected void dispatchTriggerEvent(CodeTriggerEvent event) {
        // Uses the same decoded argument and constant as setOnTriggerEventListener, so the event
        // is only delivered after something non-null is found under that key.
        if (Application$Application.c(Application$Application.c(decrypt("")),
                this, -1202069594) != null) {
            try {
                Application$Application.c(Application$Application.c(Application$Application.c(decrypt("")),
                        this, -1202069594), -326476624, new Object[]{event});
            } catch (Exception ex) {
                String tag = decrypt("");
                Object message = Application$Application.c((Object[]) Application$Application.c(ex, 1137915114, null),
                        -1272258861, null);
                // The tag ends up at index 0 and the message at index 1, whatever order they are
                // assigned in.
                Object[] logArgs = new Object[2];
                logArgs[1] = message;
                logArgs[0] = tag;
                Application$Application.acb(decrypt(""),
                        -960900047, logArgs);
            }
        }
    }

    /**
     * Uses the same null check as dispatchTriggerEvent, but it has no try block, so any exception
     * from delivering the status propagates to the caller.
     */
    protected void distpathStatus(TriggerInterface.TriggerStatus status) {
        if (Application$Application.c(Application$Application.c(decrypt("")),
                this, -1202069594) != null) {
            Application$Application.c(Application$Application.c(Application$Application.c(decrypt("")),
                    this, -1202069594), 1065354344, new Object[]{status});
        }
    }

    /**
     * The cast to T is erased, so a checked Throwable escapes without a throws clause. The
     * RuntimeException return type lets callers write "throw rethrow(x)" so the compiler treats
     * that branch as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * This is a non-static inner class, so every instance needs an enclosing AbstractTrigger.
     * isAdd, setAdd and the constructor share the constant -945049892; getSource uses -1564251134,
     * getValue -165186163 and getTime 542136452, and the constructor writes each of these.
     */
    public class CodeTriggerEvent {
        private AbstractTrigger source;
        private TriggerData data;
        private long triggerTime;
        private boolean add;

        public boolean isAdd() {
            // The result is auto-unboxed from Boolean, so a null result would throw
            // NullPointerException here.
            return (Boolean) Application$Application.c(Application$Application.c(AbstractTrigger.decrypt("")),
                    this, -945049892);
        }

        public void setAdd(boolean add) {
            try {
                Application$Application.c(Application$Application.c(AbstractTrigger.decrypt("")),
                        this, -945049892, add);
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        public CodeTriggerEvent(AbstractTrigger source, TriggerData data, boolean isAdd) throws NullPointerException {
            try {
                // The failure path appends a decoded prefix, a class name and a decoded suffix
                // into one message, and throws the Throwable built from it. Because it sits inside
                // the try, it also passes through rethrow unchanged.
                if (source == null) {
                    Object exceptionClass = Application$Application.c(AbstractTrigger.decrypt(""));
                    Object builder = Application$Application.d(Application$Application.c(AbstractTrigger.decrypt("")),
                            -1157043154, null);
                    String prefix = AbstractTrigger.decrypt("");
                    Object withPrefix = Application$Application.c(builder, 793687215, new Object[]{prefix});
                    Object className = Application$Application.c(AbstractTrigger.class, -440429936, null);
                    Object withClass = Application$Application.c(withPrefix, 793687215, new Object[]{className});
                    String suffix = AbstractTrigger.decrypt("");
                    Object message = Application$Application.c(Application$Application.c(withClass, 793687215, new Object[]{suffix}),
                            -1272258861, null);
                    throw (Throwable) Application$Application.d(exceptionClass, 954328231, new Object[]{message});
                }
                // This runs only after the source check passes, so when both arguments are null
                // only the source failure is raised.
                if (data == null) {
                    Object exceptionClass = Application$Application.c(AbstractTrigger.decrypt(""));
                    Object builder = Application$Application.d(Application$Application.c(AbstractTrigger.decrypt("")),
                            -1157043154, null);
                    String prefix = AbstractTrigger.decrypt("");
                    Object withPrefix = Application$Application.c(builder, 793687215, new Object[]{prefix});
                    Object className = Application$Application.c(String.class, -440429936, null);
                    Object withClass = Application$Application.c(withPrefix, 793687215, new Object[]{className});
                    String suffix = AbstractTrigger.decrypt("");
                    Object message = Application$Application.c(Application$Application.c(withClass, 793687215, new Object[]{suffix}),
                            -1272258861, null);
                    throw (Throwable) Application$Application.d(exceptionClass, 954328231, new Object[]{message});
                }
                // The state is written only after both checks succeed, so a rejected construction
                // stores nothing on the new object.
                Application$Application.c(Application$Application.c(AbstractTrigger.decrypt("")),
                        this, -945049892, isAdd);
                Application$Application.c(Application$Application.c(AbstractTrigger.decrypt("")),
                        this, -1564251134, source);
                Application$Application.c(Application$Application.c(AbstractTrigger.decrypt("")),
                        this, -165186163, data);
                // The timestamp is fixed once here, when the event is constructed, not when it is
                // delivered.
                Long time = ((Long) Application$Application.acb(AbstractTrigger.decrypt(""),
                        1264991004, null)).longValue();
                Application$Application.c(Application$Application.c(AbstractTrigger.decrypt("")),
                        this, 542136452, time);
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        public AbstractTrigger getSource() {
            return (AbstractTrigger) Application$Application.c(Application$Application.c(AbstractTrigger.decrypt("")),
                    this, -1564251134);
        }

        public TriggerData getValue() {
            return (TriggerData) Application$Application.c(Application$Application.c(AbstractTrigger.decrypt("")),
                    this, -165186163);
        }


        public long getTime() {
            // The result is unboxed from Long, so a null result would throw NullPointerException.
            return (Long) Application$Application.c(Application$Application.c(AbstractTrigger.decrypt("")),
                    this, 542136452);
        }

        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * A static nested holder with public mutable fields and no validation, so callers fill it in
     * directly.
     */
    public static class TriggerData {
        public String id;
        public String trigger;
        public boolean isValid;
        public int expectedLength;
        public String func;
        public String ErrorMap;
    }

    private static final int rotateRight(int value, int distance) {
        // Java uses only the low five bits of a shift count, so "<< -distance" equals "<< (32 -
        // distance)" for distances from 1 to 31; for example, rotateRight(0x000000FF, 8) gives
        // 0xFF000000.
        return value >>> distance | value << -distance;
    }

    private static final int bytesToWord(byte[] table, int word) {
        // Substitutes each byte of word through table and reassembles the result with the low byte
        // first; word 0x04030201 gives table[1] | table[2]<<8 | table[3]<<16 | table[4]<<24. The
        // top byte needs no mask because shifting it by 24 discards its sign bits.
        int result = (table[word & 255] & 255)
                | ((table[word >> 8 & 255] & 255) << 8)
                | ((table[word >> 16 & 255] & 255) << 16)
                | (table[word >> 24 & 255] << 24);
        return result;
    }

    /**
     * Builds every table that decrypt reads and stores them in tables, then calls initKey last,
     * because initKey writes into tables[7] and so needs the array to exist.
     */
    private static final void initTables() {
        int nr = 30;
        int ml = 283;
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rc = new int[nr];

        // Set up powers
        int power = 1;

        for (int i = 0; i < 256; i++) {
            powers[i] = power;
            // For values below 256, (power >>> 7) is 0 or 1, so ml is XORed in only when bit 7 is
            // set before the doubling.
            power ^= (power << 1) ^ (power >>> 7) * ml;
        }

        // Generate maps
        sbox[0] = 0x63;
        // Each entry at index powers[i] comes from powers[255 - i]. Index 0 is set separately
        // before the loop.
        for (int i = 0; i < 255; i++) {
            int b = powers[255 - i];
            b |= b << 8;
            sbox[powers[i]] = (byte) (b ^ (b >> 4) ^ (b >> 5) ^ (b >> 6) ^ (b >> 7) ^ 0x63);
        }

        // For every substituted byte s, t0 is s doubled with the same ml reduction. te1 to te3 are
        // te0 rotated left by 8, 16 and 24 bits, since "w >>> -8" shifts by 24.
        for (int i = 0; i < 256; i++) {
            int s = sbox[i] & 255;
            int t0 = (s << 1) ^ (s >>> 7) * ml;
            int w = (t0 ^ s) << 24 ^ s << 16 ^ s << 8 ^ t0;
            te0[i] = w;
            te1[i] = (w << 8) | (w >>> -8);
            te2[i] = (w << 16) | (w >>> -16);
            te3[i] = (w << 24) | (w >>> -24);
        }

        int rcon = 1;
        // Although nr gives 30 entries, the key expansion reads only rc[i / nk - 1] for i from 4
        // to 43, which is indexes 0 to 9.
        for (int k = 0; k < nr; ++k) {
            rc[k] = rcon;
            rcon = ((rcon << 1) ^ (rcon >>> 7) * ml);
        }

        // Key bytes (placeholder)
        byte key[] = new byte[16];

        try {
            key[0] = (byte) 0;
            key[1] = (byte) 0;
            key[2] = (byte) 0;
            key[3] = (byte) 0;
            key[4] = (byte) 0;
            key[5] = (byte) 0;
            key[6] = (byte) 0;
            key[7] = (byte) 0;
        } finally {
            key[8] = (byte) 0;
            key[9] = (byte) 0;
            key[10] = (byte) 0;
            key[11] = (byte) 0;
            key[12] = (byte) 0;
            key[13] = (byte) 0;
            key[14] = (byte) 0;
            key[15] = (byte) 0;
        }

        // Generate round keys
        int nk = 4;
        int rounds = nk + 6;
        // With nk = 4 there are 10 rounds, and (10 + 1) << 2 gives 44 round-key words, which is
        // exactly the number the block loop in decrypt consumes.
        int ws = ((rounds + 1) << 2);
        int[] w = new int[ws];
        int i = 0;
        int offset = 0;

        while (i < nk) {
            // Key bytes are packed with the low byte first, matching the byte order of
            // bytesToWord.
            w[i] = ((key[offset] & 255) | ((key[offset + 1] & 255) << 8) | ((key[offset + 2] & 255) << 16) | (key[offset + 3] << 24));
            i++;
            offset += 4;
        }

        for (i = nk; i < ws; i++) {
            int temp = w[i - 1];
            // Every fourth word rotates the previous word by 8 bits, substitutes its bytes through
            // sbox and XORs in the next rc value before it is mixed with the word nk places back.
            if (i % nk == 0) {
                temp = bytesToWord(sbox, rotateRight(temp, 8)) ^ rc[i / nk - 1];
            } else if (nk > 6 && (i % nk) == 4) {
                temp = bytesToWord(sbox, temp);
            }
            w[i] = w[i - nk] ^ temp;
        }

        // Seed mask (placeholder)
        int rk[] = new int[4];
        rk[0] = 0;
        rk[1] = 0;
        rk[2] = 0;
        rk[3] = 0;

        // The layout of tables is: 0 holds sbox, 1 to 4 hold te0 to te3, 5 holds the expanded
        // round keys, 6 holds the seed mask, and 7 holds the frame depth that initKey sets.
        tables = new Object[8];
        tables[0] = sbox;
        tables[1] = te0;
        tables[2] = te1;
        tables[3] = te2;
        tables[4] = te3;
        tables[5] = w;
        tables[6] = rk;

        initKey();
    }

    // Finds the stack depth of the frame whose class and method name seed decrypt.
    private static final void initKey() {
        try {
            // The walk starts at index 1 and stops at the first frame whose concatenated class and
            // method name hashes to target. If no frame matches, tables[7] keeps its default of 3.
            int target = 2060654626;
            tables[7] = 3;
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();

            for (int i = 1; i < elements.length; i++) {
                StringBuilder builder = new StringBuilder();

                try {
                    builder.append(elements[i].getClassName());
                    builder.append(elements[i].getMethodName());
                } catch (Exception ex) {
                    // A failure while reading a name sets the depth to 4, but the check in finally
                    // still runs and a later match can overwrite that value.
                    tables[7] = 4;
                } finally {
                    if (builder.toString().hashCode() == target) {
                        // The index is measured in initKey's own stack trace, but decrypt later
                        // uses it unchanged as an index into its own trace, which lacks the
                        // initTables and initKey frames.
                        tables[7] = i;
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            tables[7] = 3;
        }
    }

    /**
     * Null until the first decrypt call, which builds it.
     */
    private static Object[] tables;

    // Decodes a string with a block-cipher keystream seeded by the calling frame's class and method name.
    static final String decrypt(String encoded) {
        if (tables == null) {
            initTables();
        }

        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Because the seed depends on the caller's frame, an encoded string only decodes to its
        // intended text when decrypt is called from the frame it was encoded for.
        String sa = elements[((int) tables[7])].getClassName();
        String sb = elements[((int) tables[7])].getMethodName();
        int seed = (sa + sb).hashCode();

        // The mask in tables[6] is XORed into the seed here, while the local rk below refers to
        // the round keys in tables[5], not to that mask.
        int va = seed ^ ((int[]) tables[6])[0];
        int vb = seed ^ ((int[]) tables[6])[1];
        int vc = seed ^ ((int[]) tables[6])[2];
        int vd = seed ^ ((int[]) tables[6])[3];

        int[] rk = (int[]) tables[5];
        int[] TE0 = (int[]) tables[1];
        int[] TE1 = (int[]) tables[2];
        int[] TE2 = (int[]) tables[3];
        int[] TE3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];

        int i = 0, j = 0;
        char[] chars = encoded.toCharArray();
        int len = chars.length;

        for (i = 0; i < len; ++i) {
            int p0 = 0, p1 = 0, p2 = 0, p3 = 0;
            int t0 = 0, t1 = 0, t2 = 0, t3 = 0;

            // Every 8 chars, the four state words are encrypted in place, and the output becomes
            // the input for the next block. Each block reads round-key words 0 to 3 first, then 32
            // words in the loop, then 4 words in the extra table round and 4 words in the final
            // round, for 44 in total.
            if (i % 8 == 0) {
                j = 0;
                p0 = va;
                p1 = vb;
                p2 = vc;
                p3 = vd;

                p0 ^= rk[j++];
                p1 ^= rk[j++];
                p2 ^= rk[j++];
                p3 ^= rk[j++];

                for (int r = 0; r < 8; r++) {
                    t0 = TE0[p0 & 0x000000FF];
                    t0 ^= TE1[p1 >> 8 & 0x000000FF];
                    t0 ^= TE2[p2 >> 16 & 0x000000FF];
                    t0 ^= TE3[p3 >>> 24];
                    t0 ^= rk[j++];
                    t1 = TE0[p1 & 0x000000FF];
                    t1 ^= TE1[p2 >> 8 & 0x000000FF];
                    t1 ^= TE2[p3 >> 16 & 0x000000FF];
                    t1 ^= TE3[p0 >>> 24];
                    t1 ^= rk[j++];
                    t2 = TE0[p2 & 0x000000FF];
                    t2 ^= TE1[p3 >> 8 & 0x000000FF];
                    t2 ^= TE2[p0 >> 16 & 0x000000FF];
                    t2 ^= TE3[p1 >>> 24];
                    t2 ^= rk[j++];
                    t3 = TE0[p3 & 0x000000FF];
                    t3 ^= TE1[p0 >> 8 & 0x000000FF];
                    t3 ^= TE2[p1 >> 16 & 0x000000FF];
                    t3 ^= TE3[p2 >>> 24];
                    t3 ^= rk[j++];
                    p0 = t0;
                    p1 = t1;
                    p2 = t2;
                    p3 = t3;
                }

                t0 = TE0[p0 & 0x000000FF];
                t0 ^= TE1[p1 >> 8 & 0x000000FF];
                t0 ^= TE2[p2 >> 16 & 0x000000FF];
                t0 ^= TE3[p3 >>> 24];
                t0 ^= rk[j++];
                t1 = TE0[p1 & 0x000000FF];
                t1 ^= TE1[p2 >> 8 & 0x000000FF];
                t1 ^= TE2[p3 >> 16 & 0x000000FF];
                t1 ^= TE3[p0 >>> 24];
                t1 ^= rk[j++];
                t2 = TE0[p2 & 0x000000FF];
                t2 ^= TE1[p3 >> 8 & 0x000000FF];
                t2 ^= TE2[p0 >> 16 & 0x000000FF];
                t2 ^= TE3[p1 >>> 24];
                t2 ^= rk[j++];
                t3 = TE0[p3 & 0x000000FF];
                t3 ^= TE1[p0 >> 8 & 0x000000FF];
                t3 ^= TE2[p1 >> 16 & 0x000000FF];
                t3 ^= TE3[p2 >>> 24];
                t3 ^= rk[j++];

                // The final round uses plain sbox lookups instead of te tables. As in bytesToWord,
                // the unmasked top byte loses its sign bits in the 24-bit shift.
                p0 = (sbox[t0 & 0xFF] & 0xFF) | ((sbox[t1 >> 8 & 0xFF] & 0xFF) << 8) | ((sbox[t2 >> 16 & 0xFF] & 0xFF) << 16) | (sbox[t3 >>> 24] << 24);
                p0 ^= rk[j++];
                p1 = (sbox[t1 & 0xFF] & 0xFF) | ((sbox[t2 >> 8 & 0xFF] & 0xFF) << 8) | ((sbox[t3 >> 16 & 0xFF] & 0xFF) << 16) | (sbox[t0 >>> 24] << 24);
                p1 ^= rk[j++];
                p2 = (sbox[t2 & 0xFF] & 0xFF) | ((sbox[t3 >> 8 & 0xFF] & 0xFF) << 8) | ((sbox[t0 >> 16 & 0xFF] & 0xFF) << 16) | (sbox[t1 >>> 24] << 24);
                p2 ^= rk[j++];
                p3 = (sbox[t3 & 0xFF] & 0xFF) | ((sbox[t0 >> 8 & 0xFF] & 0xFF) << 8) | ((sbox[t1 >> 16 & 0xFF] & 0xFF) << 16) | (sbox[t2 >>> 24] << 24);
                p3 ^= rk[j++];

                va = p0;
                vb = p1;
                vc = p2;
                vd = p3;
            }

            // Even positions XOR with the high 16 bits of a state word, and odd positions with its
            // low 16 bits, which the char cast keeps; for example, i = 9 uses the low half of va
            // from the second block. XOR with the same keystream reverses itself, so this routine
            // both encodes and decodes.
            switch (i % 8) {
                case 0:
                    chars[i] = (char) (encoded.charAt(i) ^ (va >> 16));
                    break;
                case 1:
                    chars[i] = (char) (encoded.charAt(i) ^ va);
                    break;
                case 2:
                    chars[i] = (char) (encoded.charAt(i) ^ (vb >> 16));
                    break;
                case 3:
                    chars[i] = (char) (encoded.charAt(i) ^ vb);
                    break;
                case 4:
                    chars[i] = (char) (encoded.charAt(i) ^ (vc >> 16));
                    break;
                case 5:
                    chars[i] = (char) (encoded.charAt(i) ^ vc);
                    break;
                case 6:
                    chars[i] = (char) (encoded.charAt(i) ^ (vd >> 16));
                    break;
                case 7:
                    chars[i] = (char) (encoded.charAt(i) ^ vd);
                    break;
            }
        }

        return new String(chars);
    }
}
