/*
 * Stand-in for the device camera behind zxing-android-embedded's scanner (there is no camera
 * here). It opens no hardware and streams no preview; PictureBarcodeView hands the scanner a still
 * picture instead.
 */
package stubs.camera;

import android.content.Context;

import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraParametersCallback;
import com.journeyapps.barcodescanner.camera.PreviewCallback;

public class PictureCamera extends CameraInstance {

    public PictureCamera(Context context) {
        super(context);
    }

    @Override
    public void open() {
    }

    @Override
    public void configureCamera() {
    }

    @Override
    public void startPreview() {
    }

    @Override
    public void requestPreview(PreviewCallback callback) {
    }

    @Override
    public void setTorch(boolean on) {
    }

    @Override
    public void changeCameraParameters(CameraParametersCallback callback) {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isCameraClosed() {
        return true;
    }
}
