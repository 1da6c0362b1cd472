/*
 * Draws CODE_128 barcodes and QR codes with ZXing into bitmaps, painting each module black or
 * white pixel by pixel. Both go through one helper that returns null when encoding fails, so
 * callers must check for null before showing the image.
 */
package brameza.commerce.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

public final class BarcodeUtils {

    /**
     * CODE_128 条形码
     */
    public static Bitmap createBarcode(String content) {
        return create(new Code128Writer(), content, BarcodeFormat.CODE_128, 600, 200);
    }

    /**
     * 二维码
     */
    public static Bitmap createQrCode(String content) {
        return create(new QRCodeWriter(), content, BarcodeFormat.QR_CODE, 400, 400);
    }

    private static Bitmap create(Writer writer, String content, BarcodeFormat format, int width, int height) {
        try {
            // ZXing can return a matrix larger than the requested size when the content needs more
            // modules, so the bitmap takes the matrix's own dimensions.
            BitMatrix matrix = writer.encode(content, format, width, height);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
