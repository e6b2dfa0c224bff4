/*
 * Turns a string into the lowercase hex form of its MD5 digest, taking the string's bytes in the
 * platform default charset.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Hasher {
    /**
     * 对字符串md5加密
     *
     * @return md5
     */
    public static String md5(String slat) {
        // Returns "" when MD5 is unavailable; a null argument throws NullPointerException from
        // getBytes, outside the caught exception type.
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(slat.getBytes(), 0, slat.getBytes().length);
            byte[] digest = instance.digest();
            if (digest == null) {
                return "";
            }
            StringBuffer dst = new StringBuffer(digest.length * 2);
            for (int i = 0; i < digest.length; i++) {
                // Each byte becomes two hex digits, high nibble first; the 0x0f mask after the
                // shift drops sign bits, so byte -1 gives "ff", and 16 digest bytes give 32
                // characters.
                dst.append("0123456789abcdef".charAt((digest[i] >> 4) & 0x0f));
                dst.append("0123456789abcdef".charAt(digest[i] & 0x0f));
            }
            return dst.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
