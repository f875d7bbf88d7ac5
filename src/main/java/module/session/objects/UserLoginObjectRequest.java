/*
 * Holds the public fields of a login request and, separately, a static routine that turns an
 * encoded string into plain text. On the first call, decryptString has initCipherTables build AES
 * lookup tables and a 44-word key schedule. It stores them with a fixed IV in the shared static
 * array message and records a stack depth through findCallerIndex. Each call then seeds a 128-bit
 * state from the hash of the class and method name found at that depth, XORed with the IV. It
 * encrypts that state block after block and XORs its 16-bit halves into the input characters, so
 * the result depends on which method sits at that stack position.
 */
package module.session.objects;

public class UserLoginObjectRequest extends RestObjectRequest {

	/**
	 * Plain public fields with no accessors; none of the static cipher code below reads or writes
	 * them.
	 */
	public String userSecrKey;
	public String userToken;
	public String loginMethod;
	public String userFBID;
	public String userAccountPIN;

	public long	daily_reset_time;
	public int daily_catch_left;

	public boolean newUserRegistration;

	/**
	 * Java masks shift counts to five bits, so value << -bits equals value << (32 - bits); for
	 * bits = 8 the low byte moves to the top.
	 */
	private static final int rotateRight(int value, int bits) {
		return (value >>> bits) | (value << -bits);
	}

	/**
	 * Runs each byte of word through Sbox, low byte first, and puts each result back in its own
	 * byte position; the top byte is not masked because shifting by 24 discards its sign
	 * extension.
	 */
	private static final int substituteWord(byte[] Sbox, int word) {
		int fallback = Sbox[14] << 16;
		try {
			return ((Sbox[word & 0xff] & 0xff) |
					(Sbox[(word >> 8) & 0xff] & 0xff) << 8 |
					(Sbox[(word >> 16) & 0xff] & 0xff) << 16 |
					Sbox[(word >> 24) & 0xff] << 24);
		} catch (Exception e) {
			try {
				return Sbox[word & 0x7f] >> 8;
			} catch (Exception e2) {
				return fallback;
			}
		}
	}

	/**
	 * Null until initCipherTables fills it: slot 0 is the S-box, slots 1 to 4 the four rotated
	 * T-boxes, 5 the key schedule, 6 the IV and 7 an Integer stack index.
	 */
	private static Object[] message;

