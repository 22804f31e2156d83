/*
 * Runnable that, when executed, has the shared Communicator singleton read the feed JSON, on
 * whatever thread runs it.
 */
package cm.samlac.camerbroker.utils;

import android.app.Activity;

import cm.samlac.camerbroker.communication.Communicator;

public class BackgroundTask implements Runnable{
	
	private Activity mActivity;
	
	public BackgroundTask(Activity activity){
		mActivity =activity;
	}
	
	@Override
	public void run(){
		Communicator.getInstance().readFeadJson();
	}

}
