/*
 * Encodes text into a square black-and-white QR bitmap with ZXing.
 */
package com.selronex.unitl.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class CodeCreator {

	/**
	 * 把文本编码成正方形的黑白二维码
	 *
	 * @param size    图片边长（像素）
	 * @param content 二维码内容
	 * @return 二维码图片；内容为空或无法编码时返回null
	 */
	public static Bitmap createQRImage(int size, String content) {
		// Null or empty content, or a size of zero or less, returns null before any encoding.
		if (content == null || content.length() == 0 || size <= 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// A quiet zone of one module instead of ZXing's default of four leaves more of the
			// image for the code itself.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			// The matrix can be larger than the requested size when the code needs more modules
			// than fit, so the bitmap takes the matrix dimensions.
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major order: index y × width + x matches setPixels with a stride of
					// width.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// Encoding errors and invalid arguments both end in the null return below.
			e.printStackTrace();
		}
		return null;
	}
}
