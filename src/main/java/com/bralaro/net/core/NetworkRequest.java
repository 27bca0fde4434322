/*
 * A single-use HTTP call run on its own thread. The caller adds params and headers, sets a
 * listener and calls startAsync; run() posts a start message, executes the call with the client
 * from HttpClients, then posts success or failure. All messages go to one static ResponseHandler,
 * which calls the listener stored in each message. POST bodies are JSON of the params plus a
 * computed "flag", while GET sends only the URL and headers; completed calls are recorded through
 * AvatarStore, except those to the statistics and crash paths.
 */
package com.bralaro.net.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.vsgm.sdk.VsgmEncrypt;
import com.bralaro.define.AvatarStore;
import com.bralaro.net.ApiConfig;
import com.bralaro.net.CrashHandler;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.util.Logger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.ParseException;
import org.json.JSONObject;

public class NetworkRequest extends Thread implements Serializable{
	
	private OkHttpClient client;
	private Call call;
	/**
	 * Keys are ordered by ParamComparator, and that order fixes the order of the values signed in
	 * buildRequestBody.
	 */
	private TreeMap params;
	private String url;
	private RequestCallback listener;
	private Request.Builder requestBuilder;
	private String httpMethod;
	private String apiName;
	private Context context;
	/**
	 * Shared by all requests; the no-argument Handler constructor binds it to the Looper of the
	 * thread that first loads this class.
	 */
	private static final Handler handler = new ResponseHandler();
	private Object tag;
	private boolean running;
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	public Object getTag() {
		return tag;
	}
	
	public String getApiName() {
		return apiName;
	}
	
	public NetworkRequest(String httpMethod, String url, String apiName){
		this.requestBuilder = new Request.Builder();
		params = new TreeMap(new ParamComparator(this));
		this.url = url;
		this.apiName = apiName;
		this.httpMethod = httpMethod;
		// The final URL is url followed by apiName: base "/api/" with apiName "login" gives
		// "/api/login", and a null or empty apiName leaves url unchanged.
		StringBuffer realUrl = new StringBuffer(url);
		if(this.apiName != null && this.apiName.length() > 0)
			realUrl.append(this.apiName);
		this.url = realUrl.toString();
		this.client = buildClient();
	}
	
	public void setListener(RequestCallback listener){
		this.listener = listener;
	}
	
	/**
	 * 取消请求
	 */
	public void cancel() {
		if(call != null){
			call.cancel();
		}

		// Messages sent after cancel carry a null listener and are dropped by ResponseHandler;
		// ones already queued still hold the old listener.
		listener = null;
	}
	
	public OkHttpClient buildClient(){
		return HttpClients.getClient();
	}
	
	public void addParam(String key, String value) {
		if(key != null && key.length() > 0){
			// A null value is stored as the string "null", and a repeated key overwrites the
			// earlier value.
			params.put(key, ""+value);
		}
	}
	
