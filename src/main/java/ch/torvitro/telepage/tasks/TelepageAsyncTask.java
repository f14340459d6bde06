/*
 * Base for background jobs: a subclass implements run, reads inputs put in with setParameter and
 * records outputs with setResult. doInBackground calls run on the worker thread and returns the
 * result map. The response callback is stored for subclasses to use; onPostExecute here only calls
 * super and does not call processFinish itself.
 */
package ch.torvitro.telepage.tasks;

import android.os.AsyncTask;

import ch.std.beans.MapBean;
import ch.torvitro.telepage.context.TelepageApplication;

public abstract class TelepageAsyncTask extends AsyncTask<Void, Void, MapBean>{

	//******************************************************************************************************************
	//Telepage Application

	protected TelepageApplication telepageApplication;
	protected TelepageAsyncResponse telepageAsyncResponse;

	//******************************************************************************************************************
	//Data

	protected MapBean parameterMapBean;
	protected MapBean resultMapBean;

	//******************************************************************************************************************
	//Constructor

	public TelepageAsyncTask(TelepageApplication telepageApplication, TelepageAsyncResponse telepageAsyncResponse){
		this.telepageApplication = telepageApplication;
		this.telepageAsyncResponse = telepageAsyncResponse;
		// Both maps start empty, so parameters and results exist only once set.
		parameterMapBean = new MapBean();
		resultMapBean = new MapBean();
	}

	//******************************************************************************************************************
	//Parameter and Result

	public void setParameter(String key, Object o){
		parameterMapBean.setAttribute(key, o);
	}

	public Object getParameter(String key){
		return parameterMapBean.getAttribute(key);
	}

	public void setResult(String key, Object o){
		resultMapBean.setAttribute(key, o);
	}

	public Object getResult(String key){
		return resultMapBean.getAttribute(key);
	}

	//******************************************************************************************************************
	//Methodes

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	}

	@Override
	protected MapBean doInBackground(Void... params){
		// run fills resultMapBean as a side effect. The same map object is returned, not a copy,
		// so later setResult calls also change what onPostExecute received.
		run();
		return resultMapBean;
	}

	@Override
	protected void onPostExecute(MapBean result){
		super.onPostExecute(result);
	}

	/**
	 * Runs on the AsyncTask worker thread, so it must not touch the UI; outputs go in with
	 * setResult.
	 */
	public abstract void run();

}
