package jalsanor.hamastars.magicvr.Utility;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher related utility
 */
public class CipherUtility {

    /** Debug */
    private static final String TAG = CipherUtility.class.getSimpleName();

    /**
     * Decode a string with key
     * @param pSrcStr {@link String}
     * @param pKey {@link String}
     * @return Result {@link String}
     */
    public static String decode(String pSrcStr, String pKey) {
        try {
            if(pSrcStr != null && pKey != null) {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                SecretKeySpec keySpec = new SecretKeySpec(pKey.getBytes(), "AES");
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                byte[] decodedBytes = cipher.doFinal(ParseUtility.parseHexStr2Byte(pSrcStr));
                return new String(decodedBytes, "utf-8");
            }
            else{
                return "";
            }
        } catch (Exception ex) {
            LogUtility.errorLog(TAG, "decode", "Exception: " + ex.toString());
        }
        return "";
    }

    /**
     * Encode a string with key
     * @param pSrcStr {@link String}
     * @param pKey {@link String}
     * @return Result {@link String}
     */
    public static String encode(String pSrcStr, String pKey) {
        try {
            if(pSrcStr != null && pKey != null){
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                SecretKeySpec keySpec = new SecretKeySpec(pKey.getBytes("utf-8"), "AES");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
                byte[] encodedBytes = cipher.doFinal(pSrcStr.getBytes("utf-8"));
                return ParseUtility.parseByte2HexStr(encodedBytes);
            }
            else{
                return "";
            }
        } catch (Exception ex) {
            LogUtility.errorLog(TAG, "encode", "Exception: " + ex.toString());
        }
        return "";
    }

}
