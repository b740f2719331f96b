/*
 * Callback that receives ProgressReportEventArgs describing an exam item's progress.
 */
package com.selronex.listener;

import com.selronex.eventargs.ProgressReportEventArgs;

public interface IProgressReportListener {
	void ProgressReport(ProgressReportEventArgs args);
}
