/*
 * Holds shared constants, nested in Constants: single-bit masks, byte values of one, two, zero and
 * minus one, a status key, and a SIP registration state enum.
 */
package com.draranex.common.utils;

public final class CommConstant {
	public static final class Constants{
		public static enum SIPRegistrationState{Accepted,Denied,AskMeLater}
		
		/**
		 * These masks select bits 0, 1, 2 and 7. The fields are not final, so they can be
		 * reassigned at runtime.
		 */
		public static int flagBit0 = 0x01;
		public static int flagBit1 = 0x02;
		public static int flagBit2 = 0x04;
		public static int flagBit7 = 0x80;
		public static byte byteOne = 0x01;
		public static byte byteTwo = 0x02;
		
		public static final Byte BYTE_ONE = Byte.valueOf((byte) 1);
		public static final Byte BYTE_ZERO = Byte.valueOf((byte) 0);
		public static final Byte BYTE_MINUS_ONE = Byte.valueOf((byte) -1);
		public static final Object statusKey = "status";

	}
}
