/*
 * Masks each character of a string with the next value from a java.util.Random seeded by the
 * device's ANDROID_ID, and writes the masked values as comma-separated decimal integers. reverse
 * undoes perform because both methods recreate the generator from the same seed.
 */
package com.pritara.CalendarCore.inappv3;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * An Obfuscator that uses a pseudo-random char mask to modify values.
 * The mask is seeded from the device's ANDROID_ID.
 */
public class RandomXorObfuscator {
    private final long seed;
    private String android_id = null;
    
    public RandomXorObfuscator(Context context) {
    	android_id = Settings.Secure.getString(context 
    			.getContentResolver(),        
    			Settings.Secure.ANDROID_ID); 
    	
    	// The ID is parsed as a hexadecimal number and longValue keeps its low 64 bits; an ID that
    	// is not valid hex makes the constructor throw NumberFormatException.
    	this.seed = ( android_id!=null ? new BigInteger(android_id, 16).longValue() : 0 ); 
    }
    
    public String getID() {
    	return android_id;
    }
    
    public String perform(String clear) {
        if (clear == null) {
            return null;
        }

        // A new generator is made on every call so perform and reverse draw the same sequence of
        // masks from the first character on.
        Random random = new Random(seed);

        StringBuilder sb = new StringBuilder(clear.length());

        char[] chars = clear.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Appends the int result in decimal followed by a comma; for example, "ab" becomes two
            // numbers, each followed by a comma.
            sb.append(chars[i] ^ random.nextInt());
            sb.append(',');
        }
        return sb.toString();
    }

    public String reverse(String obfuscated) {
        if (obfuscated == null) {
            return null;
        }
        // StringTokenizer skips empty tokens, so the trailing comma left by perform yields no
        // extra character.
        StringTokenizer tokenizer = new StringTokenizer(obfuscated, ",");
        StringBuilder sb = new StringBuilder();

        Random random = new Random(seed);
        while (tokenizer.hasMoreTokens()) {
        	int  encoded = Integer.parseInt(tokenizer.nextToken());
            int  character =   encoded ^ random.nextInt();
            // XOR with the same mask restores the original value, and the cast turns it back into
            // the character.
            sb.append((char) character);
        }
        return sb.toString();
    }
}
