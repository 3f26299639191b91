/*
 * Sends a text job to a printer, either over a TCP socket to an IP address or over a Bluetooth
 * RFCOMM socket to a bonded device picked by its address. The Bluetooth path runs print →
 * printProc → getPairedDevice, which stores the match in mmDevice, then openBT, which fills
 * mmSocket and mmOutputStream, then sendData → closeBT, so each step reads static state left by
 * the one before it. All connection state is static and shared by every instance and call. Printer
 * model, code page and the bytes to send come from the static PPH object, which must hold
 * PRINT_PARAMS and PRINT_PRN_DATA before a Bluetooth print.
 */
package si.garleno.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import si.garleno.supportclasses.CommonFunctions;

public class PrinterConnection {

    /**
     * Set by getPairedDeviceProc on an address match and read by openBT; left unchanged when no
     * bonded device matches, so it can still hold an earlier device.
     */
    public static BluetoothDevice mmDevice;
    /**
     * Created by openBT and closed by closeBT; closing does not reset it to null.
     */
    public static BluetoothSocket mmSocket;
    /**
     * Taken from mmSocket in openBT, used by sendData and write, and closed by closeBT without
     * being cleared.
     */
    public static OutputStream mmOutputStream;
    public static InputStream mmInputStream;
    public static Thread workerThread;
    /**
     * Line accumulator for the reader thread in beginListenForData: bytes are appended until a
     * newline, then decoded and the position reset to 0.
     */
    public static byte[] readBuffer;
    public static int readBufferPosition;
    /**
     * Volatile so that the reader thread sees the true written by closeBT or by its own
     * IOException handler.
     */
    public static volatile boolean stopWorker;

    public static final int REQUEST_ENABLE_BT = 106;
    /**
     * Updated only by BTenabled; stays false until that has run on a device with an enabled
     * adapter.
     */
    public static boolean BT_IS_ENABLED = false;

    /**
     * Static, so each call of the one-argument constructor replaces the context stored by earlier
     * instances.
     */
    static Context _CONTEXT;
    
    // objekt preparePrintingHtml:
    static final PreparePrintingHtml PPH = new PreparePrintingHtml();

    public PrinterConnection(Context context) { _CONTEXT=context;}

	public PrinterConnection() { }
	
	// preveri, če podpira Bluetooth
	public static boolean supportBT() {
		// BluetoothAdapter.getDefaultAdapter returns null when the device has no Bluetooth
		// hardware, which is the whole test.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return(mBluetoothAdapter != null);
	}
	
	/**
	 * Refreshes BT_IS_ENABLED from the adapter; with no adapter or on an exception the flag keeps
	 * its previous value.
	 */
	protected static void BTenabled() {
		if (supportBT()) { 
			try {
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (mBluetoothAdapter != null) BT_IS_ENABLED = mBluetoothAdapter.isEnabled();
			} catch(Exception e) {
				CommonFunctions.crashlyticsLog(e,"BTenabled");
			}			
		}
	}
	
    /// ================================= PRINTING VIA IP ADDRESS ==========================================
    public static boolean printViaIp(String printString, String deviceIpAddress) {
        // Opens a TCP connection to port 9100 of the given host, writes the string encoded with
        // the code page from PPH, then closes; returns true only when the write and all closes
        // succeed, and false when connecting or writing fails.
        boolean retVal=false;
        String hostname = deviceIpAddress;
        int port = 9100;

        Socket s=null;
        DataOutputStream os=null;
        BufferedReader is=null;

        try {
            s = new Socket(hostname, port);
            os = new DataOutputStream(s.getOutputStream());
            is = new BufferedReader(new InputStreamReader(s
                    .getInputStream()));
        }
        catch (UnknownHostException e) {
            System.err.println("Don't know about host: " + e);
        }
        catch (IOException e) {
            System.err.println("Couldn't get I/O for the connection to: " + e);
        }

        // Both streams exist only after the Socket was created, so s is non-null inside this block
        // and in its finally.
        if (os != null && is != null) {
            try {
                // An unknown code page name throws UnsupportedEncodingException, an IOException,
                // caught below; missing printer info or a null printString gives a
                // NullPointerException, also caught.
                os.write(printString.getBytes(PPH.PRINT_PARAMS.get_printerInfo().get_codePage()));
                os.close();
                is.close();
                s.close();
                return true;

            } catch (UnknownHostException e) {
                System.err.println("Trying to connect to unknown host: " + e);
            } catch (IOException e) {
                System.err.println("IOException:  " + e);
            } catch (NullPointerException e) {
                System.err.println("NullPointerException:  " + e);
            } finally {
                // Runs after the return true as well; closing an already closed Socket has no
                // effect.
                try { s.close(); } catch (IOException e) { }
            }
        }
        return retVal;
    }


