/*
 * Holds the intent extra key under which DecodeHandler reads symbol types to configure.
 */
package com.dorrirel.cloudmoney.scanner;

public interface ZBarConstants {
  public static final String SCAN_MODES = "SCAN_MODES";
}
