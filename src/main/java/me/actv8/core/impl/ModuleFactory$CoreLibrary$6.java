package me.actv8.core.impl;

public class ModuleFactory$CoreLibrary$6 {

    private static Object[] state;

    private static final int rotateRight(int value, int distance) {
        return value >>> distance | value << -distance;
    }

    private static final int subWord(byte[] sbox, int word) {
        return sbox[word & 0xff] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8
                | (sbox[word >> 16 & 0xff] & 0xff) << 16 | sbox[word >> 24 & 0xff] << 24;
    }

    private static final void initKeys() {
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] table0 = new int[256];
        int[] table1 = new int[256];
        int[] table2 = new int[256];
        int[] table3 = new int[256];
        int[] rcon = new int[30];

        int value = 1;
        for (int i = 0; i < 256; i++) {
            powers[i] = value;
            value ^= value << 1 ^ (value >>> 7) * 283;
        }

        sbox[0] = 99;
        for (int i = 0; i < 255; i++) {
            int inverse = powers[255 - i];
            int doubled = inverse | inverse << 8;
            sbox[powers[i]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
        }

        for (int i = 0; i < 256; i++) {
            int s = sbox[i] & 0xff;
            int twice = s << 1 ^ (s >>> 7) * 283;
            int entry = ((s ^ twice) << 24 ^ s << 16 ^ s << 8 ^ twice) & ~0;
            table0[i] = entry;
            table1[i] = entry << 8 | entry >>> -8;
            table2[i] = entry << 16 | entry >>> -16;
            table3[i] = entry << 24 | entry >>> -24;
        }

        int roundConstant = 1;
        for (int i = 0; i < 30; i++) {
            rcon[i] = roundConstant;
            roundConstant = roundConstant << 1 ^ (roundConstant >>> 7) * 283;
        }

        byte[] key = {
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };

        int keyWords = 4;
        int rounds = keyWords + 6;
        int[] roundKeys = new int[(rounds + 1) * 4];

        for (int word = 0, offset = 0; offset < 16; word++, offset += 4) {
            roundKeys[(word >> 2) * 4 + word & 3] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                    | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
        }

        int totalWords = rounds + 1 << 2;
        for (int i = keyWords; i < totalWords; i++) {
            int temp = roundKeys[(i - 1 >> 2) * 4 + (i - 1 & 3)];
            if (i % keyWords == 0) {
                temp = subWord(sbox, rotateRight(temp, 8)) ^ rcon[i / keyWords - 1];
            } else if (keyWords > 6 && i % keyWords == 4) {
                temp = subWord(sbox, temp);
            }
            roundKeys[(i >> 2) * 4 + (i & 3)] = roundKeys[(i - keyWords >> 2) * 4 + (i - keyWords & 3)] ^ temp;
        }

        int[] nonce = { 0, 0, 0, 0 };

        Object[] values = new Object[8];
        values[0] = sbox;
        values[1] = table0;
        values[2] = table1;
        values[3] = table2;
        values[4] = table3;
        values[5] = roundKeys;
        values[6] = nonce;
        state = values;
        getMediaPoolModule();
    }

    // stores the index of the stack frame whose class and method name hash to the expected value
    private static final void getMediaPoolModule() {
        try {
            state[7] = 3;
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (int index = 1; index < stackTrace.length; index++) {
                String frame = new StringBuilder()
                        .append(stackTrace[index].getClassName())
                        .append(stackTrace[index].getMethodName())
                        .toString();
                if (frame.hashCode() == -1069081689) {
                    state[7] = index;
                    return;
                }
            }
        } catch (Exception e) {
            state[7] = 3;
        }
    }

