/*
 * Holds the marking items of one operation under an OPERATION_TYPE starting as NONE. The list is
 * created in the constructor and only ever added to or cleared.
 */
package com.selronex.entity;

import com.selronex.enums.OPERATION_TYPE;

import java.util.ArrayList;
import java.util.List;

public class OperationResault {
	/**
	* @Fields OperationType : =0
	*/
	private OPERATION_TYPE OperationType = OPERATION_TYPE.NONE;
	/**
	 * @return the operationType
	 */
	public final OPERATION_TYPE getOperationType() {
		return OperationType;
	}

	/**
	 * @param operationType the operationType to set
	 */
	public final void setOperationType(OPERATION_TYPE operationType) {
		OperationType = operationType;
	}

	private ArrayList<String[]> _lstMarkingProject = null;

	/**
	 * Hands out the internal list itself, so changes through it affect getMarkingValue.
	 */
	public final ArrayList<String[]> getMarkingProjects() {
		return _lstMarkingProject;
	}

	/**
	 * Sums index 2 of every item: items ending "2" and "5" give 7, an empty list gives 0. Each
	 * item needs three elements and an integer at index 2, or this throws.
	 */
	public final int getMarkingValue() {
		int nResault = 0;
		for (String[] strings : _lstMarkingProject) {
			nResault += Integer.parseInt(strings[2]);
		}
		
		return nResault;
	}

	public OperationResault() {
		_lstMarkingProject = new ArrayList<String[]>();
	}

	public final void AddMarkingProject(String[] strValue) {
		_lstMarkingProject.add(strValue);
	}

	/**
	 * A null list is ignored; items are appended in list order.
	 */
	public final void AddMarkingProject(List<String[]> lstValue) {
		if (lstValue != null) {
			for (String[] strings : lstValue) {
				_lstMarkingProject.add(strings);
			}
		}
	}	

	public final void ClearMarking() {
		_lstMarkingProject.clear();
	}
}
