/*
 * Turns a public key in XML form, with Base64 Modulus and Exponent elements, into a PublicKey and
 * encrypts text with it in fixed-size chunks. Keys from decodePublicKeyFromXml feed encryptData,
 * and crypto failures in either method surface as AppException.encrypt.
 */
package com.talvonia.android.edo.util;

import android.util.Base64;

import com.talvonia.android.edo.AppException;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSAUtils
{
    public static PublicKey decodePublicKeyFromXml(String xml)
        throws AppException
    {
        // Line breaks are stripped first so that tags and Base64 text split across lines still
        // match the substring lookup.
        xml = xml.replaceAll("\r", "").replaceAll("\n", "");
        // Signum 1 forces a positive value, so a high leading bit in the decoded bytes is not read
        // as a negative number.
        BigInteger modulus = new BigInteger(1, Base64.decode(StringUtils.getMiddleString(xml, "<Modulus>", "</Modulus>"), Base64.DEFAULT));
        BigInteger exponent = new BigInteger(1, Base64.decode(StringUtils.getMiddleString(xml, "<Exponent>", "</Exponent>"), Base64.DEFAULT));
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
        try
        {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(keySpec);
        }
        catch(GeneralSecurityException e)
        {
            throw AppException.encrypt(e);
        }
    }

    // encrypts in 100-byte blocks, each block Base64-encoded and followed by "&"
    public static String encryptData(String plainText, PublicKey publicKey)
        throws AppException
    {
        StringBuilder builder = new StringBuilder();
        try
        {
            byte[] data = plainText.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            int length = data.length;
            // A 250-byte input runs at offsets 0, 100 and 200, giving three encrypted blocks; an
            // empty string gives an empty result with no separator.
            for (int offset = 0; offset < length; offset += 100)
            {
                byte[] block = ArrayUtils.subarray(data, offset, offset + 100);
                block = cipher.doFinal(block);
                // Base64.DEFAULT wraps long lines and ends each encoded block with a newline,
                // which then sits just before its "&".
                builder.append(Base64.encodeToString(block, Base64.DEFAULT)).append("&");
            }
        }
        catch(Exception e)
        {
            throw AppException.encrypt(e);
        }
        return builder.toString();
    }
}
