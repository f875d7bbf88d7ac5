package module.session.postdata;

/**
 * Registration payload that adds birth year and gender to the identity fields passed to
 * AbstractIdentityPostData; the static members below build and run the keystream that decrypt uses
 * for the comparison in the constructor.
 */
class UserRegistrationPostData extends AbstractIdentityPostData {

  public String  userBirthYear;
  public int     userGender;

  public UserRegistrationPostData(final AppIdentityPostData appIdentityPostData, final DeviceInfoPostData deviceInfoPostData, final String userEmail, final String userPass, final String userBirthYear, final int userGender, final String userSecrKey, final String udid) {
    // The superclass takes the secret key and udid first, then app identity, email, password and
    // device info, an order that differs from this constructor's own parameter order.
    super(userSecrKey, udid, appIdentityPostData, userEmail, userPass, deviceInfoPostData);

    // userBirthYear is assigned only when it differs from decrypt's result for this literal; on a
    // match the field stays null. The first decrypt call here also builds cipherState.
    if(!decrypt("").equals(userBirthYear))
      this.userBirthYear = userBirthYear;

    this.userGender   = userGender;
  }

  /**
   * Java masks shift counts to five bits, so x << -r equals x << (32 - r); rotating 0x11223344 by
   * 8 gives 0x44112233.
   */
  private static final int   rotateRight(final int x, final int r)          { return ((x >>> r) | (x << -r)); }
  /**
   * The top byte is not masked because shifting it left by 24 discards its sign-extension bits.
   */
  private static final int   substituteWord(final byte[] sbox, int i)       { return (sbox[i & 0xFF] & 0xFF) | ((sbox[(i >> 8) & 0xFF] & 0xFF) << 8) | ((sbox[(i >> 16) & 0xFF] & 0xFF) << 16) | (sbox[(i >> 24) & 0xFF] << 24); }

  // Builds the AES tables and round keys. The name of this method is matched by the
  // stack frame hash in locateCallerFrame, so it must not be renamed.
  private static final void values24448() {
    int              i;
    int              j;
    int              temp;

    final int[] pow   = new int[0x100];
    final byte[]sbox  = new byte[0x100];
    final int[] Te0   = new int[0x100];
    final int[] Te1   = new int[0x100];
    final int[] Te2   = new int[0x100];
    final int[] Te3   = new int[0x100];
    final int[] rcon  = new int[30];

    // Fills pow with successive powers of 3 in GF(2^8): j ^ (j << 1) multiplies by 3, and 0x11B
    // reduces when bit 8 is set, e.g. 0x80 becomes 0x180 ^ 0x11B = 0x9B.
    for(i = 0, j = 1; i < 256; i++) {
      pow[i] = j;
      j      = j ^ (j << 1) ^ ((j >>> 7) * 0x11B);
    }
    // Zero has no power of 3, so its S-box entry is set directly.
    sbox[0] = 0x63;

    // pow[255-i] is the inverse of pow[i]; doubling j into 16 bits makes the shifts by 4 to 7 act
    // as byte rotations for the affine step.
    for(i = 0; i < 255; i++) {
      j  = pow[255-i];
      j |= j << 8;
      sbox[pow[i]] = (byte)(j ^ (j>>4 ^ j>>5 ^ j>>6 ^ j>>7) ^ 0x63);
    }
    for(i = 0; i < 256; i++) {
      j      = sbox[i]&0xff;
      // temp is 2·s, so each word packs 3s, s, s and 2s from high byte to low; the other tables
      // are byte rotations of it, since j >>> -8 equals j >>> 24.
      temp   = j<<1^(j>>>7)*0x11B;
      j      = (((j^temp)<<24^j<<16^j<<8^temp)&0xffffffff);
      Te0[i] = j;
      Te1[i] = (j<<8)|(j>>>-8);
      Te2[i] = (j<<16)|(j>>>-16);
      Te3[i] = (j<<24)|(j>>>-24);
    }
    for(i = 0, j = 1; i < 30; i++) {
      rcon[i] = j;
      j       = j << 1^(j>>>7)*0x11B;
    }

    final byte key[] = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    final int  nk    = 4;
    final int  nr    = nk + 6;
    int        c     = 0;

    // Ten rounds need 11 round keys of four words, 44 in all; key bytes are packed little-endian
    // into the first four.
    int[] K = new int[(nr+1)<<2];
    for(i = 0; i < key.length; i += 4) {
      K[c++] = (key[i]&0xFF) | ((key[i+1]&0xFF) << 8) | ((key[i+2]&0xFF) << 16) | (key[i+3] << 24);
    }

    for(i = nk; i < ((nr+1)<<2); i++) {
      temp = K[i-1];
      // Every fourth word is rotated, substituted and XORed with rcon; the nk > 6 branch never
      // runs because nk is 4.
      if(i%nk==0) {
        temp = substituteWord(sbox, rotateRight(temp, 8)) ^ rcon[(i/nk)-1];
      }
      else if(nk>6 && i%nk == 4) {
        temp = substituteWord(sbox, temp);
      }
      K[i] = K[i-nk]^temp;
    }

    final int[] salt = {0, 0, 0, 0};
    // Slots 0 to 6 hold the S-box, the four tables, the round keys and the salt; slot 7 receives
    // the stack depth from locateCallerFrame and stays null if no frame matches.
    cipherState = new Object[] { sbox, Te0, Te1, Te2, Te3, K, salt, null };
    locateCallerFrame();
  }

