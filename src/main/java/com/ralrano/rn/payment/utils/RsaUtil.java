package com.ralrano.rn.payment.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts card data for the payment server with its RSA public key (RSA/PKCS#1 v1.5, Base64). The
 * tree does not hold the server's key; this one was made for this build.
 */
public class RsaUtil {
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0fb0UyuwRtV73xpzvyNtVJJJNx+LdbhIxa04ukvMsee2kwYpp5dP+22zn1IEttIOnySpkginVHRra7d7EhvTXsASl/DWsd7l/H6f4Yic2FNfAssbT2nG9djjv0fVPJRNijkbMTjCXUtOIp7o8aFyzggxijSqP0cGUQbwoCJZ3dloeIHS4kp7jJPELpos1ZPIZAKsSqjhJHub9g1WZYH6hzEllx0kaUQ6/dEQtW6lWKrjhVikhzX6dmyhaCmlJFd5iGB+ljgWYbkAXT66m2SgFdEwW3551zR7nGKvq3AYytVS79htxnvZt51p4PpuWlTgFNvjEGABjxIn+J+zKWHliwIDAQAB";

    public static String encrypt(String data) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
