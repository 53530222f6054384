/*
 * Checks two helpers in constant. getWhatsapp builds a wa.me link from the number in preferences,
 * with or without a +91 prefix. setQRBitmap draws a 500 by 500 QR code into an ImageView, and the
 * test compares it with ZXing's own matrix for the same text.
 */
package com.rallanix.gamatkafff.Utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstantTest {

    @Test
    public void whatsappLinkAddsPlus91WhenMissing() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(constant.prefs, 0).edit().putString("whatsapp", "9876500000").commit();
        // 9876500000 gains +91, while a number that already starts with +91 is left as it is.
        assertEquals("http://wa.me/+919876500000", constant.getWhatsapp(app));
        app.getSharedPreferences(constant.prefs, 0).edit().putString("whatsapp", "+919876500000").commit();
        assertEquals("http://wa.me/+919876500000", constant.getWhatsapp(app));
    }

    @Test
    public void qrBitmapIsBlackWhereTheMatrixIsSet() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        constant.setQRBitmap(view, "upi://pay?pa=test@upi");
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(500, bitmap.getWidth());
        assertEquals(500, bitmap.getHeight());
        BitMatrix matrix = new QRCodeWriter().encode("upi://pay?pa=test@upi", BarcodeFormat.QR_CODE, 500, 500);
        // Sampling every seventh pixel in each direction checks 72 by 72, or 5184, points spread
        // over the whole image.
        for (int x = 0; x < 500; x += 7) {
            for (int y = 0; y < 500; y += 7) {
                // A set matrix bit must give opaque black and a clear bit opaque white.
                assertEquals(matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF, bitmap.getPixel(x, y));
            }
        }
    }
}
