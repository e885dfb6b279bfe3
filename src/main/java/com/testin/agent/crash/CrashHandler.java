/*
 * Captures uncaught Java exceptions and sends crash reports. On a crash, uncaughtException calls
 * submitSync, which starts a ReportThread and spins until that thread sets the shared volatile
 * reported flag. The thread either posts the report together with pending offline data through
 * submitRecord or saves it locally. Control then passes to the custom handler if one is set,
 * otherwise to the handler that was the default when the singleton was created. reportException
 * separately posts the SDK's own internal exceptions and swallows any failure.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;
import com.testin.agent.data.OfflineStore;
import com.testin.agent.data.Report;
import com.testin.agent.net.Request;
import com.testin.agent.util.Network;
import com.testin.agent.util.Preferences;
import com.testin.agent.util.ReportBuilder;
import com.testin.agent.util.Utils2;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;

	private static CrashHandler instance;
	
	Context context;

	/**
	 * The report thread sets this in finally blocks once a send or save ends, and submitSync polls
	 * it; volatile lets the waiting thread see the write.
	 */
	volatile boolean reported = false;

	boolean disabled = false;
	
	public static TestinUncaughtExceptionHandler customHandler;
	
	private CrashHandler(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler(context);
		}

		return instance;
	}

	/**
	 * 提交崩溃数据到服务端
	 */
	void submitRecord(Report r) {
		Request otherReq = new Request();

		OfflineStore store = new OfflineStore(context);
		Request offlineDataReq = store.getPending();		

		// Sending needs a network and, when report-only-on-Wi-Fi is set, a Wi-Fi connection;
		// otherwise the report is only saved.
		if (Network.isAvailable(context)
				&& (Utils2.isWifi() || !Config.agentConfig.isReportOnlyWifi())) {

			// Type 10 becomes a submit request and type 11 an exception request.
			switch (Integer.valueOf(r.getType())) {
				case 10:
					otherReq.setAction("submit");
					otherReq.setData(ReportBuilder.buildSubmitData(r));					
					break;
				case 11:
					otherReq.setAction("exception");
					otherReq.setData(ReportBuilder.buildExceptionData(r));			
					break;				
				default:
					break;
			}	

			JSONArray array = new JSONArray();
			// One POST carries the new report followed by the pending offline request from
			// OfflineStore, if there is one.
			array.put(otherReq.toJson());

			if (offlineDataReq != null) {
				array.put(offlineDataReq.toJson());
			}

			try {
				Utils2.markTime(null);
				int timeout = Preferences.getTimeout(context);
				String response = HttpSender.post(Network
						.getUrl("/cpi/crash"), array.toString(),
						"submore", timeout);
	
				if (TextUtils.isEmpty(response)) {
					ReportBuilder.saveReport(context, r);
				} else {
					JSONObject result = new JSONObject(response);
	
					int en = result.getInt("en");
	
					switch (en) {
						case 0:
							if (offlineDataReq != null) {
								// The offline batch is marked sent only when en is 0; any other
								// code saves the report and marks the batch failed.
								store.onSent(-1);
							}
							break;
						default:
							ReportBuilder.saveReport(context, r);
	
							if (offlineDataReq != null) {
								store.onSendFailed(-1);
							}
							break;
					}
				}
			} catch (Exception e) {
				ReportBuilder.saveReport(context, r);

				reportException(e);
			} finally {
				reported = true;
			}
		} else {
			ReportBuilder.saveReport(context, r);

			reported = true;
		}
	}
	
	/**
	 * 上送sdk内部异常
	 */
	public static void reportException(Exception e) {
		try {
			if (Utils2.isWifi() || !Config.agentConfig.isReportOnlyWifi()) {
				JSONObject data = new JSONObject();
				data.put("et", Utils2.getStackTrace(e));				

				String dc = data.toString();

				if (Network.isAvailable(Config.context)) {
					HttpSender.post(Network
							.getUrl("/cpi/crash"), dc,
							"sdkcatch", 30000);
				}
			}
		} catch (Exception se) {
			// ignored
		}
	}

	/**
	 * 同步上送，阻塞式
	 */
	public void submitSync(int type, String crashLog, String extraConfig) {
		if (context == null) {
			reportException(new Exception("mContext is null"));
		} else {
			Utils2.markTime(null);
			new ReportThread(this, type, crashLog, extraConfig).start();

			// Polls every millisecond, so the crashing thread waits until the report is sent or
			// saved before control moves on to the next handler.
			while (!reported) {
				try {
					Thread.sleep(1L);
				} catch (Exception e) {
					// is reported exception
					reportException(e);
				}
			}
		}
	}

	/**
	 * 异步上送，非阻塞式
	 */
	public void submitAsync(int type, String crashLog, String extraConfig) {
		if (context != null && !disabled) {			
			Utils2.markTime(null);
			new AsyncReportThread(this, type, crashLog, extraConfig).start();		
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {					
		// If a report has already finished, e.g. on a second crash, the process is killed instead
		// of reporting again.
		if (reported) {
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			submitSync(0, Utils2
							.getStackTrace(ex), "");
		}

		if (customHandler != null) {
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				// is reported exception
				reportException(e);
			}
			customHandler.testinUncaughtException();
		} else if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
