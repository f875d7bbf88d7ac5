/*
 * Bitmap-backed resource that also hosts the string transform used by the module's reflective
 * calls. On first use, getProgress builds AES lookup tables and an expanded 128-bit key schedule
 * into the static mediaThreadCounter array, then records a stack depth. Each call seeds a 128-bit
 * block from the hash of the calling frame's class and method name. It encrypts that block
 * repeatedly in output-feedback fashion and XORs 16-bit halves of it into the characters. Because
 * XOR is its own inverse, the same call both encodes and decodes for a given caller.
 */
package module.MediaPool.impl;

import android.graphics.Bitmap;

import module.MediaPool.AbstractResource;

public class Resource extends AbstractResource<Bitmap> {
   /**
    * Null until initTables runs. Slot 0 holds the S-box, slots 1 to 4 the four round tables, slot
    * 5 the round keys, slot 6 the nonce words and slot 7 an Integer stack depth set by
    * initKeyState.
    */
   private static Object[] mediaThreadCounter;

   public Resource(Bitmap bitmap, String id) {
      super(bitmap, id);
   }

   /**
    * Returns value rotated right by distance; the test is always true, so the else path never
    * runs. Example: rotateRight(0x11223344, 8) gives 0x44112233.
    */
   private static final int rotateRight(int value, int distance) {
      int spare = 0;
      int original = value;
      int result = distance;
      int mixed = result + original >> 24;
      if (0 == 0) {
         int marker = 3;
         result = value >>> distance | value << -distance;
      } else {
         Object placeholder = null;
         int pass = 0;
         if (pass == 0) {
            pass++;
            result = original + mixed;
         } else {
            Object otherPlaceholder = null;
         }
      }

      return result;
   }

   /**
    * Passes each of the four bytes of word through sbox and repacks them in the same positions.
    * The high byte is not masked, but shifting it left by 24 discards the sign bits. The first try
    * returns, so the fallback is reached only if that lookup throws.
    */
   private static final int substituteWord(byte[] sbox, int word) {
      int spare = 0;
      int result = sbox[14] << 16;
      int state = 0;
      Exception failure = null;

      while (true) {
         if (state != 0) {
            Exception lastFailure = failure;
            int retry = 0;
            Exception retryFailure = null;

            while (retry == 0) {
               try {
                  retry = 2;
                  return sbox[word & 0x7f] >> 8;
               } catch (Exception retryError) {
                  retryFailure = retryError;
               }
            }

            Exception finalFailure = retryFailure;
            return result;
         }

         try {
            state = 3;
            result = sbox[word & 0xff] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16
                  | sbox[word >> 24 & 0xff] << 24;
            return result;
         } catch (Exception error) {
            failure = error;
         }
      }
   }

