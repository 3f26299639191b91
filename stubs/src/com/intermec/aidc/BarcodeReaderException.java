/* Stand-in for the Intermec AIDC SDK's BarcodeReaderException. */
package com.intermec.aidc;

public class BarcodeReaderException extends Exception {
}
