/*
 * Shows a dialog with a URL as text and as a QR code so a phone can scan and open it. createQrCode
 * turns the string into a square ARGB bitmap with ZXing. When it returns null, the image view
 * keeps whatever the layout gives it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

import org.yy.cast.tv.R;

/**
 * 显示网址和它的二维码，手机扫码即可打开当前网页
 */
public class UrlInfoDialog extends Dialog {
    /**
     * This is the side length, in pixels, of the square QR bitmap.
     */
    public static final int QR_SIZE = 400;
    public final String url;

    public UrlInfoDialog(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_url_info);
        ((TextView) findViewById(R.id.tv_url)).setText(url);
        Bitmap qr = createQrCode(url, QR_SIZE);
        if (qr != null) {
            ((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(qr);
        }
    }

    /** 生成二维码图片，内容为空或编码失败时返回 null */
    public static Bitmap createQrCode(String content, int size) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 keeps non-ASCII characters in the URL readable by scanners, and a margin of 1
        // module keeps the white border around the code narrow.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Pixels are stored row by row, so pixel (x, y) lands at y * size + x, and a 400 px
            // code needs 160000 ints.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            Logger.e("createQrCode " + e);
            return null;
        }
    }
}
