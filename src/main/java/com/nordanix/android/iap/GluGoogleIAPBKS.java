/*
 * A background Android service that runs a Timer, and on each tick makes sure a GluGoogleIAP
 * instance exists and advances it with tick(1).
 */
package com.nordanix.android.iap;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class GluGoogleIAPBKS extends Service 
{	
	private Timer timer;
	
	private TimerTask updateTask = new TimerTask()
	{
		public void run()
		{
			Debug.log("**** IAPService tick");

			if(GluGoogleIAP.instance == null)
			{
				// Created lazily with a null argument, and init runs before the first tick.
				GluGoogleIAP.instance = new GluGoogleIAP(null);
				GluGoogleIAP.instance.init();
			}
		
			if(GluGoogleIAP.instance != null)
			{
				GluGoogleIAP.instance.tick(1);
			}
		}
	};
	
    public void onCreate() 
    {
      super.onCreate();
      Debug.log("*** IAP BKS Service creating ***");

      timer = new Timer("IAP Timmer");
      // First run after one second, then once every 1000 ms until onDestroy cancels the timer.
      timer.schedule(updateTask, 1000L, 1000L);
      
     }

   public void onDestroy() 
   {
       super.onDestroy();
       Debug.log("*** IAP BKS Service destroying ***");

       timer.cancel();
       timer = null;
   }

   @Override
   public IBinder onBind(Intent intent) 
   {
	   return null;
   }
}
