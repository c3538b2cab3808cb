/*
 * Starts the camera capture intent and decodes the small bitmap it returns in the "data" extra
 * with ZXing's QR reader.
 */
package app.activation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Asks the system camera for a picture and returns the QR code's text in it as MASTER_PASSWORD.
 * No picture or no readable code: RESULT_CANCELED.
 */
public final class QrScannerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipping this when the activity is re-created, as after rotation, stops a second camera
        // request from starting while the first is pending.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap picture = resultCode == RESULT_OK && data != null ? data.getParcelableExtra("data") : null;
        String text = picture != null ? decode(picture) : null;
        // Without setResult the activity finishes with the default RESULT_CANCELED.
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("MASTER_PASSWORD", text));
        }
        finish();
    }

    private static String decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        // The pixels are copied row by row as ARGB ints with a stride equal to the width.
        // RGBLuminanceSource reduces them to luminance, and HybridBinarizer then turns them black
        // and white.
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
