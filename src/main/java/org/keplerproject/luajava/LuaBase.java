/*
 * Wraps one Lua state: each constructor creates it, opens the standard libraries and runs a whole
 * script so that its global functions exist. The ExcuteLua methods then call one of those globals
 * by name with at most one argument. The list variants read OutCount results as strings, the void
 * variants discard results, and the ForException variants return the error text. Close should come
 * last, because it nulls the state and later calls then hit a null state.
 */
package org.keplerproject.luajava;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LuaBase {
	public LuaState L;
	public LuaBase(InputStream inputStream){
		L=LuaStateFactory.newLuaState();
		L.openLibs();	
		L.LdoString(toStringForStream(inputStream));
	}
    public LuaBase(String LuaScript){
    	L=LuaStateFactory.newLuaState();
		L.openLibs();	
		L.LdoString(LuaScript);
	}
    public LuaBase(File LuaPath){
    	try {
			FileInputStream fs = new FileInputStream(LuaPath);
			// If the file is missing, the constructor throws, so no object without a state is made.
			L=LuaStateFactory.newLuaState();
			L.openLibs();	
			L.LdoString(toStringForStream(fs));
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		
	}
    /**
     * 
     * @param FunctionName 需要调用的lua方法
     * @param parm 传递给lua的参数
     * @param OutCount 获取lua返回值个数
     * @return 返回List
     */
	public List<String> ExcuteLua(String FunctionName,Object parm,int OutCount){
		try{
			// Empties the stack first, so the results are in absolute stack slots 1..OutCount.
			L.setTop(0);
			L.getGlobal(FunctionName);
			if(parm!=null)
				L.pushObjectValue(parm);
			// The third argument 0 means no message handler, so on failure Lua leaves the raw
			// error value as the single pushed result.
			L.pcall(parm!=null?1:0, OutCount, 0);
			List<String> result=new ArrayList<String>();
			// With OutCount 2, slots 1 and 2 are read in call order; the pcall status is not
			// checked here.
			for(int i=1;i<=OutCount;i++){
				result.add(L.toString(i));
			}
			return result;  
		}catch(Exception ex){
			// Any Java exception is only logged, and the method then returns null instead of a
			// list, so callers must check for null.
			Log.i("异常", ex.getMessage());
		}
		return null;
	}
    /**
     * 
     * @param FunctionName 需要调用的lua方法
     * @param OutCount 获取lua返回值个数
     * @return 返回List
     */
	public List<String> ExcuteLua(String FunctionName,int OutCount){
		try{
			L.setTop(0);
			L.getGlobal(FunctionName);
			L.pcall(0, OutCount, 0);
			List<String> result=new ArrayList<String>();
			for(int i=1;i<=OutCount;i++){
				result.add(L.toString(i));
			}
			return result;
		}catch(Exception ex){
			Log.i("异常", ex.getMessage());
		}
		return null;
	}
    /**
     * 
     * @param FunctionName 需要调用的lua方法
     * @param parm 传递给Lua的参数，若无参数则为空字符串
     */
	public void ExcuteLua(String FunctionName,Object parm){
		try{
			// With zero requested results, a successful call leaves nothing extra on the stack.
			L.getGlobal(FunctionName);
			if(parm!=null)
					L.pushObjectValue(parm);
			L.pcall(parm!=null?1:0, 0, 0);
		}
		catch(Exception ex){
			Log.i("异常", ex.getMessage());
		}
	}
    /**
     * 
     * @param FunctionName 需要调用的Lua方法
     */
	public void ExcuteLua(String FunctionName){
		try{
			L.getGlobal(FunctionName);
			L.pcall(0, 0, 0);
		}
		catch(Exception ex){
			Log.i("异常", ex.getMessage());
		}
	}
    /**
     * 
     * @param FuctionName 需要调用的Lua方法
     * @return 获取异常信息
     */
	public String ExcuteLuaForException(String FuctionName){
		try{
			L.getGlobal(FuctionName);

			
			int result= 	L.pcall(0, 0, 0);
		   if(result!=0){
			   // Index -1 is the stack top, where pcall leaves the error message when it returns
			   // non-zero.
			   return L.toString(-1);
		   }
		   // An empty string signals success, so callers tell success from failure by checking for
		   // emptiness.
		   return "";
		}
		catch (Exception ex){
			return ex.getMessage();
		}
	}
	public String ExcuteLuaForException(String FunctionName,Object parm){
		
		try{
			L.getGlobal(FunctionName);
			  int LexecuteResult=0;
			  if (parm != null) {
				L.pushObjectValue(parm);
				 LexecuteResult = L
						.pcall(1, 0, 0);
			}else{
				LexecuteResult = L
						.pcall(0, 0, 0);
			}
			 
			 if (LexecuteResult!= 0) {
				 return L.toString(-1);
			}
			 return "";
		}
		catch (Exception ex){
			return ex.getMessage();
		}
	}
	private String toStringForStream(InputStream is) {
		  BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		  String line;
		  StringBuilder sb = new StringBuilder();
		  try {
		   while ((line = reader.readLine()) != null) {
		    // Each line is rejoined with a newline, so line numbers in Lua error messages still
		    // match the source; after an IOException the text read so far is returned.
		    sb.append(line + "\n" );
		   }
		  } catch (IOException e) {
		   e.printStackTrace();
		  } finally {
		   try {
		    is.close();
		   } catch (IOException e) {
		    e.printStackTrace();
		   }
		  }
		  return sb.toString(); 
		 }
    /**
     * 关闭lua,释放资源
     * 
     */
	public void Close(){
		// The null check lets Close be called more than once.
		if(L!=null){
			this.L.close();
			this.L=null;
		   }
		}

}
