package com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex;

import com.dorrovan.mmm.utils.ExpiryMonth;

/**
 * Translates single-letter expiry month codes. Futures, calls and puts each use their own letter
 * sets, so the same letter can mean different months.
 */
public class EurexMonthCodes {
	/**
	 * Maps the expiry month codes used for futures to month IDs.
	 */
	public static class FutureExpiryMonths{
		/**
		 * Indexed by the character value of the month code. The size of 256 covers every 8-bit
		 * character, and only the twelve letters set below are non-null.
		 */
		private static final ExpiryMonth[] monthMappings = new ExpiryMonth[256];
		static{
			for(int i=0; i<monthMappings.length; i++){
				monthMappings[i] = null;
			}
			//CodeF=Jan
			//CodeG=Febuary
			//CodeH=March
			//CodeJ=April
			//CodeK=May
			//CodeM=June
			//CodeN=July
			//CodeQ=Aug
			//CodeU=Sept
			//CodeV=Oct
			//CodeX=Novemeber
			//CodeZ=December
			monthMappings['F'] = ExpiryMonth.JAN;
			monthMappings['G'] = ExpiryMonth.FEB;
			monthMappings['H'] = ExpiryMonth.MAR;
			monthMappings['J'] = ExpiryMonth.APR;
			monthMappings['K'] = ExpiryMonth.MAY;
			monthMappings['M'] = ExpiryMonth.JUN;
			monthMappings['N'] = ExpiryMonth.JUL;
			monthMappings['Q'] = ExpiryMonth.AUG;
			monthMappings['U'] = ExpiryMonth.SEP;
			monthMappings['V'] = ExpiryMonth.OCT;
			monthMappings['X'] = ExpiryMonth.NOV;
			monthMappings['Z'] = ExpiryMonth.DEC;
			
		}
		
		/**
		 * Returns null for an unknown code. A char of 256 or more throws inside the try and also
		 * yields null.
		 */
		public static ExpiryMonth translate(char monthCode){
			try{
				return monthMappings[monthCode];
			}
			catch(Exception ex){
				//Let null be returned
				return null;
			}
		}
		
		/**
		 * Reverse lookup by the ExpiryMonth index field. It scans in character order and returns
		 * the first letter whose month matches, or a space if none does.
		 */
		public static char translate(int monthId){
			for(int i=0; i<monthMappings.length; i++){
				if(monthMappings[i] != null && monthMappings[i].index == monthId){
					return (char)i;
				}
			}
			return ' ';
		}
	}
	
	/**
	 * Maps the expiry month codes used for call options to month IDs.
	 */
	public static class CallExpiryMonths{
		/**
		 * Laid out like the futures table, but with calls using the letters A to L for January to
		 * December.
		 */
		private static final ExpiryMonth[] monthMappings = new ExpiryMonth[256];
		static{
			for(int i=0; i<monthMappings.length; i++){
				monthMappings[i] = null;
			}
			//CodeA=Jan
			//CodeB=Febuary
			//CodeC=March
			//CodeD=April
			//CodeE=May
			//CodeF=June
			//CodeG=July
			//CodeH=Aug
			//CodeI=Sept
			//CodeJ=Oct
			//CodeK=November
			//CodeL=December
			monthMappings['A'] = ExpiryMonth.JAN;
			monthMappings['B'] = ExpiryMonth.FEB;
			monthMappings['C'] = ExpiryMonth.MAR;
			monthMappings['D'] = ExpiryMonth.APR;
			monthMappings['E'] = ExpiryMonth.MAY;
			monthMappings['F'] = ExpiryMonth.JUN;
			monthMappings['G'] = ExpiryMonth.JUL;
			monthMappings['H'] = ExpiryMonth.AUG;
			monthMappings['I'] = ExpiryMonth.SEP;
			monthMappings['J'] = ExpiryMonth.OCT;
			monthMappings['K'] = ExpiryMonth.NOV;
			monthMappings['L'] = ExpiryMonth.DEC;
			
		}
		
		/**
		 * Same as the futures lookup. Unknown or out-of-range codes give null.
		 */
		public static ExpiryMonth translate(char monthCode){
			try{
				return monthMappings[monthCode];
			}
			catch(Exception ex){
				//Let null be returned
				return null;
			}
		}
		
		/**
		 * Returns the call letter for the month index, or a space when no month matches.
		 */
		public static char translate(int monthId){
			for(int i=0; i<monthMappings.length; i++){
				if(monthMappings[i] != null && monthMappings[i].index == monthId){
					return (char)i;
				}
			}
			return ' ';
		}
	}
	
	/**
	 * Maps the expiry month codes used for put options to month IDs.
	 */
	public static class PutExpiryMonths{
		/**
		 * Puts use the letters M to X for January to December, so a put letter is its call letter
		 * shifted by 12. For example, May is E for a call and Q for a put.
		 */
		private static final ExpiryMonth[] monthMappings = new ExpiryMonth[256];
		static{
			for(int i=0; i<monthMappings.length; i++){
				monthMappings[i] = null;
			}
			//CodeM=Jan
			//CodeN=Febuary
			//CodeO=March
			//CodeP=April
			//CodeQ=May
			//CodeR=June
			//CodeS=July
			//CodeT=Aug
			//CodeU=Sept
			//CodeV=Oct
			//CodeW=November
			//CodeX=December
			monthMappings['M'] = ExpiryMonth.JAN;
			monthMappings['N'] = ExpiryMonth.FEB;
			monthMappings['O'] = ExpiryMonth.MAR;
			monthMappings['P'] = ExpiryMonth.APR;
			monthMappings['Q'] = ExpiryMonth.MAY;
			monthMappings['R'] = ExpiryMonth.JUN;
			monthMappings['S'] = ExpiryMonth.JUL;
			monthMappings['T'] = ExpiryMonth.AUG;
			monthMappings['U'] = ExpiryMonth.SEP;
			monthMappings['V'] = ExpiryMonth.OCT;
			monthMappings['W'] = ExpiryMonth.NOV;
			monthMappings['X'] = ExpiryMonth.DEC;
			
		}
		
		/**
		 * Same as the futures lookup. Unknown or out-of-range codes give null.
		 */
		public static ExpiryMonth translate(char monthCode){
			try{
				return monthMappings[monthCode];
			}
			catch(Exception ex){
				//Let null be returned
				return null;
			}
		}
		
		/**
		 * Returns the put letter for the month index, or a space when no month matches.
		 */
		public static char translate(int monthId){
			for(int i=0; i<monthMappings.length; i++){
				if(monthMappings[i] != null && monthMappings[i].index == monthId){
					return (char)i;
				}
			}
			return ' ';
		}
	}
	
	/**
	 * Range check only. It overlaps the futures letters F, G, H, J and K, so the caller must
	 * already know the instrument is an option.
	 */
	public static boolean isCallMonthCode(char monthCode){
		if('A' <= monthCode && monthCode <= 'L')
			return true;
		return false;
	}
	
	/**
	 * Range check only. It overlaps the futures letters M, N, Q, U, V and X.
	 */
	public static boolean isPutMonthCode(char monthCode){
		if('M' <= monthCode && monthCode <= 'X')
			return true;
		return false;
	}

}
