/*
 * Loads the DMKClient native library once and declares one native byte-array-to-string method.
 */
package com.drabelia.CrystralHearts.ndk;

public class DrabeLiaJni
{
	static 
	{
        System.loadLibrary("DMKClient");
    }

	public DrabeLiaJni()
	{
		
	}
	
	public native String getSHA256Key(byte [] input);
	
}
