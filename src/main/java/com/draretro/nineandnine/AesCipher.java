/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key and IV built
 * once from fixed strings in the constructor. encrypt turns UTF-8 text into one-line Base64
 * ciphertext and decrypt reverses that path, so the output of one is the input of the other. Both
 * re-initialise the single shared Cipher before use and wrap any failure in a plain Exception with
 * a tagged message.
 */
package com.draretro.nineandnine;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// -------------------------------------------------------

public class AesCipher
{
	/**
	 * The UTF-8 bytes of this string become the CBC IV, so they must total 16 bytes, the AES block
	 * size, or cipher.init throws.
	 */
	private String ivString = "AES_IV_PLACEHOLD";
    /**
     * Its UTF-8 bytes form the AES key; cipher.init accepts only 16, 24 or 32 bytes.
     */
    private String keyString = "AES_KEY_PLACEHLD";
	
    private IvParameterSpec ivSpec;
    private SecretKeySpec keySpec;
    private Cipher cipher;
    
    public AesCipher() throws Exception
    {      
    	try
	    {
	    	ivSpec = new IvParameterSpec(ivString.getBytes("UTF-8"));
	    	keySpec = new SecretKeySpec(keyString.getBytes("UTF-8"), "AES");
	    	cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    }
        catch (NoSuchAlgorithmException e)
        {
          throw new Exception("[encrypt] " + e.getMessage());
        }
        catch (NoSuchPaddingException e)
        {
          throw new Exception("[encrypt] " + e.getMessage());
        }
        catch (UnsupportedEncodingException e)
        {
          throw new Exception("[encrypt] " + e.getMessage());
        }
        catch (Exception e)
        {
          throw new Exception("[encrypt] " + e.getMessage());
        }  
    }
    
	public String encrypt(String textIn) throws Exception
	{
		byte[] textInBytes, encryptedBytes;		
		
	    // Null or empty input is rejected before the cipher is touched, so an empty plaintext can
	    // never be encrypted.
	    if (textIn == null || textIn.length() == 0)
	    	throw new Exception("Empty string");
	    
	    try
	    {
	    	// Re-initialising on every call resets the shared Cipher, so an earlier decrypt leaves
	    	// no mode behind; the same IV is used each time.
	    	cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
	    	textInBytes = textIn.getBytes("UTF-8");
	    	encryptedBytes = cipher.doFinal(textInBytes);	    	
	    	// false means no CR LF breaks, giving one unbroken Base64 line that decrypt can read
	    	// back.
	    	return new String(Base64.encode(encryptedBytes, false), "UTF-8");
	    }
	    catch (Exception e)
	    {
	      throw new Exception("[encrypt] " + e.getMessage());
	    }
	}

	public String decrypt(String stringIn) throws Exception
	{
		byte[] decryptedBytesB64;
		byte[] decryptedBytes;
		
	    if (stringIn == null || stringIn.length() == 0)
	      throw new Exception("Empty string");
	    
	    try
	    {	      
	      cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
	      // A character count that is not a multiple of 4 or bad padding after decryption ends in
	      // the catch below as a "[decrypt]" Exception.
	      decryptedBytesB64 = Base64.decode(stringIn);
	      decryptedBytes = cipher.doFinal(decryptedBytesB64);
	      return new String(decryptedBytes, "UTF-8");
	    }
	    catch (Exception e)
	    {
	      throw new Exception("[decrypt] " + e.getMessage());
	    }
	}
}

// -------------------------------------------------------
