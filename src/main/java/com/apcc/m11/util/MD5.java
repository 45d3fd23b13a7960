/*
 * Wraps a java.security MD5 digest: Init creates it, Update feeds a string's UTF-8 bytes, and
 * asHex finishes it. Calling Update before Init throws NullPointerException on the null field.
 */
package com.apcc.m11.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of the text fed since Init(), given as lower-case hex.
 */
public class MD5
{
    private MessageDigest theDigest;

    public void Init()
    {
        try
        {
            theDigest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public void Update(String theText)
    {
        theDigest.update(theText.getBytes(StandardCharsets.UTF_8));
    }

    public String asHex()
    {
        StringBuilder hex = new StringBuilder();
        // digest() resets the digest, so a second asHex without new Update calls gives the hash of
        // empty input.
        for (byte b : theDigest.digest())
        {
            // %02x keeps the leading zero, so byte 0x0a becomes "0a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