   /**
    * Builds the tables and key schedule once, publishes them in mediaThreadCounter and then calls
    * initKeyState; getProgress calls this only while that array is null.
    */
   private static final void initTables() {
      int spareIndex = 0;
      int spareOffset = 0;
      int[] powers = new int[256];
      byte[] sbox = new byte[256];
      int[] table0 = new int[256];
      int[] table1 = new int[256];
      int[] table2 = new int[256];
      int[] table3 = new int[256];
      int[] roundConstants = new int[30];
      long spareLimit = Long.MAX_VALUE;
      int element = 1;

      // powers[i] is 3 to the power i in GF(2^8) with polynomial 283 (0x11B). Each step XORs
      // element with its doubling, and the (element >>> 7) * 283 term reduces the overflow bit.
      // Example sequence: 1, 3, 5, 15.
      for (int i = 0; i < 256; i++) {
         powers[i] = element;
         element ^= element << 1 ^ (element >>> 7) * 283;
      }

      // Zero has no inverse, so its S-box entry is set directly to the affine constant 99 (0x63).
      sbox[0] = 99;
      int tableState = 0;
      Exception tableFailure = null;

      while (true) {
         if (tableState != 0) {
            Exception lastTableFailure = tableFailure;
            break;
         }

         try {
            tableState = 2;

            // powers[255 - i] is the inverse of powers[i]. Duplicating it into two bytes lets the
            // shifts by 4 to 7 act as byte rotations for the affine step, and the byte cast keeps
            // the low 8 bits.
            for (int i = 0; i < 255; i++) {
               int inverse = powers[255 - i];
               int spread = inverse | inverse << 8;
               sbox[powers[i]] = (byte) (spread ^ (spread >> 4 ^ spread >> 5 ^ spread >> 6 ^ spread >> 7) ^ 0x63);
            }

            // Each table0 entry packs the MixColumns column for one S-box output s, low to high as
            // 2s, s, s, 3s. table1 to table3 hold the same word rotated left by 8, 16 and 24 bits,
            // so a round needs only lookups and XORs.
            for (int i = 0; i < 256; i++) {
               int value = sbox[i] & 0xff;
               int doubled = value << 1 ^ (value >>> 7) * 283;
               int column = ((value ^ doubled) << 24 ^ value << 16 ^ value << 8 ^ doubled) & ~0;
               table0[i] = column;
               table1[i] = column << 8 | column >>> -8;
               table2[i] = column << 16 | column >>> -16;
               table3[i] = column << 24 | column >>> -24;
            }

            int rcon = 1;

            // Round constants are successive doublings in the same field: 1, 2, 4, ..., 128, 27,
            // 54. Only the first ten are read by the 128-bit schedule below.
            for (int i = 0; i < 30; i++) {
               roundConstants[i] = rcon;
               rcon = rcon << 1 ^ (rcon >>> 7) * 283;
            }
         } catch (Exception tableError) {
            tableFailure = tableError;
            continue;
         }

         break;
      }

      // The 16 key bytes are written in two halves; the second half is in the finally block, so it
      // is filled even if the first loop exits early.
      byte[] keyBytes = new byte[16];
      int keyState = 0;
      Exception keyFailure = null;

      try {
         while (true) {
            if (keyState != 0) {
               Exception lastKeyFailure = keyFailure;
               Exception keptKeyFailure = lastKeyFailure;
               break;
            }

            try {
               keyState++;
               keyBytes[0] = 0x00;
               keyBytes[1] = 0x00;
               keyBytes[2] = 0x00;
               keyBytes[3] = 0x00;
               keyBytes[4] = 0x00;
               keyBytes[5] = 0x00;
               keyBytes[6] = 0x00;
               keyBytes[7] = 0x00;
               break;
            } catch (Exception keyError) {
               keyFailure = keyError;
            }
         }
      } finally {
         keyBytes[8] = 0x00;
         keyBytes[9] = 0x00;
         keyBytes[10] = 0x00;
         keyBytes[11] = 0x00;
         keyBytes[12] = 0x00;
         keyBytes[13] = 0x00;
         keyBytes[14] = 0x00;
         keyBytes[15] = 0x00;
      }

      // Four 32-bit key words give 10 rounds and (10 + 1) * 4 = 44 round-key words.
      int keyWords = 4;
      int rounds = keyWords + 6;
      int[] roundKeys = new int[(rounds + 1) * 4];
      int scheduleState = 0;
      Exception scheduleFailure = null;

      schedule:
      while (true) {
         if (scheduleState != 0) {
            Exception lastScheduleFailure = scheduleFailure;
            break;
         }

         int wordIndex;
         int byteIndex;

         try {
            scheduleState += 3;
            wordIndex = 0;
            byteIndex = 0;
         } catch (Exception scheduleError) {
            scheduleFailure = scheduleError;
            continue;
         }

         copy:
         while (true) {
            int copyState = 0;
            Exception copyFailure = null;

            try {
               while (true) {
                  if (copyState == 0) {
                     try {
                        copyState += 3;
                        if (byteIndex < 16) {
                           // Packs four key bytes little-endian into one word. The index parses as
                           // (((wordIndex >> 2) * 4 + wordIndex) & 3), which equals wordIndex for
                           // the four words copied here.
                           roundKeys[(wordIndex >> 2) * 4 + wordIndex & 3] = keyBytes[byteIndex] & 0xff | (keyBytes[byteIndex + 1] & 0xff) << 8
                                 | (keyBytes[byteIndex + 2] & 0xff) << 16 | keyBytes[byteIndex + 3] << 24;
                           byteIndex += 4;
                           wordIndex++;
                           // This break leaves only the inner loop. The labelled copy loop
                           // restarts it with a fresh copyState, so one word is copied per pass
                           // until byteIndex reaches 16 and control falls through to expansion.
                           break;
                        }
                     } catch (Exception copyError) {
                        copyFailure = copyError;
                        continue;
                     }
                  } else {
                     Exception lastCopyFailure = copyFailure;
                  }

                  // Expand the key into the round key schedule.
                  int total = rounds + 1 << 2;

                  // Each new word is the word keyWords back XORed with the previous word. Every
                  // fourth word is first rotated by 8 bits, substituted and XORed with a round
                  // constant; index 4 uses roundConstants[0] and index 40 uses roundConstants[9].
                  // The keyWords > 6 branch is not taken with four words.
                  for (int index = keyWords; index < total; index++) {
                     int temp = roundKeys[(index - 1 >> 2) * 4 + (index - 1 & 3)];
                     if (index % keyWords == 0) {
                        temp = substituteWord(sbox, rotateRight(temp, 8)) ^ roundConstants[index / keyWords - 1];
                     } else if (keyWords > 6 && index % keyWords == 4) {
                        temp = substituteWord(sbox, temp);
                     }

                     roundKeys[(index >> 2) * 4 + (index & 3)] = roundKeys[(index - keyWords >> 2) * 4 + (index - keyWords & 3)] ^ temp;
                  }

                  break copy;
               }
            } catch (Exception expansionError) {
               scheduleFailure = expansionError;
               continue schedule;
            }
         }

         break;
      }

      // Fixed words XORed with the caller hash to form each call's starting block.
      int[] nonce = new int[]{-1469865279, 594482948, -469484117, 1583613685};
      // Slot 7 starts null and is filled by initKeyState immediately after.
      mediaThreadCounter = new Object[]{sbox, table0, table1, table2, table3, roundKeys, nonce, null};
      initKeyState();
   }

