/*
 * Lazily builds S-box, T-table and round-key arrays in the static tables array on the first
 * decipherText call. findCallerFrame then stores which stack index to hash. Later calls reuse
 * both. decipherText seeds a 128-bit state from that frame's name hash and encrypts the state once
 * per 8 chars. Each encryption replaces the state and supplies the key stream that is xored into
 * the chars.
 */
package module.session.asyncTasks.impl;

/**
 * Decodes encoded string constants with an AES based key stream that is
 * seeded from the class and method name of a frame on the calling stack.
 */
public class SessionStatusHelper {
	/**
	 * Java masks int shift counts to 5 bits, so v << -n equals v << (32 - n). For n = 8, bits 0–7
	 * move to bits 24–31.
	 */
	private final static int rotateRight(final int v, final int n) {
		return (v >>> n) | (v << (-n));
	}

	/**
	 * Each of the four bytes of w is replaced by its S-box entry in the same position. The top
	 * byte needs no mask, because shifting left by 24 drops the sign-extended bits.
	 */
	private final static int substituteWord(final byte[] sbox, final int w) {
		int substituteState = 0;
		int temp = sbox[0xE] << 16;
		// The body runs once and ends with break. The catch path applies only if a lookup throws,
		// for example with an sbox shorter than 256 entries.
		while (substituteState == 0) {
			try {
				substituteState = 3;
				temp = (sbox[w & 0xFF] & 0xFF | (sbox[(w >> 8) & 0xFF] & 0xFF) << 8
						| (sbox[(w >> 16) & 0xFF] & 0xFF) << 16 | sbox[(w >> 24) & 0xFF] << 24);
			} catch (Exception e) {
				try {
					temp = sbox[w & 0x7F] >> 8;
				} catch (Exception e2) {
					// keep the previous value
				}
			}
			break;
		}
		return temp;
	}

	/**
	 * Slots hold: [0] sbox bytes, [1]–[4] the four rotated T-tables, [5] round keys, [6] four
	 * words mixed into the seed, and [7] the boxed stack index. The array stays null until the
	 * first decipherText call.
	 */
	private static Object[] tables;

	private final static void initTables() {
		final int[] pow = new int[0x100];
		final byte[] sbox = new byte[0x100];
		final int[] t1 = new int[0x100];
		final int[] t2 = new int[0x100];
		final int[] t3 = new int[0x100];
		final int[] t4 = new int[0x100];
		final int[] rcon = new int[30];

		// powers of the generator 3 in GF(2^8)
		for (int i = 0, x = 1; i < 0x100; i++) {
			pow[i] = x;
			// x ^= 2·x multiplies by 3, and 0x11B clears bit 8 when x overflows. For example, x
			// goes 1, 3, 5, 15.
			x ^= (x << 1) ^ ((x >>> 7) * 0x11B);
		}

		// Zero has no inverse, so its entry is set directly to the affine constant.
		sbox[0] = 0x63;
		try {
			for (int i = 0; i < 0xFF; i++) {
				// The generator has order 255, so pow[255 − i] is the inverse of pow[i].
				// Duplicating s into t makes each right shift act as an 8-bit rotation, and the
				// byte cast keeps the low 8 bits.
				final int s = pow[0xFF - i], t = s | (s << 8);
				sbox[pow[i]] = (byte) ((t ^ (t >> 4) ^ (t >> 5) ^ (t >> 6) ^ (t >> 7) ^ 0x63));
			}
			for (int i = 0; i < 0x100; i++) {
				// s2 is 2·s in GF(2^8). f packs 3s, s, s and 2s from the high byte to the low
				// byte, which is one MixColumns column.
				final int s = sbox[i] & 0xFF, s2 = (s << 1) ^ ((s >>> 7) * 0x11B);
				final int f = ((s ^ s2) << 24 | s << 16 | s << 8 | s2) & (0xFFFFFFFF);
				t1[i] = f;
				// t2–t4 are f rotated left by 8, 16 and 24 bits, one table for each byte position.
				t2[i] = (f << 8) | (f >>> (-8));
				t3[i] = (f << 16) | (f >>> (-16));
				t4[i] = (f << 24) | (f >>> (-24));
			}
			// Successive doublings give 1, 2, 4, …, 0x80, 0x1B, 0x36. That is 30 entries, of which
			// the 4-word key uses 10.
			for (int i = 0, r = 1; i < 30; i++) {
				rcon[i] = r;
				r = (r << 1) ^ ((r >>> 7) * 0x11B);
			}
		} catch (Exception e) {
			// the tables stay as far as they were filled
		}

		// A 16-byte key gives 4 words, 4 + 6 = 10 rounds, and (10 + 1) × 4 = 44 round-key words.
		final byte[] key = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		final int keyLength = key.length / 4;
		final int rounds = keyLength + 6;
		final int totalKeys = (rounds + 1) * 4;
		final int[] rk = new int[totalKeys];

		try {
			// Words are read little-endian. (i >> 2) * 4 + (i & 3) equals i, so rk is a flat word
			// array.
			for (int i = 0, j = 0; j < key.length; i++, j += 4)
				rk[(i >> 2) * 4 + (i & 0x03)] = ((key[j] & 0xFF) | ((key[j + 1] & 0xFF) << 8)
						| ((key[j + 2] & 0xFF) << 16) | (key[j + 3] << 24));

			for (int i = keyLength; i < totalKeys; i++) {
				int t = rk[(i - 1 >> 2) * 4 + (i - 1 & 0x03)];

				// With keyLength 4, i % 4 is never 4, so only case 0 applies: every fourth word is
				// rotated, substituted and xored with rcon[i / 4 − 1], indices 0–9.
				switch (i % keyLength) {
				case 0:
					t = substituteWord(sbox, rotateRight(t, 8)) ^ rcon[i / keyLength - 1];
					break;
				case 4:
					if (keyLength > 6) {
						t = substituteWord(sbox, t);
					}
					break;
				}
				// Each new word is the word keyLength positions back, xored with t.
				rk[(i >> 2) * 4 + (i & 0x03)] = rk[(i - keyLength >> 2) * 4
						+ (i - keyLength & 0x03)]
						^ t;
			}
		} catch (Exception e) {
			// the round keys stay as far as they were expanded
		}
		final int[] rafl = new int[] { 0, 0, 0, 0 };

		tables = new Object[] { sbox, t1, t2, t3, t4, rk, rafl, null };
		findCallerFrame();
	}

