/*
 * Bridges Java to the native "encrypt" library, which implements encrypt and decrypt. zdecrypt
 * strips two Java-side layers before calling decrypt: first Base64 plus gzip through gunzip, then
 * an inner Base64. The library loads once, when the class initializes, before any native method
 * can run.
 */
package com.selronex.encrypt;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**Jni加解密接口，新接口不需要输入key
 * @ClassName: EncryptBase 
 */
public class EncryptBase {
	
	public native String encrypt(String org_str);
	
	public native String decrypt(byte b[], int strlen);
	
	//bas64,gzip解压
	public String gunzip(String str) {
		if (str == null)
			return null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream is = null;
		GZIPInputStream gis = null;
		try {
			byte[] bb = Base64.decode(str, Base64.DEFAULT);
			is = new ByteArrayInputStream(bb);

			gis = new GZIPInputStream(is);
			byte[] buf = new byte[1024];
			int len = 0;
			// read returns -1 only at end of stream, and chunks of up to 1024 bytes are appended
			// until then.
			while ((len = gis.read(buf)) != -1) {
				out.write(buf, 0, len);
			}

			return out.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (gis != null) {
					gis.close();
				}
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ex) {

			}
		}

		return null;
	}
	
	public String zdecrypt(String str){
		String debase64 = "";		
		//gunzip解压后字符串转换为字节数组
		debase64 = gunzip(str);
		Log.d("jni", "unzip len:" + debase64.length());
		byte[] orgData = Base64.decode(debase64, Base64.DEFAULT);
		
		//JNI解密
		return decrypt(orgData, orgData.length);
	}
	
	//动态库加载
	static {
		System.loadLibrary("encrypt");
	}
    
}
