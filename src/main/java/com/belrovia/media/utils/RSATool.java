/*
 * Decodes Base64 cipher text and rebuilds the bundled public key from its Base64 X.509 form. It
 * then decrypts block by block with PKCS#1 padding and joins the plain bytes into UTF-8 text. Any
 * failure, from bad Base64 to a block that does not decrypt, lands in the single catch and yields
 * an empty string.
 */
package com.belrovia.media.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用应用的 RSA 公钥解密服务器用私钥加密的数据
 */
public class RSATool {

    /** 应用的公钥 (1024 位, X.509, Base64) */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCrhQax0S3DPzRpglCWC0Hky/Tl0JD5HEo8Bbx9cj3EZ/Zzdvbef82QBvz6fMr0Vlr8hZu8p2TY4gvdR03wcXqvN7ELysVZ0sZGrCxRg5/GAfJMaG845vDT3T1N9gg4uW+nAnFKDct7xDZKaQq9LSHQ3L3q89rNnMBxOTKzy9JvsQIDAQAB";

    /** 1024 位密钥一个密文块的字节数 */
    private static final int BLOCK_SIZE = 128;

    /**
     * @param cipherText Base64 的密文 (一个或连续几个 128 字节的块)
     * @return UTF-8 明文, 不能解密时为 ""
     */
    public static String decryptByPublic(String cipherText) {
        try {
            byte[] data = Base64.decode(cipherText, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each doFinal handles one 128-byte block; e.g. 256 bytes take two passes at offsets 0
            // and 128, and a shorter last block is passed with its real length.
            for (int offset = 0; offset < data.length; offset += BLOCK_SIZE) {
                out.write(cipher.doFinal(data, offset, Math.min(BLOCK_SIZE, data.length - offset)));
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