	// ============================= BT PRINTING =========================================

	public static boolean print(String PrnString, String deviceAddress) {
		return printProc(PrnString, deviceAddress);
	}

	// ------------------------------- PRINTS -----------------------------------	
	private static boolean printProc(String PrnString, String deviceAddress) {
    	// Each step runs only if the one before succeeded; closeBT is called here only after a
    	// successful send because openBT and sendData close the connection themselves when they
    	// fail.
    	boolean wasSent = false;
		try {
			boolean PairedDeviceFound = getPairedDevice(deviceAddress);
			if (PairedDeviceFound) {
				boolean opened = openBT();
				if (opened) {
					boolean isSent = sendData(PrnString);
					if (isSent) 
					{
						closeBT();
						wasSent = true;
					}					
				}
			}
		} catch (Exception ex) { CommonFunctions.crashlyticsLog(ex,"printProc"); }
    	return wasSent;
	}
	
	// --------------------------- GET PAIRED DEVICE ----------------------------	
	public static boolean getPairedDevice(String deviceAddress) {
		boolean pairedDeviceFound = getPairedDeviceProc(deviceAddress);
		return pairedDeviceFound;
	}
	
	private static boolean getPairedDeviceProc(String deviceAddress) {
		boolean pairedDeviceFound = false;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// With no adapter this throws NullPointerException to the caller; printProc catches and
		// logs it.
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		if(pairedDevices.size() > 0)
		{
			// Linear scan with case-sensitive String.equals on the address; the first match wins
			// and stops the loop.
			for(BluetoothDevice device : pairedDevices)
			{				
				device.getName();
				if (device.getAddress().equals(deviceAddress)) {
					mmDevice = device;
					pairedDeviceFound = true;
					break;
				}
			}
		}
		return pairedDeviceFound;
	}	
	
	/**
	 * Returns device names, not addresses; two devices with the same name appear twice.
	 */
	public static List getPairedDevices() {
		List deviceList = getPairedDevicesProc();
		return deviceList;
	}
	
	private static List getPairedDevicesProc() {
		List<String> pairedDeviceslist = new ArrayList<String>();
		try {
			BluetoothAdapter mBluetoothAdapter;
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			if(pairedDevices.size() > 0) {
				for(BluetoothDevice device : pairedDevices) {
					device.getAddress();
					pairedDeviceslist.add(device.getName());
				}
			}
		} catch(Exception ex) {
			// Any failure, such as no adapter, replaces the list with one placeholder message,
			// while a device with no bonds yields an empty list.
			pairedDeviceslist.clear();
			pairedDeviceslist.add("Nobena naprava ni uparjena");
		}
		return pairedDeviceslist;
	}
	
