/*
 * Contract for a Runnable signal parser: it is given input and output streams, and startAnalysis
 * and stopAnalysis control its work.
 */
package com.selronex.listener;

import java.io.InputStream;
import java.io.OutputStream;

/** 设备数据解析：GPS、OBD、CB */
public interface ISignalAnalysis extends Runnable {
	void startAnalysis();

	void stopAnalysis();

	void setInputStream(InputStream inputStream);

	void setOutputStream(OutputStream outputStream);
}