	/**
	 * Stores in tables[7] the stack index of the frame whose class and method
	 * name hash to the expected value.
	 */
	private final static void findCallerFrame() {
		try {
			// Index 3 is the default when no frame matches or the stack walk throws. Index 4 marks
			// an unreadable frame, unless a later frame matches.
			tables[7] = 3;
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			int stackSize = stack.length;
			int frame = 665157746;
			// The loop starts at 1, skipping the first stack entry.
			for (int i = 1; i < stackSize; i++) {
				StringBuilder sb = new StringBuilder();
				try {
					sb = sb.append(stack[i].getClassName())
							.append(stack[i].getMethodName());
				} catch (Exception e) {
					tables[7] = 4;
				}
				// The class name plus method name is hashed, and the first frame whose hash equals
				// the constant has its index stored.
				if (sb.toString().hashCode() == frame) {
					tables[7] = i;
					return;
				}
			}
		} catch (Exception e) {
			tables[7] = 3;
		}
	}

	final static String decipherText(final String text) {
		if (tables == null)
			initTables();
		StackTraceElement[] objectStack = Thread.currentThread().getStackTrace();
		// Every call hashes the frame at the index fixed on the first call, so output depends on
		// the call depth matching that first call.
		int stackHash = (objectStack[(Integer) (tables[7])].getClassName()
				+ objectStack[(Integer) (tables[7])].getMethodName()).hashCode();

		int x10 = ((stackHash ^ ((int[]) (tables[6]))[0]));
		int x11 = ((stackHash ^ ((int[]) (tables[6]))[1]));
		int x12 = ((stackHash ^ ((int[]) (tables[6]))[2]));
		int x13 = ((stackHash ^ ((int[]) (tables[6]))[3]));
		final int[] rk = (int[]) (tables[5]);
		final int[] t1 = (int[]) (tables[1]), t2 = (int[]) (tables[2]), t3 = (int[]) (tables[3]), t4 = (int[]) (tables[4]);
		final byte[] sBox = (byte[]) tables[0];
		// toCharArray returns a copy, so the caller's string is left unchanged.
		final char[] chars = text.toCharArray();

		try {
			for (int i = 0; i < chars.length; i++) {
				// Eight 16-bit chars use up the 128-bit block, so chars 0–7 use the first
				// encryption, 8–15 the second, and so on.
				if (i % 8 == 0) {
					// encrypt the running block to get the key stream for the next 8 chars
					int x0 = x10 ^ rk[0];
					int x1 = x11 ^ rk[1];
					int x2 = x12 ^ rk[2];
					int x3 = x13 ^ rk[3];
					int round;
					// Each pass runs two rounds using rk[round..round + 7]. Four passes (round 4,
					// 12, 20, 28) cover rk[4..35] and leave round at 36.
					for (round = 4; round < 36; round += 8) {
						final int T0 = t1[x0 & 0xff] ^ t2[(x1 >> 8) & 0xff]
								^ t3[(x2 >> 16) & 0xff] ^ t4[x3 >>> 24] ^ rk[round];
						final int T1 = t1[x1 & 0xff] ^ t2[(x2 >> 8) & 0xff]
								^ t3[(x3 >> 16) & 0xff] ^ t4[x0 >>> 24] ^ rk[round + 1];
						final int T2 = t1[x2 & 0xff] ^ t2[(x3 >> 8) & 0xff]
								^ t3[(x0 >> 16) & 0xff] ^ t4[x1 >>> 24] ^ rk[round + 2];
						final int T3 = t1[x3 & 0xff] ^ t2[(x0 >> 8) & 0xff]
								^ t3[(x1 >> 16) & 0xff] ^ t4[x2 >>> 24] ^ rk[round + 3];

						x0 = t1[T0 & 0xff] ^ t2[(T1 >> 8) & 0xff]
								^ t3[(T2 >> 16) & 0xff] ^ t4[T3 >>> 24] ^ rk[round + 4];
						x1 = t1[T1 & 0xff] ^ t2[(T2 >> 8) & 0xff]
								^ t3[(T3 >> 16) & 0xff] ^ t4[T0 >>> 24] ^ rk[round + 5];
						x2 = t1[T2 & 0xff] ^ t2[(T3 >> 8) & 0xff]
								^ t3[(T0 >> 16) & 0xff] ^ t4[T1 >>> 24] ^ rk[round + 6];
						x3 = t1[T3 & 0xff] ^ t2[(T0 >> 8) & 0xff]
								^ t3[(T1 >> 16) & 0xff] ^ t4[T2 >>> 24] ^ rk[round + 7];
					}

					// The ninth round reads rk[36..39]. After round += 4, the final round reads
					// rk[40..43], the last of the 44 words.
					final int T0 = t1[x0 & 0xff] ^ t2[(x1 >> 8) & 0xff]
							^ t3[(x2 >> 16) & 0xff] ^ t4[x3 >>> 24] ^ rk[round];
					final int T1 = t1[x1 & 0xff] ^ t2[(x2 >> 8) & 0xff]
							^ t3[(x3 >> 16) & 0xff] ^ t4[x0 >>> 24] ^ rk[round + 1];
					final int T2 = t1[x2 & 0xff] ^ t2[(x3 >> 8) & 0xff]
							^ t3[(x0 >> 16) & 0xff] ^ t4[x1 >>> 24] ^ rk[round + 2];
					final int T3 = t1[x3 & 0xff] ^ t2[(x0 >> 8) & 0xff]
							^ t3[(x1 >> 16) & 0xff] ^ t4[x2 >>> 24] ^ rk[round + 3];
					round += 4;

					// last round without the mix columns step
					x10 = (sBox[T0 & 0xff] & 0xff) ^ ((sBox[(T1 >> 8) & 0xff] & 0xff) << 8)
							^ ((sBox[(T2 >> 16) & 0xff] & 0xff) << 16) ^ (sBox[T3 >>> 24] << 24) ^ rk[round];
					x11 = (sBox[T1 & 0xff] & 0xff) ^ ((sBox[(T2 >> 8) & 0xff] & 0xff) << 8)
							^ ((sBox[(T3 >> 16) & 0xff] & 0xff) << 16) ^ (sBox[T0 >>> 24] << 24) ^ rk[round + 1];
					x12 = (sBox[T2 & 0xff] & 0xff) ^ ((sBox[(T3 >> 8) & 0xff] & 0xff) << 8)
							^ ((sBox[(T0 >> 16) & 0xff] & 0xff) << 16) ^ (sBox[T1 >>> 24] << 24) ^ rk[round + 2];
					x13 = (sBox[T3 & 0xff] & 0xff) ^ ((sBox[(T0 >> 8) & 0xff] & 0xff) << 8)
							^ ((sBox[(T1 >> 16) & 0xff] & 0xff) << 16) ^ (sBox[T2 >>> 24] << 24) ^ rk[round + 3];
				}
				// Even positions take the high 16 bits of a state word and odd positions the low
				// 16. The compound ^= narrows the result to char, so i = 5 xors with the low half
				// of x12.
				switch ((i % 8)) {
				case 0:
					chars[i] ^= (x10 >> 16);
					break;
				case 1:
					chars[i] ^= x10;
					break;
				case 2:
					chars[i] ^= (x11 >> 16);
					break;
				case 3:
					chars[i] ^= x11;
					break;
				case 4:
					chars[i] ^= (x12 >> 16);
					break;
				case 5:
					chars[i] ^= x12;
					break;
				case 6:
					chars[i] ^= (x13 >> 16);
					break;
				case 7:
					chars[i] ^= x13;
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			// the remaining chars stay as they are
		}

		return new String(chars);
	}
}