  // Stores the stack depth of the frame whose class and method name hash matches,
  // so decrypt can find its caller at the same depth.
  private static final void locateCallerFrame() {
    try {
      final StackTraceElement[] stes = Thread.currentThread().getStackTrace();

      // Starting at 1 skips the getStackTrace frame itself.
      for(int i = 1, len = stes.length; i < len; i++) {
        StringBuilder sb = new StringBuilder();
        try {
          sb = sb.append(stes[i].getClassName()).append(stes[i].getMethodName());
        } catch(Exception e) {
          cipherState[7] = 4;
        } finally {
          // The check is in finally, so it runs after the catch too, and a later match overwrites
          // the value 4.
          if(sb.toString().hashCode() == -552119876) {
            cipherState[7] = i;
            return;
          }
        }
      }
    } catch(Exception e) {
      cipherState[7] = 3;
    }
  }

  private static Object[] cipherState = null;

  // XORs the characters with a keystream derived from the caller's class and method name.
  static final String decrypt(final String ttl)
  {
    if(cipherState == null) {
      values24448();
    }

    final StackTraceElement[] stes = Thread.currentThread().getStackTrace();
    int     v1,v2,v3,v4,t1,t2,t3,t4;

    // The depth is applied to decrypt's own stack, so the hash comes from the frame that many
    // levels up; a different caller gives a different keystream.
    int hc = (stes[(Integer)cipherState[7]].getClassName() + stes[(Integer)cipherState[7]].getMethodName()).hashCode();
    v1 = hc ^ ((int[])cipherState[6])[0];
    v2 = hc ^ ((int[])cipherState[6])[1];
    v3 = hc ^ ((int[])cipherState[6])[2];
    v4 = hc ^ ((int[])cipherState[6])[3];

    final int K[]     = (int[])cipherState[5];
    final int Te0[]   = (int[])cipherState[1];
    final int Te1[]   = (int[])cipherState[2];
    final int Te2[]   = (int[])cipherState[3];
    final int Te3[]   = (int[])cipherState[4];
    final byte[]sbox  = (byte[])cipherState[0];

    final char[] arr  = ttl.toCharArray();
    for(int i = 0, len = arr.length; i < len; i++) {
      // At each 8-character boundary the state is encrypted again: one key XOR, four loop passes
      // of two rounds, one more round, then a final S-box round, consuming exactly 44 round-key
      // words.
      if(i % 8 == 0) {
        int r, rk = 0;
        v1 ^= K[rk++]; v2 ^= K[rk++]; v3 ^= K[rk++]; v4 ^= K[rk++];
        for(r = 4; r < 36; r+=8) {
          t1 = Te0[v1 & 0xFF] ^ Te1[(v2>>8) & 0xFF] ^ Te2[(v3>>16) & 0xFF] ^ Te3[v4>>>24] ^ K[rk++];
          t2 = Te0[v2 & 0xFF] ^ Te1[(v3>>8) & 0xFF] ^ Te2[(v4>>16) & 0xFF] ^ Te3[v1>>>24] ^ K[rk++];
          t3 = Te0[v3 & 0xFF] ^ Te1[(v4>>8) & 0xFF] ^ Te2[(v1>>16) & 0xFF] ^ Te3[v2>>>24] ^ K[rk++];
          t4 = Te0[v4 & 0xFF] ^ Te1[(v1>>8) & 0xFF] ^ Te2[(v2>>16) & 0xFF] ^ Te3[v3>>>24] ^ K[rk++];
          v1 = Te0[t1 & 0xFF] ^ Te1[(t2>>8) & 0xFF] ^ Te2[(t3>>16) & 0xFF] ^ Te3[t4>>>24] ^ K[rk++];
          v2 = Te0[t2 & 0xFF] ^ Te1[(t3>>8) & 0xFF] ^ Te2[(t4>>16) & 0xFF] ^ Te3[t1>>>24] ^ K[rk++];
          v3 = Te0[t3 & 0xFF] ^ Te1[(t4>>8) & 0xFF] ^ Te2[(t1>>16) & 0xFF] ^ Te3[t2>>>24] ^ K[rk++];
          v4 = Te0[t4 & 0xFF] ^ Te1[(t1>>8) & 0xFF] ^ Te2[(t2>>16) & 0xFF] ^ Te3[t3>>>24] ^ K[rk++];
        }
        t1 = Te0[v1 & 0xFF] ^ Te1[(v2>>8) & 0xFF] ^ Te2[(v3>>16) & 0xFF] ^ Te3[v4>>>24] ^ K[rk++];
        t2 = Te0[v2 & 0xFF] ^ Te1[(v3>>8) & 0xFF] ^ Te2[(v4>>16) & 0xFF] ^ Te3[v1>>>24] ^ K[rk++];
        t3 = Te0[v3 & 0xFF] ^ Te1[(v4>>8) & 0xFF] ^ Te2[(v1>>16) & 0xFF] ^ Te3[v2>>>24] ^ K[rk++];
        t4 = Te0[v4 & 0xFF] ^ Te1[(v1>>8) & 0xFF] ^ Te2[(v2>>16) & 0xFF] ^ Te3[v3>>>24] ^ K[rk++];
        v1 = ((sbox[t1 & 0xFF] & 0xFF) ^ (sbox[(t2 >> 8) & 0xFF] & 0xFF) << 8 ^ (sbox[(t3 >> 16) & 0xFF] & 0xFF) << 16 ^ (sbox[t4>>>24] << 24) ^ K[rk++]);
        v2 = ((sbox[t2 & 0xFF] & 0xFF) ^ (sbox[(t3 >> 8) & 0xFF] & 0xFF) << 8 ^ (sbox[(t4 >> 16) & 0xFF] & 0xFF) << 16 ^ (sbox[t1>>>24] << 24) ^ K[rk++]);
        v3 = ((sbox[t3 & 0xFF] & 0xFF) ^ (sbox[(t4 >> 8) & 0xFF] & 0xFF) << 8 ^ (sbox[(t1 >> 16) & 0xFF] & 0xFF) << 16 ^ (sbox[t2>>>24] << 24) ^ K[rk++]);
        v4 = ((sbox[t4 & 0xFF] & 0xFF) ^ (sbox[(t1 >> 8) & 0xFF] & 0xFF) << 8 ^ (sbox[(t2 >> 16) & 0xFF] & 0xFF) << 16 ^ (sbox[t3>>>24] << 24) ^ K[rk++]);
      }

      // Each 32-bit word yields two 16-bit chars, high half first; because this is XOR, a second
      // call from the same caller restores the input.
      switch(i%8) {
        case 0: arr[i] ^= (char) ((v1 >> 16)&0xFFFF); break;
        case 1: arr[i] ^= (char) (v1&0xFFFF);   break;
        case 2: arr[i] ^= (char) ((v2 >> 16)&0xFFFF); break;
        case 3: arr[i] ^= (char) (v2&0xFFFF);   break;
        case 4: arr[i] ^= (char) ((v3 >> 16)&0xFFFF); break;
        case 5: arr[i] ^= (char) (v3&0xFFFF);   break;
        case 6: arr[i] ^= (char) ((v4 >> 16)&0xFFFF); break;
        case 7: arr[i] ^= (char) (v4&0xFFFF);   break;
      }
    }

    return new String(arr);
  }
}