	// --------------------------- OPEN BT --------------------------------------		
	private static boolean openBT() {
		try {
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
			try {
				// When mmDevice is null the previous mmSocket is kept, and the connect below then
				// acts on it or throws, ending in the outer catch.
				if (mmDevice!=null) { mmSocket=mmDevice.createRfcommSocketToServiceRecord(uuid);}
			} catch (Exception e) { closeBT(); return false;}
			
			// The first attempt uses the service record; if it fails, channels 1 to 5 are tried
			// through the reflective createRfcommSocket(int), closing the previous socket before
			// each try.
			try {
		         mmSocket.connect();
				}catch (IOException e) {
			         // poskusi RFCOMM kanale 1..5 preko refleksije
			         int port = 1;
			         while (port < 6) {
			             try { mmSocket.close(); } catch (IOException e2) { }
			             // Reflection failures such as NoSuchMethodException are not IOExceptions,
			             // so they skip the retry loop and reach the outer catch, which closes and
			             // returns false.
			             mmSocket = (BluetoothSocket) mmDevice.getClass().getMethod("createRfcommSocket", new Class[] { int.class }).invoke(mmDevice, port);
			             try {
			             mmSocket.connect();
			             }catch (IOException e1) {
			             port++;
			                 continue;
			             }
			             Log.i("openBT", "Success on port " + String.valueOf(port));
			             break;
			         }
		      	}
			mmOutputStream = mmSocket.getOutputStream();
		} catch (Exception e) { closeBT(); return false;}
		return true;
	}
	
