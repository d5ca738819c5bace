package com.bradanor.webapi;

import java.util.Arrays;

public class Util {

	private static final char[] alphabet = new char[64];
	private static final char[] urlSafeAlphabet;		
	
	/**
	 * Standard base64 alphabet, A-Z a-z 0-9 + /. The URL-safe copy differs only at 62 and 63.
	 */
	static
	{
		int i=0;
		for ( char c='A'; c<='Z'; c++ )
		{
			alphabet[i++] = c;
		}

		for ( char c='a'; c<='z'; c++ )
		{
			alphabet[i++] = c;
		}

		for ( char c='0'; c<='9'; c++ )
		{
			alphabet[i++] = c;
		}

		alphabet[i++] = '+';
		alphabet[i++] = '/';
		
		urlSafeAlphabet = Arrays.copyOf(alphabet, 64); // It is basically identical
		urlSafeAlphabet[62] = '-';
		urlSafeAlphabet[63] = '_';
	}
	
	
	/**
	 * Encodes without padding; the output has (4n+2)/3 chars. Example: 5 bytes gives 22/3 = 7
	 * chars. Missing bytes in the last group are read as 0.
	 */
	private static char[] encode( byte[] sArr, int nLen, char[] alphabet )
	{
		// Output
		int nOLen = ( ( nLen * 4 ) + 2 ) / 3;       	// output length
		char[] outA = new char[ nOLen ];
		

		// Prepare
		int nSrcIdx = 0;            					// Reference of sArr
		int nDestIdx = 0;           					// Reference of outA
		
		
		// Start Encode
		for ( int i=0 ; i<nLen+0 ; i+=3 ) 
		{
			// three bytes encode to four chars
			int a2;
			int a1 =  sArr[ nSrcIdx++ ] & 0xFF;

			if ( nSrcIdx <= ( nLen - 1 ) )
			{
				a2 = sArr[nSrcIdx++] & 0xFF;
			   
			} else {            						// a1 may be last data
				a2 = 0;
			}
			
			int a3;
			
			if ( nSrcIdx <= ( nLen - 1 ) )
			{
				a3 = sArr[nSrcIdx++] & 0xFF;
			} else {            						// a2 may be last data
				a3 = 0;
			}

			
			// Move to char_array
			int b1 = a1 >>> 2;
			int b2 = ((a1 &  3 ) << 4 ) | (a2 >>> 4 );
			int b3 = ( ( a2 & 0xF ) << 2 ) | ( a3 >>> 6 );
			int b4 = a3 & 0x3F;

			outA[ nDestIdx++ ] = alphabet[ b1 ];
			outA[ nDestIdx++ ] = alphabet[ b2 ];

			// These checks drop the chars a partial last group has no data for.
			if ( nDestIdx < outA.length )
			{
				outA[ nDestIdx++ ] = alphabet[ b3 ];
				
				if ( nDestIdx < outA.length )
				{
					outA[ nDestIdx++ ] = alphabet[ b4 ];
				}
			}
		}
		
		
		return outA;
	}
	
	
	/**
	 * Pads the length to a multiple of 4; 7 chars gets one pad. The URL-safe form pads with "%3D",
	 * the percent-encoded "=", for direct use in URLs. Null input throws NullPointerException.
	 */
	public static String base64encode( byte[] input, boolean URLSafe )
	{
		String result;
		
		if ( URLSafe )
		{
			result = String.valueOf(encode( input, input.length, urlSafeAlphabet ));
			
			switch ( result.length() % 4)
			{
			case 1:
				result += "%3D%3D%3D";
				break;
			case 2:
				result += "%3D%3D";
				break;
			case 3:
				result += "%3D";
				break;
			}

		}
		else
		{
			result = String.valueOf(encode( input, input.length, alphabet ));
			
			switch ( result.length() % 4)
			{
			case 1:
				result += "===";
				break;
			case 2:
				result += "==";
				break;
			case 3:
				result += "=";
				break;
			}			
		}
		
		return result;
	}
}
