/*
 * A mutable carrier for an exam item's progress: operation type and status, point index, start
 * flag, deduction item and simulated-light index. Setters fill it, and it is the argument type of
 * IProgressReportListener.ProgressReport.
 */
package com.selronex.eventargs;

import com.selronex.entity.http.HttpDeduct;
import com.selronex.enums.OPERATION_STATUS;
import com.selronex.enums.OPERATION_TYPE;

/** 考试项目进度 */
public class ProgressReportEventArgs {
	private OPERATION_TYPE operationType;
	private OPERATION_STATUS operationStatus;
	/**
	 * pointIndex has a setter but no getter in this class.
	 */
	private int pointIndex;
	private String startFlag;
	private HttpDeduct.Deduct markingProjects;
	/**
	 * Until a setter is called, the int fields read 0 and the reference fields read null.
	 */
	private int simulaLightIndex;

	public OPERATION_TYPE getOperationType() { return operationType; }

	public void setOperationType(OPERATION_TYPE operationType) { this.operationType = operationType; }

	public OPERATION_STATUS getOperationStatus() { return operationStatus; }

	public void setOperationStatus(OPERATION_STATUS operationStatus) { this.operationStatus = operationStatus; }

	public void setPointIndex(int pointIndex) { this.pointIndex = pointIndex; }

	public String getStartFlag() { return startFlag; }

	public void setStartFlag(String startFlag) { this.startFlag = startFlag; }

	public HttpDeduct.Deduct getMarkingProjects() { return markingProjects; }

	public void setMarkingProjects(HttpDeduct.Deduct markingProjects) { this.markingProjects = markingProjects; }

	public int getSimulaLightIndex() { return simulaLightIndex; }

	public void setSimulaLightIndex(int simulaLightIndex) { this.simulaLightIndex = simulaLightIndex; }
}
