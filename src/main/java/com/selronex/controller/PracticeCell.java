/*
 * Holds one running operation of a practice task with the point that started it, its status and a
 * result created empty on construction.
 */
package com.selronex.controller;

import com.selronex.business.ISingleOperation;
import com.selronex.entity.OperationResault;
import com.selronex.entity.Point;
import com.selronex.enums.OPERATION_STATUS;

/**
 * 单次操作数据结存
 */
class PracticeCell {
    /**
     * 操作
     */
    public ISingleOperation Operation;
    /**
     * 结果
     */
    public OperationResault Result;
    /**
     * 操作执行点
     */
    public Point Point;
    /**
     * 操作状态
     */
    public OPERATION_STATUS Status;

    public PracticeCell() {
        Result = new OperationResault();
    }
}
