/*
 * Starts the agent. start2 launches a background thread that checks the required permissions,
 * initializes Config and registers the device with the server. It then turns on APM, Java and
 * native crash capture and the monitors according to Config.agentConfig, and finally sets
 * Config.initialized. Registration posts device data and stores the timeouts, periods, routes and
 * feature switches sent by the server into Preferences and agentConfig. When there is no network,
 * the reply is empty or rejected, or any step throws, the register payload is saved to the offline
 * store instead. Init failures are logged and sent through CrashHandler.reportException.
 */
package com.testin.agent.crash;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quatadex.android.QuataDex;
import com.testin.agent.TestinAgentConfig;
import com.testin.agent.apm.ApmMonitor;
import com.testin.agent.apm.report.ReportSettings;
import com.testin.agent.data.OfflineStore;
import com.testin.agent.util.Logger;
import com.testin.agent.util.NativeCrashHandler;
import com.testin.agent.util.Network;
import com.testin.agent.util.Preferences;
import com.testin.agent.util.ReportBuilder;
import com.testin.agent.util.Utils2;

import org.json.JSONObject;

public class AgentInitializer {			
		
	/**
	 * Runs the init steps in order off the calling thread; register runs before the crash checks
	 * because it can switch crash capture off in agentConfig.
	 */
	@SuppressLint("NewApi")
	private class InitThread extends Thread {
		
		private Context context; 
		
		private InitThread(Context context) {
			this.context = context;			
		}
		
		@Override
		public void run() {
			try {
				// One missing permission stops init before Config or registration runs.
				if (!checkPermissions(context)) {
					Logger.log("TestinAgent Init Failed.");					
					return;
				}
				
				Config.getInstance().init();
								
				register(this.context);
				
				Logger.debug("Regist finished.");
				
				Logger.debug("Monitor mapm.");
				ApmMonitor.start(this.context);
				
				if (Config.agentConfig.isOpenCrash()) {
					Logger.debug("Monitor java code crash.");
					CrashHandler crashHandler = CrashHandler
							.getInstance(context);
					// CrashHandler captures the previous default handler when the singleton is
					// first created, so it can still forward crashes after this replacement.
					Thread.setDefaultUncaughtExceptionHandler(crashHandler);
				}
					
				if (Config.agentConfig.isCollectNDKCrash()) {
					Logger.debug("Monitor native code crash.");
					NativeCrashHandler.init(this.context);
				}
				
				startMonitors(context);
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// Config.context is cast to Application, so it must be one for the lifecycle
					// callbacks to register.
					Application app = (Application) Config.context;
					app.registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());
				} else {
					Logger.log("API Level is less than 14. App on background don't report data function can not be used!!!");
				}
				
				Config.initialized = true;
				
				Logger.log("TestinAgent Init Successed");
			} catch (Exception e) {
				Logger.log("TestinAgent Init Failed. " + e.toString());
				// is a report exception
				CrashHandler.reportException(e);
			}
			
			super.run();
		}
	}
	
	private void startMonitors(Context context) {		
		MonitorManager.getInstance(context).start();
	}
	
	/**
	 * 检查权限
	 */
	private boolean checkPermissions(Context context) {
		boolean hasPermission = true;
		// Stops at the first missing permission, so only that one is logged.
		for (int i = 0, length = TestinAgentConfig.permissions.length; i < length; i++) {
			if (!Utils2.hasPermission(context,
					TestinAgentConfig.permissions[i])) {
				hasPermission = false;
				
				Logger.log(TestinAgentConfig.permissions[i]
						+ " is missing!!!");
				break;				
			}
		}		
		
		return hasPermission;
	}
		
	/**
	 * 注册
	 */
	public void register(final Context context) {		
		String data = ReportBuilder.buildRegisterData(context);

		OfflineStore store = new OfflineStore(context);
		if (!Network.isAvailable(context)) {
			store.save(data);
		} else {
			try {
				String response = HttpSender.post(Network
						.getUrl("/cpi/crash"), data,
						"register", 30000);
				
				if (TextUtils.isEmpty(response)) {
					store.save(data);
				} else {
					JSONObject res = new JSONObject(response);

					// optInt gives 0 when "en" is absent, so a reply without it takes the success
					// path.
					int status = res.optInt("en");

					if (status == 0) {
						// Scaled by 1000 before it is stored, e.g. "to": 30 becomes 30000.
						int timeout = res.optInt("to") * 1000;
						Preferences.setTimeout(context, timeout);
						
						int period = res.optInt("po");
						Preferences.setPeriod(context, period);

						int receiveCount = res.optInt("rc");
						Preferences.setReceiveCount(context, receiveCount);

						int memInterval = res.optInt("mc");
						Preferences.setMemInterval(context, memInterval);						
						
						int fluInterval = res.optInt("ep");
						Preferences.setFluInterval(context, fluInterval);
						
						// getString throws when "lv" or "tag" is missing, which moves control to
						// the catch and saves the payload offline.
						String router = res.getString("lv");
						String upload = res.getString("tag");
						Preferences.saveRouters(context, router, upload);
						
						JSONObject data2 = res.optJSONObject("data");
						
						if(data2!=null) {
							JSONObject options = data2.optJSONObject("sw");
							
							// A switch is turned off only when the server sends -1; any other
							// value or a missing key leaves agentConfig as it is, and a nonzero
							// rperiod replaces ReportSettings.period.
							if (options != null) {
								if(-1 == options.optInt("apm"))				
									Config.agentConfig.setOpenAPM(false);
								if(-1 == options.optInt("exc"))								
									Config.agentConfig.setOpenEx(false);								
								if(-1 == options.optInt("crash"))								
									Config.agentConfig.setOpenCrash(false);
								if(-1 == options.optInt("wifi"))									
									Config.agentConfig.setReportOnlyWifi(false);
								if(0 != options.optLong("rperiod"))									
									ReportSettings.period = options.optLong("rperiod");
								if(-1 == options.optInt("rback"))								
									Config.agentConfig.setReportOnBack(false);
								if(-1 == options.optInt("http"))								
									Config.agentConfig.setOpenNetworkMonitor(false);
								
								Preferences.saveSwitches();
							}
						}
					} else {
						store.save(data);
					}
				}
			} catch (Exception e) {
				store.save(data);

				// is reported exception
				CrashHandler.reportException(e);
			}
		}
	}			
	
	public void start2(Context context) {
		new InitThread(context).start();
		
		// Checked on the calling thread, so the QuataDex session starts without waiting for
		// InitThread.
		if(Config.agentConfig.isOpenQuataDex()) {
			Logger.debug("QuataDex start.");
			// 初始化QAMaster
			QuataDex.startNewSession(context, Config.agentConfig.getAppKey(), Utils2.getUserId(context));
		}
	}
}
