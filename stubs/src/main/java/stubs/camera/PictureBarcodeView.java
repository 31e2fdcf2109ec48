/*
 * Stand-in for the camera side of zxing-android-embedded's BarcodeView (there is no camera here).
 * It scans a still picture instead of camera frames: on each resume, while a decode callback is
 * set, it reads the image file named by the system property "stubs.camera.picture", decodes it
 * with the view's own zxing decoder and hands the callback a real BarcodeResult. With no picture,
 * or none that holds a code, the camera simply sees nothing. CompoundBarcodeView inflates it
 * through layout/zxing_barcode_scanner in stubs/src/main/res.
 */
package stubs.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.SourceData;
import com.journeyapps.barcodescanner.camera.CameraInstance;

import java.util.HashMap;

public class PictureBarcodeView extends BarcodeView {

    public static final String PICTURE_PROPERTY = "stubs.camera.picture";

    private BarcodeCallback callback;
    private boolean single;

    public PictureBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CameraInstance createCameraInstance() {
        return new PictureCamera(getContext());
    }

    @Override
    public void decodeSingle(BarcodeCallback callback) {
        super.decodeSingle(callback);
        this.callback = callback;
        single = true;
    }

    @Override
    public void decodeContinuous(BarcodeCallback callback) {
        super.decodeContinuous(callback);
        this.callback = callback;
        single = false;
    }

    @Override
    public void stopDecoding() {
        super.stopDecoding();
        callback = null;
    }

    @Override
    public void resume() {
        super.resume();
        // Like a camera frame, the picture arrives on the main thread after resume returns.
        new Handler(Looper.getMainLooper()).post(this::scanPicture);
    }

    private void scanPicture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        if (callback == null || !isActive() || picture == null) {
            return;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        // A camera frame in NV21: the luminance plane, then a neutral chroma plane.
        byte[] frame = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = picture.getPixel(x, y);
                frame[y * width + x] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
            }
        }
        SourceData sourceData = new SourceData(frame, width, height, ImageFormat.NV21, 0);
        sourceData.setCropRect(new Rect(0, 0, width, height));
        Result result = getDecoderFactory().createDecoder(new HashMap<>()).decode(sourceData.createSource());
        if (result == null) {
            return;
        }
        BarcodeCallback target = callback;
        if (single) {
            stopDecoding();
        }
        target.barcodeResult(new BarcodeResult(result, sourceData));
    }
}