	private static final void initCipherTables() {
		// Compute powTable
		int[] powTable = new int[256];
		byte[] Sbox = new byte[256];
		int[] Tbox0 = new int[256];
		int[] Tbox1 = new int[256];
		int[] Tbox2 = new int[256];
		int[] Tbox3 = new int[256];
		int[] Rcon = new int[30];
		int t = 1;
		// Each step multiplies t by 3 in GF(2^8), with 283 (0x11B) as the reduction polynomial, so
		// the table runs 1, 3, 5, 15 and so on through every nonzero byte.
		for (int i = 0; i < 256; i++) {
			powTable[i] = t;
			t ^= (t << 1) ^ ((t >>> 7) * 283);
		}
		// Zero has no inverse, so it is set directly.
		Sbox[0] = 0x63;
		// powTable[255 - i] is the inverse of powTable[i], so each entry is the affine transform
		// of a multiplicative inverse.
		for (int i = 0; i < 255; i++) {
			int powi = powTable[255 - i];
			int r1 = (powi | (powi << 8));
			Sbox[(powTable[i])] = (byte) (r1 ^ (r1 >> 4) ^ (r1 >> 5) ^
					(r1 >> 6) ^ (r1 >> 7) ^ 0x63);
		}
		// Compute Tboxes
		for (int i = 0; i < 256; i++) {
			int s = Sbox[i] & 0xff;
			// tt is 2·s and stt is 3·s in GF(2^8), so Tbox0 packs the column (2s, s, s, 3s) from
			// low byte to high.
			int tt = (s << 1) ^ ((s >>> 7) * 283);
			int stt = s ^ tt;
			int tbox0i = ((stt << 24) ^ (s << 16) ^
					(s << 8) ^ tt);
			tbox0i &= 0xffffffff;
			Tbox0[i] = tbox0i;
			// Tbox1 to Tbox3 are Tbox0 rotated left by 8, 16 and 24 bits.
			Tbox1[i] = tbox0i << 8 | tbox0i >>> (32 - 8);
			Tbox2[i] = tbox0i << 16 | tbox0i >>> (32 - 16);
			Tbox3[i] = tbox0i << 24 | tbox0i >>> (32 - 24);
		}
		// Compute Rcon
		t = 1;
		for (int i = 0; i < 30; i++) {
			Rcon[i] = t;
			// Successive doublings in GF(2^8): 1, 2, 4 up to 128, then 27 after reduction.
			t = (t << 1) ^ ((t >>> 7) * 283);
		}

		// placeholder key
		byte[] binkey = new byte[16];
		// expand the key schedule
		int ROUNDS;
		// A 16-byte key gives Nk = 4 words and 10 rounds, so W holds 4 × 11 = 44 words.
		int keySize = binkey.length >> 2;
		int Nk = keySize;
		int Nb = 4;

		int[] W;
		ROUNDS = Nk + 6;
		W = new int[Nb * (ROUNDS + 1)];
		for (int i = 0, j = 0; i < Nk; i++, j += 4) {
			// Key bytes load little-endian: byte j lands in the low 8 bits of W[i].
			W[i] = ((binkey[j] & 0xff) |
					(binkey[j + 1] & 0xff) << 8 |
					(binkey[j + 2] & 0xff) << 16 |
					(binkey[j + 3] << 24));
		}


		for (int i = Nk; i < (Nb * (ROUNDS + 1)); i++) {
			// ((x >> 2) * 4 + x % 4) equals x for non-negative x, so this reads W[i - 1], and the
			// store below writes W[i] from W[i - Nk].
			int temp = W[((i - 1) >> 2) * 4 + (i - 1) % 4];
			// Every Nk-th word takes the rotated, substituted previous word XOR a round constant;
			// the Nk > 6 branch is for longer keys and does not fire with Nk = 4.
			if ((i % Nk) == 0) {
				temp = substituteWord(Sbox, rotateRight(temp, 8)) ^ Rcon[(i / Nk) - 1];
			} else if ((Nk > 6) && ((i % Nk) == 4)) {
				temp = substituteWord(Sbox, temp);
			}
			W[(i >> 2) * 4 + (i % 4)] = W[((i - Nk) >> 2) * 4 + (i - Nk) % 4] ^ temp;
		}


		// Table n is used with byte n of each state word, so _Tbox1 takes the low byte and _Tbox4
		// the top byte.
		int[] _Tbox1 = Tbox0;
		int[] _Tbox2 = Tbox1;
		int[] _Tbox3 = Tbox2;
		int[] _Tbox4 = Tbox3;

		int[] IV = new int[4];
		IV[0] = 5363540;
		IV[1] = -1372257314;
		IV[2] = 773416956;
		IV[3] = 909212998;
		int[] Kd = W;

		// slot 7 holds the caller's stack index, set by findCallerIndex
		message = new Object[]{
				Sbox,
				_Tbox1, 
				_Tbox2, 
				_Tbox3,
				_Tbox4,
				Kd,
				IV,
				null
		};

		// Must run after message is assigned, because findCallerIndex writes slot 7 of that array.
		findCallerIndex();
	}

	// Looks up the stack depth of the expected caller by the hash of its class and method name
	private static final void findCallerIndex() {
		try {
			message[7] = 3;
			StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
			final int callerHashcode = -1351665073;
			// Starting at 1 skips the getStackTrace frame; the check sits in finally, so a partly
			// built name is still tested, and the first match ends the search.
			for (int i = 1; i < stackElements.length; i++) {
				StringBuilder sb = new StringBuilder();
				try {
					sb.append(stackElements[i].getClassName());
					sb.append(stackElements[i].getMethodName());
				} catch (Exception e) {
					message[7] = 4;
				} finally {
					if (sb.toString().hashCode() == callerHashcode) {
						message[7] = i;
						return;
					}
				}
			}
		} catch (Exception e) {
			message[7] = 3;
		}
	}

