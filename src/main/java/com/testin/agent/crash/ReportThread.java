/*
 * Builds a crash report on its own thread and, depending on the stored report mode, either sends
 * it through CrashHandler.submitRecord (mode 0) or saves it locally (mode 1).
 */
package com.testin.agent.crash;

import com.testin.agent.data.Report;
import com.testin.agent.util.Preferences;
import com.testin.agent.util.ReportBuilder;

class ReportThread extends Thread {
	
	final CrashHandler owner;

	final int kind;
	
	final String content;
	
	final String extra;
	
	ReportThread(CrashHandler owner, int kind, String content, String extra) {
		this.owner = owner;
		this.kind = kind;
		this.content = content;
		this.extra = extra;
	}
	
	@Override
	public void run() {
		Report r = ReportBuilder.createReport(owner.context, kind, 10, "",
				content, extra);
		
		switch (Preferences.getReportMode(owner.context)) {
			case 0:
				owner.submitRecord(r);
				
				break;
			case 1:
				try {
					ReportBuilder.saveReport(owner.context, r);
				} catch (Exception e) {
					// is reported exception
					CrashHandler.reportException(e);
				} finally {
					// Setting the flag in finally releases the wait loop in submitSync even when
					// saving throws.
					owner.reported = true;
				}
				break;
			default:
				break;
		}
		super.run();
    }
}
