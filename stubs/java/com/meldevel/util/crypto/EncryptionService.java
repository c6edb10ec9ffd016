// Stand-in for the maker's framework library com.meldevel (not available): one-way password encryption.
package com.meldevel.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public class EncryptionService {
    /** SHA-256 of the UTF-8 text, in Base64. */
    public String encrypt(String strPlain) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        return Base64.getEncoder().encodeToString(md.digest(strPlain.getBytes(StandardCharsets.UTF_8)));
    }
}