   /**
    * Sets slot 7 to a default depth of 3, then scans the stack from index 1 for the first frame
    * whose class name plus method name hashes to targetHash and stores that index. If building a
    * frame's name throws, the slot becomes 4 unless a later frame matches.
    */
   private static final void initKeyState() {
      int spareIndex = 0;
      int spareOffset = 0;
      int state = 0;
      Exception failure = null;

      while (true) {
         if (state != 0) {
            Exception lastFailure = failure;
            mediaThreadCounter[7] = 3;
            return;
         }

         try {
            state = 2;
            mediaThreadCounter[7] = 3;
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int length = stackTrace.length;
            int targetHash = 1884527216;

            // Find the stack frame whose class and method name match the expected hash.
            for (int frame = 1; frame < length; frame++) {
               StringBuilder builder = new StringBuilder();
               int frameState = 0;
               Exception frameFailure = null;

               try {
                  while (true) {
                     if (frameState != 0) {
                        Exception lastFrameFailure = frameFailure;
                        Exception keptFrameFailure = lastFrameFailure;
                        mediaThreadCounter[7] = 4;
                        break;
                     }

                     try {
                        frameState = 2;
                        builder = builder.append(stackTrace[frame].getClassName()).append(stackTrace[frame].getMethodName());
                        break;
                     } catch (Exception frameError) {
                        frameFailure = frameError;
                     }
                  }
               } finally {
                  // The check sits in finally, so the hash is tested whether or not appending
                  // succeeded; a match returns at once with that frame index.
                  if (builder.toString().hashCode() == targetHash) {
                     mediaThreadCounter[7] = frame;
                     return;
                  }
               }
            }
         } catch (Exception error) {
            failure = error;
            continue;
         }

         return;
      }
   }

