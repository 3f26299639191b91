/*
 * Stand-in for the Intermec AIDC SDK's VirtualWedge (the keyboard-wedge output of the scanner
 * service). Without the service there is nothing to switch.
 */
package com.intermec.aidc;

public class VirtualWedge {
    public VirtualWedge() throws VirtualWedgeException {
    }

    public void setEnable(boolean enable) throws VirtualWedgeException {
    }
}
