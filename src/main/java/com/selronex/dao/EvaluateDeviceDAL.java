/*
 * Reads and writes EvaluateDevices rows with Android's SQLiteDatabase, opened directly on the
 * application database path. doInsertDevice adds a row from every field, doUpdate changes only UN
 * and UT of the rows matching an address DA, and doDelete removes rows by name DN. The query
 * methods copy rows back into EvaluateDevice objects by column position.
 */
package com.selronex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selronex.common.ApplicationResources;
import com.selronex.entity.EvaluateDevice;

import java.util.ArrayList;
import java.util.List;

public class EvaluateDeviceDAL {

	/**
	 * EvaluateDevice database file name.
	 */
	private static final String DB_NAME="EvaluateDevices.db";
	
	private SQLiteDatabase db;
	
	private Context context;
	
	/**
	 * openOrCreateDatabase creates the file at that path if it does not exist.
	 */
	private EvaluateDeviceDAL(Context context){
		this.context= context;
		db = SQLiteDatabase.openOrCreateDatabase(ApplicationResources.getDataBasePath().getPath(), null);
	}
	/**
	 * Created on the first call to getInstantiation; later calls return it and ignore their
	 * Context.
	 */
	public static EvaluateDeviceDAL mDeviceDAL =null;
	public static EvaluateDeviceDAL getInstantiation(Context context){
		if(mDeviceDAL ==null){
			mDeviceDAL =new EvaluateDeviceDAL(context);
		}
		return mDeviceDAL;
	}
	/**
	 * Insert an EvaluateDevice.
	 * @param mDevice
	 * @return the row ID of the new row, or -1 on error
	 */
	public long doInsertDevice(EvaluateDevice mDevice){
		ContentValues values =new ContentValues();
		values.put("DC",mDevice.DC );
		values.put("DT", mDevice.DT);
		values.put("DN", mDevice.DN);
		values.put("DA", mDevice.DA);
		values.put("DV", mDevice.DV);
		values.put("DI", mDevice.DI);
		values.put("UN", mDevice.UN);
		values.put("UT", mDevice.UT);
		values.put("DQ", mDevice.DQ);
		values.put("DE", mDevice.DE);
		values.put("DH", mDevice.DH);
		// Android's insert returns -1 instead of throwing when the insert fails.
		return   db.insert("EvaluateDevices", null, values);
	}
	
	
	/**
	 * Update  EvaluateDevice
	 * @param device
	 * @return the number of rows affected
	 */
	public int doUpdate(EvaluateDevice device){
		ContentValues values = new ContentValues();
		values.put("UN", device.UN);
		values.put("UT", device.UT);
		// Rows are selected by address, so two rows with the same DA are both updated; returns 0
		// when none match.
		return db.update("EvaluateDevices", values, "DA=?", new String[]{device.DA});
	}
	
	/**
	 * Delete a EvaluateDevice
	 * @param _DeviceName
	 * @return int 
	 */
	public int doDelete(String _DeviceName){
		// Deletes every row with that name and returns how many were removed.
		return db.delete("EvaluateDevices", "DN=?", new String[]{_DeviceName});
	}
	
	public List<EvaluateDevice> queryAllEvaluateDevice(){	
		
		String sql ="select * from EvaluateDevices";
		List<EvaluateDevice> list =new ArrayList<EvaluateDevice>();
		Cursor cursor =db.rawQuery(sql, null);
		cursor.getColumnCount();
		while(cursor.moveToNext()){
			EvaluateDevice mDevice =new EvaluateDevice();
			
			// Columns are read by position: index 0 is skipped, and 1 to 11 must be DC through DH
			// in the table's own order, since select * returns columns in table order.
			mDevice.DC =cursor.getString(1);
			mDevice.DT =cursor.getString(2);
			mDevice.DN =cursor.getString(3);
			mDevice.DA =cursor.getString(4);
			mDevice.DV =cursor.getString(5);
			mDevice.DI =cursor.getString(6);
			mDevice.UN =cursor.getString(7);
			mDevice.UT =cursor.getString(8);
			mDevice.DQ =cursor.getString(9);
			mDevice.DE =cursor.getString(10);
			mDevice.DH =cursor.getString(11);
	
			list.add(mDevice);
		}
		cursor.close();
		return list;
	}
	
	public EvaluateDevice queryEvaluateDevice(String deviceName){
		
		Cursor cursor = db.query("EvaluateDevices", null, "DN=?", new String[]{deviceName}, null, null, null);
		EvaluateDevice mDevice =new EvaluateDevice(); 
		cursor.getColumnCount();
		// Each matching row overwrites the same object, so with several rows the last one wins;
		// with none, an empty EvaluateDevice is returned, never null.
		while (cursor.moveToNext()) {
			
			mDevice.DC =cursor.getString(1);
			mDevice.DT =cursor.getString(2);
			mDevice.DN =cursor.getString(3);
			mDevice.DA =cursor.getString(4);
			mDevice.DV =cursor.getString(5);
			mDevice.DI =cursor.getString(6);
			mDevice.UN =cursor.getString(7);
			mDevice.UT =cursor.getString(8);
			mDevice.DQ =cursor.getString(9);
			mDevice.DE =cursor.getString(10);
			mDevice.DH =cursor.getString(11);
}
		
		cursor.close();
		return mDevice;
		
	}
	public EvaluateDevice queryEvaluateDeviceByAddress(String Address){
		
		// Same as queryEvaluateDevice but matched on address DA, with the same last-row-wins and
		// empty-object results.
		Cursor cursor = db.query("EvaluateDevices", null, "DA=?", new String[]{Address}, null, null, null);
		EvaluateDevice mDevice =new EvaluateDevice(); 
		cursor.getColumnCount();
		while (cursor.moveToNext()) {
			
			mDevice.DC =cursor.getString(1);
			mDevice.DT =cursor.getString(2);
			mDevice.DN =cursor.getString(3);
			mDevice.DA =cursor.getString(4);
			mDevice.DV =cursor.getString(5);
			mDevice.DI =cursor.getString(6);
			mDevice.UN =cursor.getString(7);
			mDevice.UT =cursor.getString(8);
			mDevice.DQ =cursor.getString(9);
			mDevice.DE =cursor.getString(10);
			mDevice.DH =cursor.getString(11);
}
		
		cursor.close();
		return mDevice;
		
	}

}
