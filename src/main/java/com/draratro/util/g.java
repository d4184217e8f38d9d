/*
 * Pads a decimal int with leading zeros.
 */
package com.draratro.util;

/**
 * Formats numbers.
 */
public class g {

  /**
   * Gets the decimal value padded with leading zeros to the number of digits, for example "007" for 7 and 3.
   * 
   * @param value   the value to format.
   * @param digits  the minimum number of digits.
   * 
   * @return the formatted value as a String.
   */
  public static String a(int value, int digits) {
    StringBuffer result = new StringBuffer(String.valueOf(value));
    // Never truncates, and the zeros go before any sign: 1234 with 3 digits stays "1234", and -7
    // gives "0-7".
    while (result.length() < digits) {
      result.insert(0, '0');
    }
    
    return result.toString();
  }
  
}