	public void addParams(Map<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			addParam(entry.getKey(), entry.getValue());
		}
	}

	public void addParam(String key, int value) {
		if(key != null && key.length() > 0){
			params.put(key, ""+value);
		}
	}
	
	public void startAsync(){
		running = true;
		// Thread.start throws IllegalThreadStateException on a second call, so each instance can
		// run only once.
		this.start();
	}

	public void addHeader(String key, String value) {
		try {
			this.requestBuilder.addHeader(key, value == null ? "" : value);
		} catch (Exception e) {
			Log.e("ErrorHeader", key+" : "+value);
		}
	}
	
	public String request(){
		String result = null;
		// header() replaces any earlier User-Agent, giving "bralaro_sdk".
		requestBuilder.header("User-Agent", "BralaRo".toLowerCase()+"_sdk");//自定义Header
		long start = System.currentTimeMillis();
		try {
			if (this.httpMethod.equalsIgnoreCase("GET")) {// GET請求
				Request request = requestBuilder.url(this.url).build();
				call = client.newCall(request);
				Response response = call.execute();
				if(response.isSuccessful()){
					result = response.body().string();
					notifySuccess(start, result);
				}else{
					// A non-2xx response is reported with its status code as the message, and the
					// method returns null.
					response.body().close();
					long spend = System.currentTimeMillis() - start;
					notifyFailure(url, null, response.code()+"", spend);
				}
				
			} else if (this.httpMethod.equalsIgnoreCase("POST")) {// POST請求
				
				if(ApiConfig.debug){
					String methodName = (apiName == null || apiName.length() == 0) ? url : apiName;
					Logger.log(methodName);
					Logger.log(this.url);
				}
				
				Request request = requestBuilder.url(this.url).post(buildRequestBody()).build();
				call = client.newCall(request);
				Response response = call.execute();
				if(response.isSuccessful()){
					result = response.body().string();
					notifySuccess(start, result);
				}else{
					response.body().close();
					long spend = System.currentTimeMillis() - start;
					notifyFailure(url, null, response.code()+"", spend);
				}
				
			}
		} catch (Exception e) {
			// Network errors and body-building failures, including rethrown JSON errors, end here
			// with an empty message and a null return.
			e.printStackTrace();
			long spend = System.currentTimeMillis() - start;
			notifyFailure(url, e, "", spend);
		}
		return result;
	}
	
	@Override
	public void run() {
		Message msg = new Message();
		Bundle data = new Bundle();
		// The start message (what 1) is posted before the call, and success (2) or failure (0)
		// follows from request().
		msg.what = 1;
		msg.obj = listener;
		data.putString("method", apiName);
		data.putSerializable("selfObj", this);
		msg.setData(data);
		handler.sendMessage(msg);
		request();
		running = false;
	}
	
	
	public RequestBody buildRequestBody(){
		try {
			if(context == null){
				context = BralaRoSDK.getInstance().getActivity();
			}
	        String[] signValues;
	        int i = 0;
			// These three keys are written after the caller's params, so they overwrite any caller
			// values with the same names.
			addParam("platform", "android");
			addParam("client_id", ApiConfig.clientId);
			addParam("package", context.getPackageName());
			Iterator it = this.params.keySet().iterator();
			// "flag" is left out of the signed values and the JSON, then replaced by the computed
			// one; for example, seven params including flag give six signed values.
			if((this.params).containsKey("flag")) {
				signValues = new String[this.params.size() - 1];
			} else {
				signValues = new String[this.params.size()];
			}
			
			JSONObject jsonObject = new JSONObject();
	        while(it.hasNext()) {
	        	String key = it.next().toString();
	            if(!key.equals("flag")) {
	            	// Every value must be a String, which the addParam overloads guarantee; signValues
	            	// follows the comparator's key order.
	            	signValues[i] = ((String)this.params.get(key)).trim();
					jsonObject.put(key, ""+signValues[i]);
	            	++i;
	            }
	        } 
	        // With no signable values, no "flag" is computed, although the three fixed keys above
	        // normally make signValues non-empty.
	        if(signValues.length > 0) {
	        	String flag = VsgmEncrypt.encrypt(context, signValues);
	        	jsonObject.put("flag", flag);
	        }
			Logger.log(jsonObject.toString());
			// With a null media type, the body sets no Content-Type.
			return RequestBody.create(null, jsonObject.toString());
		} catch (Throwable t) {
			// Checked exceptions pass through unwrapped via sneakyThrow and are caught by
			// request().
			throw sneakyThrow(t);
		}
	}
	
	private void notifySuccess(long start, String result){
		long spend = System.currentTimeMillis() - start;
		try {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("method", apiName);
			data.putString("responseObj", result);	
			data.putSerializable("selfObj", this);
			msg.what = 2;
			msg.obj = listener;
			msg.setData(data);
			handler.sendMessage(msg);
			if(ApiConfig.debug)
				logResponse(result);
			// Statistics are recorded after the success message is posted, with the response text
			// passed as errorMsg.
			reportStatistics(url, null, result, spend);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	private void notifyFailure(String url, Exception e, String errorMsg, long spend){
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("method", this.apiName);
		data.putSerializable("selfObj", this);
		msg.what = 0;
		msg.obj = listener;
		msg.setData(data);
		handler.sendMessage(msg);
		reportStatistics(url, e, errorMsg, spend);
	}
	
	private void logResponse(String result) {
		Logger.log(result);
	}

	private static void reportStatistics(String url, Exception e, String errorMsg, long spend){
        // Calls to these two paths are skipped, and any exception from recording or from resending
        // saved crashes is ignored.
        if(url.contains("/statistice/requestTime") || url.contains("/user/crash"))
            return;

        try {
        	AvatarStore.recordRequest(BralaRoSDK.getInstance().getActivity(), url, e, errorMsg, spend);
			CrashHandler.resendSavedCrash(BralaRoSDK.getInstance().getActivity());
        } catch (Exception ignored) {
            ;
        }
    }

	// Rethrows checked exceptions (e.g. JSONException) unchanged without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
