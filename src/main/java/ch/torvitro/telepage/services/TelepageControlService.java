package ch.torvitro.telepage.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import ch.std.logger.Logger;
import ch.torvitro.telepage.context.TelepageApplication;

/**
 * Checks the session once a minute on its worker thread until onDestroy sets killed. The intent
 * passed to onHandleIntent is not read.
 */
public class TelepageControlService extends IntentService{

	//******************************************************************************************************************
	//TelepageControlService

	private volatile boolean killed = false;
	private ResultReceiver resultReceiver = null;

	//******************************************************************************************************************
	//Constructors

	public TelepageControlService(){
		super("TelepageControlService");
	}

	//******************************************************************************************************************
	//Telepage Handler

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// The result receiver is taken from the start intent before the base class queues the
		// intent for the worker.
		resultReceiver = intent.getParcelableExtra("baseActivityResultReceiver");
		return super.onStartCommand(intent, flags, startId);
	}

	//******************************************************************************************************************
	//On Handle Intent

	@Override
	protected void onHandleIntent(Intent intent){

		while(!killed){

			// Sleeps in 6000 ms steps and checks killed between them, so shutdown is noticed
			// within about six seconds. Ten steps make one minute per outer pass.
			for(int i = 0;i < 10 && !killed;i++){
				try{
					Thread.sleep(6000);
				}catch(InterruptedException e){
					Logger.logException(e);
				}
			}

			// An authenticated user whose session timed out is logged out, and the receiver is
			// told to start MainActivity again.
			TelepageApplication telepageApplication = (TelepageApplication)getApplication();
			if(!killed && telepageApplication.isAuthenticated() && telepageApplication.isSessionTimedOut()){
				telepageApplication.logout();
				if(resultReceiver != null){
					Bundle resultData = new Bundle();
					resultData.putString("startActivity", "MainActivity");
					resultReceiver.send(1, resultData);
				}
			}

		}

	}

	//******************************************************************************************************************

	@Override
	public void onDestroy(){
		killed = true;
		super.onDestroy();
	}

}
