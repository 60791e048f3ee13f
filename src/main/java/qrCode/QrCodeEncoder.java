package qrCode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes a text into a square black-on-white barcode bitmap (ZXing).
 */
public class QrCodeEncoder {

    private final String mContents;
    private final BarcodeFormat mFormat;
    private final int mDimension;

    /**
     * @param contents  the text to encode
     * @param bundle    extra data of other content types; a text needs none
     * @param type      the content type; "TEXT_TYPE" encodes contents as it is
     * @param format    name of a ZXing BarcodeFormat, e.g. "QR_CODE"
     * @param dimension width and height of the bitmap in pixels
     */
    public QrCodeEncoder(String contents, Bundle bundle, String type, String format, int dimension) {
        mContents = contents;
        mFormat = BarcodeFormat.valueOf(format);
        mDimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new MultiFormatWriter().encode(mContents, mFormat, mDimension, mDimension, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
