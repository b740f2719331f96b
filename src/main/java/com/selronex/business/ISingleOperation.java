package com.selronex.business;

import com.selronex.entity.Point;
import com.selronex.entity.signal.RealtimeSignal;
import com.selronex.enums.DAYPART_MODE;
import com.selronex.enums.OPERATION_STATUS;
import com.selronex.enums.OPERATION_TYPE;
import com.selronex.enums.TEACH_MODE;
import com.selronex.listener.IProgressReportListener;

/**
 * 单项操作接口
 */
public interface ISingleOperation {
	/**
	 * 执行该具体操作
	 * 
	 * @param singal
	 *            来自蓝牙的数据
	 * @param daypartMode
	 *            当前时段
	 * @param teachMode
	 *            当前授课模式
	 * @param point
	 *            当前点
	 * @throws Exception
	 */
	void Run(RealtimeSignal singal, DAYPART_MODE daypartMode,
			TEACH_MODE teachMode, Point point) throws Exception;

	/**
	 * 更新实时信号状态
	 * 
	 * @param singal
	 */
	void RefreshSingal(RealtimeSignal singal);

	/**
	 * 停止当前操作
	 */
	void Exit();

	/**
	 * 销毁
	 */
	void Dispose();

	/**
	 * 返回当前操作类型
	 * 
	 * @return 返回当前操作类型
	 */
	OPERATION_TYPE getOperationType();

	/**
	 * 获得当前操作所有状态
	 * 
	 * @return 当前操作所有状态
	 */
	OPERATION_STATUS getOperationStatus();

	/**
	 * 设置当前运行时间段
	 * 
	 * @param value
	 *            时间段
	 */
	void setRunOfDaypart(DAYPART_MODE value);

	/**
	 * 添加进度报告事件接口监听
	 * 
	 * @param event
	 *            进度报告接口
	 */
	void addProgressReportEvent(IProgressReportListener event);

	/**
	 * 移除进度报告事件接口监听
	 * 
	 * @param event
	 *            进度报告接口
	 */
	void removeProgressReportEvent(IProgressReportListener event);
}
