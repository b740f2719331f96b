package com.selronex.entity;

/**选择驾培机构日志
 */
public class SeleteSchoolLog {
	
	/**
	* @Fields creatTime : 创建时间
	*/
	public String creatTime;
	
	/**
	* @Fields schoollName : 驾培机构名称
	*/
	public String schoollName;
	
	/**
	* @Fields city : 驾培所在市
	*/
	public String city;
	
	/**
	* @Fields cityCode : 驾培所在市代码
	*/
	public String cityCode;
	
	/**
	 * examAddres and schoolCode, like the rest, are plain Strings that stay null until set.
	 */
	public String examAddres;
	
	public String schoolCode;
	
	/**打开车型记录
	 */
	public static class OperCarTypeLog{
		
		/**
		* @Fields creatTime : 创建时间
		*/
		public String creatTime;
		
		/**
		* @Fields drivingLicenseType : 驾驶证类型
		*/
		public String drivingLicenseType;
		
		/**
		* @Fields CarMode : 车型
		*/
		public String CarMode;
		
		/**
		* @Fields charCode : 车型编号
		*/
		public String charCode;
		
		/**
		 * The nested class is static, so it can be created without an outer instance.
		 */
		public String LicenseTypeCode;
	}
}
