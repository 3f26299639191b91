/*
 * Tells the server in the background that a message was read. arg[0] must be a Context, and arg[1]
 * the message id in any form whose toString parses as an int. It returns "" on success, or null
 * after storing the exception, and onPostExecute ignores the result.
 */
package si.garleno.supportclasses;

import android.content.Context;
import android.os.AsyncTask;

import si.garleno.database.WebService;

class RetrieveFeedTask extends AsyncTask<Object, Void, String> {
	
	private Exception exception;
	    @Override
	    protected String doInBackground(Object... arg) {
	    	String result = "";
	        try {
	        	
	        	// confirm to the server that the message was read
	        	WebService webService = new WebService((Context)arg[0]);
	    		webService.SendMessageReadConfirmation(Integer.parseInt(arg[1].toString()));
	    		
	    	} catch (Exception e) {
	            this.exception = e;
	
	            return null;
	        }
			return result;
	    }
	
	    @Override
	    protected void onPostExecute(String retString) {
	    }
	}
