/*
 * Builds the SDK's basic key pair by DES-decrypting two Base64 constants with a key made from a
 * fixed string, and stores the result both as the return value and in the public static field
 * credentials. Code that reads that field needs auth() to have run first. On any failure auth()
 * prints the stack trace and returns null, and the static field keeps whatever it held before.
 */
package com.syrotro.aws;

import com.amazonaws.auth.BasicAWSCredentials;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AWSCredentials {
    @SuppressWarnings("unused")
    private static final String TAG = AWSCredentials.class.getSimpleName();
    @SuppressWarnings("unused")
    private final AWSCredentials self = this;

    // クレデンシャル
    public static BasicAWSCredentials credentials = null;
    /** アクセスキー */
    private static String accessKey = "";
    /** シークレットキー */
    private static String secretKey = "";

    /**
     * AWS認証情報.
     */
    public static BasicAWSCredentials auth() {
        BasicAWSCredentials credentials;

        try{
            String keyString = "YOUR_DES_KEY";
            // DESKeySpec takes only the first 8 bytes of the platform-default encoding of the
            // string and throws when there are fewer than 8, which lands in the catch below.
            DESKeySpec keySpec = new DESKeySpec(keyString.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);

            String encryptStringAccessKey = "56mhX6GdBoNY2XR91rMaaps/FStgMCJj";
            String encryptStringSecretKey = "7j+tXaaA5NRnsaRQP1M6NFuCL/WVXlda8UcRmLi1vPx3nrjd6RSzjnrLANX6JsMB";
            byte[] encryptByteAccessKey = Base64.decodeBase64(encryptStringAccessKey.getBytes());
            byte[] encryptByteSecretKey = Base64.decodeBase64(encryptStringSecretKey.getBytes());

            Cipher cipherDec = Cipher.getInstance("DES");
            // One initialised cipher serves both values because doFinal resets it to its
            // just-initialised state after each call.
            cipherDec.init(Cipher.DECRYPT_MODE, key);

            // The decrypted bytes are turned into text with the platform default charset.
            accessKey = new String(cipherDec.doFinal(encryptByteAccessKey));
            secretKey = new String(cipherDec.doFinal(encryptByteSecretKey));

            credentials = new BasicAWSCredentials(accessKey, secretKey);
            // The shared field is set only after both values decrypt, so a failure never replaces
            // an earlier working pair.
            AWSCredentials.credentials = credentials;
        }catch(Exception e){
            e.printStackTrace();
            credentials = null;
        }

        return credentials;
    }
}