	// ------------------------ READ DATA FROM IS --------------------------------	
	private static void beginListenForData()
    {
        try {
	    	// A Handler built with no arguments binds to the calling thread's Looper and throws a
	    	// RuntimeException on a thread without one, caught below.
	    	final Handler handler = new Handler();
	    	
	        stopWorker = false;	        
	        readBufferPosition = 0;
	        readBuffer = new byte[1024];
	        workerThread = new Thread(new Runnable()
	        {
	            public void run()
	            {                
	               // The loop ends when the thread is interrupted, when stopWorker turns true, or
	               // on an IOException from the stream.
	               while(!Thread.currentThread().isInterrupted() && !stopWorker)
	               {
	                    try 
	                    {
	                        // available() gives the bytes readable without blocking, so when it is
	                        // 0 the loop polls again at once.
	                        int bytesAvailable = mmInputStream.available();                        
	                        if(bytesAvailable > 0)
	                        {
	                            byte[] packetBytes = new byte[bytesAvailable];
	                            mmInputStream.read(packetBytes);
	                            for(int i=0;i<bytesAvailable;i++)
	                            {
	                                byte b = packetBytes[i];
	                                if(b == '\n')
	                                {
	                                    // Example: incoming bytes 'O', 'K', '\n' leave
	                                    // readBufferPosition at 2 at the newline, yielding "OK"
	                                    // and resetting the position to 0.
	                                    byte[] encodedBytes = new byte[readBufferPosition];
	                                    System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);	                                    
	                                    final String data = new String(encodedBytes, "UTF-8");
	                                    readBufferPosition = 0;	                                    
	                        	    	handler.post(new Runnable()
	                        	    	{
	                          	          public void run()
	                          	          {
	                          	          }
	                          	    	});
	                                } else { readBuffer[readBufferPosition++] = b; }
	                            }
	                        }
	                    }
	                    catch (IOException ex) { stopWorker = true; }
	               }
	            }
	        });
 
          workerThread.start();
        } catch (NullPointerException e) { e.printStackTrace(); closeBT(); } catch (Exception e) {  e.printStackTrace(); closeBT(); }
        closeBT();   // zapri soket
    }
	
	// -------------------------- SEND DATA --------------------------------------		
	private static boolean sendData(String msg) {		
		try {
 			// The bytes written come from PPH.PRINT_PRN_DATA; holding the stream's monitor is
 			// required by Object.wait, and each wait(n) pauses up to n ms unless notified, spacing
 			// the writes. A null mmOutputStream throws NullPointerException here, which is caught
 			// and returns false.
 			synchronized (mmOutputStream) {
				// ---------------------------- IF OCOM PRINTER -----------------------
	 			if(PPH.PRINT_PARAMS != null && PPH.PRINT_PARAMS.get_printerInfo() != null && PPH.PRINT_PARAMS.get_printerInfo().get_printerModel() != null && PPH.PRINT_PARAMS.get_printerInfo().get_printerModel().equals("OCOM")) {
	 				String message = PPH.PRINT_PRN_DATA;			
					if (message.length() > 0) 
					{
						byte[] font_type = new byte[3];
						font_type[0] = (byte)27;
						font_type[1] = (byte)77;
						font_type[2] = (byte)1;
						mmOutputStream.write(font_type);
						mmOutputStream.wait(50);
		                byte[] send;
		                try {
		                    send = message.getBytes("cp852");
		                } catch (UnsupportedEncodingException e) {
		                    send = message.getBytes();
		                }
		                mmOutputStream.write(send);
						mmOutputStream.wait(5000);
			            byte[] tail = new byte[2];
			            tail[0] = (byte)10;
			            tail[1] = (byte)13;
			            mmOutputStream.write(tail);
						mmOutputStream.wait(50);			
					}
				} else { // --------------- OTHER PRINTERS -------------------				    				    				
					if (mmOutputStream != null) {
						mmOutputStream.wait(50);
			            // The regex "\\\\r" matches a literal backslash followed by r, so the two
			            // characters \r in the text become one carriage return.
			            PPH.PRINT_PRN_DATA=PPH.PRINT_PRN_DATA.replaceAll("\\\\r", "\r");

						// Models "iMZ 320" and "ZQ 520", matched ignoring case, get cp1250; others
						// go through PPH.convertCodePage with the configured code page; if neither
						// applies nothing is written but the method still returns true.
						if (PPH.PRINT_PRN_DATA!= null && PPH.PRINT_PARAMS!=null && PPH.PRINT_PARAMS.get_printerInfo() != null && PPH.PRINT_PARAMS.get_printerInfo().get_printerModel() != null &&
									(PPH.PRINT_PARAMS.get_printerInfo().get_printerModel().equalsIgnoreCase("iMZ 320") || PPH.PRINT_PARAMS.get_printerInfo().get_printerModel().equalsIgnoreCase("ZQ 520"))) {
							mmOutputStream.write(PPH.PRINT_PRN_DATA.getBytes("cp1250"));
						} else if (PPH.PRINT_PRN_DATA!= null && PPH.PRINT_PARAMS!=null && PPH.PRINT_PARAMS.get_printerInfo() != null && PPH.PRINT_PARAMS.get_printerInfo().get_codePage() != null) {
							mmOutputStream.write(PPH.convertCodePage(PPH.PRINT_PRN_DATA, PPH.PRINT_PARAMS.get_printerInfo().get_codePage()));
						}
						mmOutputStream.wait(5000);
			            mmOutputStream.flush();													
				}
				}				
				
	            return true;
			}
		} catch (IOException e) {
			// Every failure path closes the connection before returning false.
			closeBT();
			return false;
		} catch (NullPointerException npe) {
			CommonFunctions.crashlyticsLog(npe,"NullPointerException");
			closeBT();
			return false;
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e,"Exception");
			closeBT();
			return false;
		}
	}

	// write data to bluetooth
	public static void write(byte[] out) {
	    try {
	        mmOutputStream.write(out);
	    } catch (IOException e) {
	    	e.getMessage();
	    }
	}
	
	// ---------------------------- CLOSE BT ----------------------------------		
	private static void closeBT()
	{	
		// Every exception while closing is logged and swallowed, so callers on error paths still
		// return their own result.
		try {
			// Closes whichever of the stream and the socket exists. Setting stopWorker first
			// makes the reader loop end.
			if (mmOutputStream!=null || mmSocket !=null) {
				stopWorker = true;
				if (mmOutputStream!=null) mmOutputStream.close();
				if (mmSocket!=null) mmSocket.close();
				Log.i("closeBT()", "Ni napake");
			}
		} catch (IOException e) {
			CommonFunctions.crashlyticsLog(e,"closeBT");
		} catch (NullPointerException npe) {
			CommonFunctions.crashlyticsLog(npe,"closeBT");
		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e,"closeBT");
		}
	}

}
