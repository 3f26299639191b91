/*
 * Stand-in for the Intermec AIDC SDK's VirtualWedge (the keyboard-wedge output of the scanner
 * service). Without the service it only keeps the switch.
 */
package com.intermec.aidc;

public class VirtualWedge {
    private boolean enabled = true;

    public VirtualWedge() throws VirtualWedgeException {
    }

    public void setEnable(boolean enable) throws VirtualWedgeException {
        enabled = enable;
    }
}
