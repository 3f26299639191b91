/* Stand-in for the Intermec AIDC SDK's VirtualWedgeException. */
package com.intermec.aidc;

public class VirtualWedgeException extends Exception {
}