    static final String getMediaPoolModule(String input) {
        if (state == null) {
            initKeys();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int frameIndex = ((Integer) state[7]).intValue();
        int hash = (stackTrace[frameIndex].getClassName() + stackTrace[frameIndex].getMethodName()).hashCode();

        int[] nonce = (int[]) state[6];
        int block0 = hash ^ nonce[0];
        int block1 = hash ^ nonce[1];
        int block2 = hash ^ nonce[2];
        int block3 = hash ^ nonce[3];

        int[] roundKeys = (int[]) state[5];
        int[] table0 = (int[]) state[1];
        int[] table1 = (int[]) state[2];
        int[] table2 = (int[]) state[3];
        int[] table3 = (int[]) state[4];
        byte[] sbox = (byte[]) state[0];

        char[] chars = input.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            if (i % 8 == 0) {
                // encrypts the running block with AES-128 to get the next 8 characters of key stream
                int s0 = block0 ^ roundKeys[0];
                int s1 = block1 ^ roundKeys[1];
                int s2 = block2 ^ roundKeys[2];
                int s3 = block3 ^ roundKeys[3];
                int round;
                int nextRound;
                for (round = 4; round < 36; round = nextRound + 4) {
                    int t0 = table0[s0 & 0xff] ^ table1[s1 >> 8 & 0xff] ^ table2[s2 >> 16 & 0xff]
                            ^ table3[s3 >>> 24] ^ roundKeys[round];
                    int t1 = table0[s1 & 0xff] ^ table1[s2 >> 8 & 0xff] ^ table2[s3 >> 16 & 0xff]
                            ^ table3[s0 >>> 24] ^ roundKeys[round + 1];
                    int t2 = table0[s2 & 0xff] ^ table1[s3 >> 8 & 0xff] ^ table2[s0 >> 16 & 0xff]
                            ^ table3[s1 >>> 24] ^ roundKeys[round + 2];
                    int t3 = table0[s3 & 0xff] ^ table1[s0 >> 8 & 0xff] ^ table2[s1 >> 16 & 0xff]
                            ^ table3[s2 >>> 24] ^ roundKeys[round + 3];
                    nextRound = round + 4;
                    s0 = table0[t0 & 0xff] ^ table1[t1 >> 8 & 0xff] ^ table2[t2 >> 16 & 0xff] ^ table3[t3 >>> 24]
                            ^ roundKeys[nextRound];
                    s1 = table0[t1 & 0xff] ^ table1[t2 >> 8 & 0xff] ^ table2[t3 >> 16 & 0xff] ^ table3[t0 >>> 24]
                            ^ roundKeys[nextRound + 1];
                    s2 = table0[t2 & 0xff] ^ table1[t3 >> 8 & 0xff] ^ table2[t0 >> 16 & 0xff] ^ table3[t1 >>> 24]
                            ^ roundKeys[nextRound + 2];
                    s3 = table0[t3 & 0xff] ^ table1[t0 >> 8 & 0xff] ^ table2[t1 >> 16 & 0xff] ^ table3[t2 >>> 24]
                            ^ roundKeys[nextRound + 3];
                }
                int t0 = table0[s0 & 0xff] ^ table1[s1 >> 8 & 0xff] ^ table2[s2 >> 16 & 0xff] ^ table3[s3 >>> 24]
                        ^ roundKeys[round];
                int t1 = table0[s1 & 0xff] ^ table1[s2 >> 8 & 0xff] ^ table2[s3 >> 16 & 0xff] ^ table3[s0 >>> 24]
                        ^ roundKeys[round + 1];
                int t2 = table0[s2 & 0xff] ^ table1[s3 >> 8 & 0xff] ^ table2[s0 >> 16 & 0xff] ^ table3[s1 >>> 24]
                        ^ roundKeys[round + 2];
                int t3 = table0[s3 & 0xff] ^ table1[s0 >> 8 & 0xff] ^ table2[s1 >> 16 & 0xff] ^ table3[s2 >>> 24]
                        ^ roundKeys[round + 3];
                int last = round + 4;
                block0 = sbox[t0 & 0xff] & 0xff ^ (sbox[t1 >> 8 & 0xff] & 0xff) << 8
                        ^ (sbox[t2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t3 >>> 24] << 24 ^ roundKeys[last + 0];
                block1 = sbox[t1 & 0xff] & 0xff ^ (sbox[t2 >> 8 & 0xff] & 0xff) << 8
                        ^ (sbox[t3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t0 >>> 24] << 24 ^ roundKeys[last + 1];
                block2 = sbox[t2 & 0xff] & 0xff ^ (sbox[t3 >> 8 & 0xff] & 0xff) << 8
                        ^ (sbox[t0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t1 >>> 24] << 24 ^ roundKeys[last + 2];
                block3 = sbox[t3 & 0xff] & 0xff ^ (sbox[t0 >> 8 & 0xff] & 0xff) << 8
                        ^ (sbox[t1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t2 >>> 24] << 24 ^ roundKeys[last + 3];
            }
            switch (i % 8) {
                case 0:
                    chars[i] = (char) (block0 >> 16 ^ chars[i]);
                    break;
                case 1:
                    chars[i] = (char) (block0 ^ chars[i]);
                    break;
                case 2:
                    chars[i] = (char) (block1 >> 16 ^ chars[i]);
                    break;
                case 3:
                    chars[i] = (char) (block1 ^ chars[i]);
                    break;
                case 4:
                    chars[i] = (char) (block2 >> 16 ^ chars[i]);
                    break;
                case 5:
                    chars[i] = (char) (block2 ^ chars[i]);
                    break;
                case 6:
                    chars[i] = (char) (block3 >> 16 ^ chars[i]);
                    break;
                case 7:
                    chars[i] = (char) (block3 ^ chars[i]);
                    break;
                default:
                    break;
            }
        }
        return new String(chars);
    }
}
