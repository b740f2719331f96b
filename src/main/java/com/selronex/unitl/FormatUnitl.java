/*
 * Rounds doubles half-up to a given number of decimals.
 */
package com.selronex.unitl;

import java.math.BigDecimal;

public class FormatUnitl {
	/** 四舍五入到指定小数位 */
	public static double toDouble(double value, int decimals) {
		// new BigDecimal(value) uses the exact binary value. 2.675 is stored just below that, so
		// at two places it rounds to 2.67.
		return new BigDecimal(value).setScale(decimals, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