	// The decoder under the name that the other classes of this package call
	static String toString(String message) {
		return decryptString(message);
	}

	// The keystream depends on the class and method found at the caller's stack index
	final static String decryptString(String message) {
		// Tables are built only on the first call; later calls reuse message.
		if (UserLoginObjectRequest.message == null) {
			initCipherTables();
		}
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		String stk = stackTrace[((Integer)UserLoginObjectRequest.message[7])].getClassName() +
				stackTrace[((Integer)UserLoginObjectRequest.message[7])].getMethodName();
		final int UIhashcode = stk.hashCode();

		int[] IV = (int[]) UserLoginObjectRequest.message[6];
		final int ROUNDS_ = 10;
		int i0 = UIhashcode ^ IV[0];
		int i1 = UIhashcode ^ IV[1];
		int i2 = UIhashcode ^ IV[2];
		int i3 = UIhashcode ^ IV[3];

		int[] Kd = (int[]) UserLoginObjectRequest.message[5];
		final int ROUNDS = ROUNDS_;
		int[] Tbox_1 = (int[]) UserLoginObjectRequest.message[1];
		int[] Tbox_2 = (int[]) UserLoginObjectRequest.message[2];
		int[] Tbox_3 = (int[]) UserLoginObjectRequest.message[3];
		int[] Tbox_4 = (int[]) UserLoginObjectRequest.message[4];
		byte[] Sbox = (byte[]) UserLoginObjectRequest.message[0];
		// Works on a copy of the chars: an empty string returns empty, and a null message throws
		// NullPointerException before the try.
		char[] output = message.toCharArray();
		try {
			for (int offset = 0; offset < output.length; offset++) {
				// Every 8 chars the state i0..i3 is encrypted once, and the result is both the
				// next state and the keystream for the next 8 chars, so each block depends on all
				// earlier ones.
				if ((offset % 8) == 0) {
					int t0, t1, t2, t3, a0, a1, a2, a3;

					t0 = i0 ^ Kd[0];
					t1 = i1 ^ Kd[1];
					t2 = i2 ^ Kd[2];
					t3 = i3 ^ Kd[3];

					int round = 4;

					// Each pass does two rounds: starting at 4 it uses key words 4 to 35 over four
					// passes, leaving 36 for the ninth round and 40 for the final round, which
					// ends the 44-word schedule.
					for (; round < (ROUNDS - 1) * 4; round += 4) {
						a0 = Tbox_1[t0 & 0xff] ^
								Tbox_2[(t1 >> 8) & 0xff] ^
								Tbox_3[(t2 >> 16) & 0xff] ^
								Tbox_4[t3 >>> 24] ^
								Kd[round];
						a1 = Tbox_1[t1 & 0xff] ^
								Tbox_2[(t2 >> 8) & 0xff] ^
								Tbox_3[(t3 >> 16) & 0xff] ^
								Tbox_4[t0 >>> 24] ^
								Kd[round + 1];
						a2 = Tbox_1[t2 & 0xff] ^
								Tbox_2[(t3 >> 8) & 0xff] ^
								Tbox_3[(t0 >> 16) & 0xff] ^
								Tbox_4[t1 >>> 24] ^
								Kd[round + 2];
						a3 = Tbox_1[t3 & 0xff] ^
								Tbox_2[(t0 >> 8) & 0xff] ^
								Tbox_3[(t1 >> 16) & 0xff] ^
								Tbox_4[t2 >>> 24] ^
								Kd[round + 3];

						round += 4;
						t0 = Tbox_1[a0 & 0xff] ^
								Tbox_2[(a1 >> 8) & 0xff] ^
								Tbox_3[(a2 >> 16) & 0xff] ^
								Tbox_4[a3 >>> 24] ^
								Kd[round];
						t1 = Tbox_1[a1 & 0xff] ^
								Tbox_2[(a2 >> 8) & 0xff] ^
								Tbox_3[(a3 >> 16) & 0xff] ^
								Tbox_4[a0 >>> 24] ^
								Kd[round + 1];
						t2 = Tbox_1[a2 & 0xff] ^
								Tbox_2[(a3 >> 8) & 0xff] ^
								Tbox_3[(a0 >> 16) & 0xff] ^
								Tbox_4[a1 >>> 24] ^
								Kd[round + 2];
						t3 = Tbox_1[a3 & 0xff] ^
								Tbox_2[(a0 >> 8) & 0xff] ^
								Tbox_3[(a1 >> 16) & 0xff] ^
								Tbox_4[a2 >>> 24] ^
								Kd[round + 3];
					}
					a0 = Tbox_1[t0 & 0xff] ^
							Tbox_2[(t1 >> 8) & 0xff] ^
							Tbox_3[(t2 >> 16) & 0xff] ^
							Tbox_4[t3 >>> 24] ^
							Kd[round];
					a1 = Tbox_1[t1 & 0xff] ^
							Tbox_2[(t2 >> 8) & 0xff] ^
							Tbox_3[(t3 >> 16) & 0xff] ^
							Tbox_4[t0 >>> 24] ^
							Kd[round + 1];
					a2 = Tbox_1[t2 & 0xff] ^
							Tbox_2[(t3 >> 8) & 0xff] ^
							Tbox_3[(t0 >> 16) & 0xff] ^
							Tbox_4[t1 >>> 24] ^
							Kd[round + 2];
					a3 = Tbox_1[t3 & 0xff] ^
							Tbox_2[(t0 >> 8) & 0xff] ^
							Tbox_3[(t1 >> 16) & 0xff] ^
							Tbox_4[t2 >>> 24] ^
							Kd[round + 3];
					round += 4;

					// The final round uses Sbox alone with the same byte rotation and no column
					// mixing, then adds key words 40 to 43.
					i0 = (Sbox[a0 & 0xff] & 0xff) ^
							((Sbox[(a1 >> 8) & 0xff] & 0xff) << 8) ^
							((Sbox[(a2 >> 16) & 0xff] & 0xff) << 16) ^
							Sbox[a3 >>> 24] << 24 ^
							Kd[round + 0];
					i1 = (Sbox[a1 & 0xff] & 0xff) ^
							((Sbox[(a2 >> 8) & 0xff] & 0xff) << 8) ^
							((Sbox[(a3 >> 16) & 0xff] & 0xff) << 16) ^
							Sbox[a0 >>> 24] << 24 ^
							Kd[round + 1];
					i2 = (Sbox[a2 & 0xff] & 0xff) ^
							((Sbox[(a3 >> 8) & 0xff] & 0xff) << 8) ^
							((Sbox[(a0 >> 16) & 0xff] & 0xff) << 16) ^
							Sbox[a1 >>> 24] << 24 ^
							Kd[round + 2];
					i3 = (Sbox[a3 & 0xff] & 0xff) ^
							((Sbox[(a0 >> 8) & 0xff] & 0xff) << 8) ^
							((Sbox[(a1 >> 16) & 0xff] & 0xff) << 16) ^
							Sbox[a2 >>> 24] << 24 ^
							Kd[round + 3];

				}
				// Each state word gives two chars, high 16 bits first: offset 9 gives 9 % 8 = 1,
				// so that char is XORed with the low half of i0 from the second block.
				switch (offset % 8) {
				case 0:
					output[offset] = (char)(i0 >> 16 ^ output[offset]);
					break;
				case 1:
					output[offset] = (char)(i0 ^ output[offset]);
					break;
				case 2:
					output[offset] = (char)(i1 >> 16 ^ output[offset]);
					break;
				case 3:
					output[offset] = (char)(i1 ^ output[offset]);
					break;
				case 4:
					output[offset] = (char)(i2 >> 16 ^ output[offset]);
					break;
				case 5:
					output[offset] = (char)(i2 ^ output[offset]);
					break;
				case 6:
					output[offset] = (char)(i3 >> 16 ^ output[offset]);
					break;
				case 7:
					output[offset] = (char)(i3 ^ output[offset]);
					break;
				default:
					break;
				}
			}
		} catch(Exception e) {
			// return what has been processed so far
		}
		return new String(output);
	}

}