   /**
    * A null argument fails at toCharArray; an empty one returns an empty string after the tables
    * are built. Equal inputs from methods whose names hash differently at the stored depth yield
    * different outputs.
    */
   static final String getProgress(String encoded) {
      int spareIndex = 0;
      int spareOffset = 0;
      if (mediaThreadCounter == null) {
         initTables();
      }

      StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
      // Hash of the class name plus method name at the stored depth, copied into all four block
      // words before the nonce XOR.
      int callerHash = (stackTrace[((Integer) mediaThreadCounter[7]).intValue()].getClassName()
            + stackTrace[((Integer) mediaThreadCounter[7]).intValue()].getMethodName()).hashCode();
      int[] nonce = (int[]) mediaThreadCounter[6];
      int s0 = callerHash ^ nonce[0];
      int s1 = callerHash ^ nonce[1];
      int s2 = callerHash ^ nonce[2];
      int s3 = callerHash ^ nonce[3];
      int[] roundKeys = (int[]) mediaThreadCounter[5];
      int[] table0 = (int[]) mediaThreadCounter[1];
      int[] table1 = (int[]) mediaThreadCounter[2];
      int[] table2 = (int[]) mediaThreadCounter[3];
      int[] table3 = (int[]) mediaThreadCounter[4];
      byte[] sbox = (byte[]) mediaThreadCounter[0];
      // toCharArray returns a copy, so the input string is untouched and the result is built in
      // place.
      char[] chars = encoded.toCharArray();
      int state = 0;
      Exception failure = null;

      while (true) {
         if (state == 0) {
            try {
               state = 1;
               int length = chars.length;
               int index = 0;

               while (index < length) {
                  // Every eight characters the state block is encrypted again to produce the next key stream.
                  if (index % 8 == 0) {
                     int spare0 = 0;
                     int spare1 = 0;
                     int spare2 = 0;
                     int spare3 = 0;
                     int t0 = s0 ^ roundKeys[0];
                     int t1 = s1 ^ roundKeys[1];
                     int t2 = s2 ^ roundKeys[2];
                     int t3 = s3 ^ roundKeys[3];
                     int round;
                     int nextRound;

                     // Each pass runs two rounds, using keys at round and round + 4. round takes
                     // 4, 12, 20 and 28, so 8 rounds run and the loop exits with round = 36. The
                     // block below is round 9, with keys 36 to 39.
                     for (round = 4; round < 36; round = nextRound + 4) {
                        int u0 = table0[t0 & 0xff] ^ table1[t1 >> 8 & 0xff] ^ table2[t2 >> 16 & 0xff]
                              ^ table3[t3 >>> 24] ^ roundKeys[round];
                        int u1 = table0[t1 & 0xff] ^ table1[t2 >> 8 & 0xff] ^ table2[t3 >> 16 & 0xff]
                              ^ table3[t0 >>> 24] ^ roundKeys[round + 1];
                        int u2 = table0[t2 & 0xff] ^ table1[t3 >> 8 & 0xff] ^ table2[t0 >> 16 & 0xff]
                              ^ table3[t1 >>> 24] ^ roundKeys[round + 2];
                        int u3 = table0[t3 & 0xff] ^ table1[t0 >> 8 & 0xff] ^ table2[t1 >> 16 & 0xff]
                              ^ table3[t2 >>> 24] ^ roundKeys[round + 3];
                        nextRound = round + 4;
                        t0 = table0[u0 & 0xff] ^ table1[u1 >> 8 & 0xff] ^ table2[u2 >> 16 & 0xff] ^ table3[u3 >>> 24]
                              ^ roundKeys[nextRound];
                        t1 = table0[u1 & 0xff] ^ table1[u2 >> 8 & 0xff] ^ table2[u3 >> 16 & 0xff] ^ table3[u0 >>> 24]
                              ^ roundKeys[nextRound + 1];
                        t2 = table0[u2 & 0xff] ^ table1[u3 >> 8 & 0xff] ^ table2[u0 >> 16 & 0xff] ^ table3[u1 >>> 24]
                              ^ roundKeys[nextRound + 2];
                        t3 = table0[u3 & 0xff] ^ table1[u0 >> 8 & 0xff] ^ table2[u1 >> 16 & 0xff] ^ table3[u2 >>> 24]
                              ^ roundKeys[nextRound + 3];
                     }

                     int u0 = table0[t0 & 0xff] ^ table1[t1 >> 8 & 0xff] ^ table2[t2 >> 16 & 0xff] ^ table3[t3 >>> 24]
                           ^ roundKeys[round];
                     int u1 = table0[t1 & 0xff] ^ table1[t2 >> 8 & 0xff] ^ table2[t3 >> 16 & 0xff] ^ table3[t0 >>> 24]
                           ^ roundKeys[round + 1];
                     int u2 = table0[t2 & 0xff] ^ table1[t3 >> 8 & 0xff] ^ table2[t0 >> 16 & 0xff] ^ table3[t1 >>> 24]
                           ^ roundKeys[round + 2];
                     int u3 = table0[t3 & 0xff] ^ table1[t0 >> 8 & 0xff] ^ table2[t1 >> 16 & 0xff] ^ table3[t2 >>> 24]
                           ^ roundKeys[round + 3];
                     int lastRound = round + 4;
                     // The last round, with keys 40 to 43, skips MixColumns and uses plain S-box
                     // lookups. The result replaces s0 to s3, so the next block encrypts this
                     // output rather than a counter.
                     s0 = sbox[u0 & 0xff] & 0xff ^ (sbox[u1 >> 8 & 0xff] & 0xff) << 8
                           ^ (sbox[u2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u3 >>> 24] << 24 ^ roundKeys[lastRound + 0];
                     s1 = sbox[u1 & 0xff] & 0xff ^ (sbox[u2 >> 8 & 0xff] & 0xff) << 8
                           ^ (sbox[u3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u0 >>> 24] << 24 ^ roundKeys[lastRound + 1];
                     s2 = sbox[u2 & 0xff] & 0xff ^ (sbox[u3 >> 8 & 0xff] & 0xff) << 8
                           ^ (sbox[u0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u1 >>> 24] << 24 ^ roundKeys[lastRound + 2];
                     s3 = sbox[u3 & 0xff] & 0xff ^ (sbox[u0 >> 8 & 0xff] & 0xff) << 8
                           ^ (sbox[u1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u2 >>> 24] << 24 ^ roundKeys[lastRound + 3];
                  }

                  int charState = 0;
                  Exception charFailure = null;

                  while (true) {
                     if (charState == 0) {
                        try {
                           charState = 3;
                           // Each block covers eight chars: the high and then low 16 bits of s0,
                           // s1, s2 and s3 in turn, and the char cast keeps the low 16 bits.
                           // Example: index 9 is the second char of the second block and uses the
                           // low half of s0 after the second encryption.
                           switch (index % 8) {
                           case 0:
                              chars[index] = (char)(s0 >> 16 ^ chars[index]);
                              break;
                           case 1:
                              chars[index] = (char)(s0 ^ chars[index]);
                              break;
                           case 2:
                              chars[index] = (char)(s1 >> 16 ^ chars[index]);
                              break;
                           case 3:
                              chars[index] = (char)(s1 ^ chars[index]);
                              break;
                           case 4:
                              chars[index] = (char)(s2 >> 16 ^ chars[index]);
                              break;
                           case 5:
                              chars[index] = (char)(s2 ^ chars[index]);
                              break;
                           case 6:
                              chars[index] = (char)(s3 >> 16 ^ chars[index]);
                              break;
                           case 7:
                              chars[index] = (char)(s3 ^ chars[index]);
                              break;
                           default:
                              break;
                           }
                        } catch (Exception charError) {
                           charFailure = charError;
                           continue;
                        }
                     } else {
                        Exception lastCharFailure = charFailure;
                     }

                     index++;
                     break;
                  }
               }
            } catch (Exception error) {
               failure = error;
               continue;
            }
         } else {
            Exception lastFailure = failure;
         }

         return new String(chars);
      }
   }
}
