/*
 * Holds app-wide settings: the shared preferences file name, the server base URLs, and the limits
 * for bets and deposits. It also has two static helpers. getWhatsapp reads a saved number from
 * that preferences file and builds a wa.me chat link. setQRBitmap encodes a string as a black and
 * white QR image and shows it in an ImageView.
 */
package com.rallanix.gamatkafff.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class constant {

    public static String prefs="matka";

    public static String project_root="https://game-server.example/";
    public static String prefix="https://game-server.example/api/";
    public static String link="https://game-server.example/";

    public static int min_total=5;
    public static int max_total=100000;

    public static int min_single=5;
    public static int max_single=100000;

    public static int min_deposit=500;

    // Returns WhatsApp chat URL with number, adding the +91 prefix when missing
    public static String getWhatsapp(Context context) {
        // A missing key gives the default, so the link then ends with just the country prefix.
        String number = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString("whatsapp", "");
        if (number.contains("+91")) {
            return "http://wa.me/" + number;
        } else {
            return "http://wa.me/+91" + number;
        }
    }

    // Sets bitmap QR code to ImageView
    public static void setQRBitmap(ImageView imageView, String data) {
        try {
            Writer writer = new QRCodeWriter();
            // Encoded at 500 by 500 so that the matrix cells map one to one onto the bitmap pixels
            // in the loop below.
            BitMatrix matrix = writer.encode(data, BarcodeFormat.QR_CODE, 500, 500);
            // RGB_565 has no alpha channel, which is enough for pure black and white pixels and
            // uses less memory.
            Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.RGB_565);
            for (int x = 0; x < 500; x++) {
                for (int y = 0; y < 500; y++) {
                    // Set pixel to black or white
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
