/*
 * install adds the two cameras and sets up ML Kit before a screen binds. boundAnalyzer reaches
 * into CameraX's camera repository by reflection to find the QRAnalyzer that the binding
 * registered, and shutdown releases the process camera provider at the end of a test so the next
 * screen binds afresh. The screen tests call install before activity setup and shutdown after the
 * activity is destroyed.
 */
package kr.rendanix.ndam_keybox;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.mlkit.common.internal.MlKitInitProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * The camera device's stand-in for the tests: a back camera "0" and a front camera "1", and ML Kit
 * initialised as a device does at start-up. No frame ever arrives, so a test hands a decoded value
 * to the listener that the screen's startCamera registered, where ML Kit would.
 */
final class CameraStandIn {
    /**
     * Set after the first install, so the ML Kit provider is created only once while this class
     * stays loaded.
     */
    private static boolean mlKitReady;

    static void install() {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", camera(CameraMetadata.LENS_FACING_BACK));
        shadowOf(cameras).addCamera("1", camera(CameraMetadata.LENS_FACING_FRONT));
        // setupContentProvider creates the provider under this authority, as a device would at
        // start-up.
        if (!mlKitReady) Robolectric.setupContentProvider(MlKitInitProvider.class, "kr.rendanix.ndam_keybox.mlkitinitprovider");
        mlKitReady = true;
    }

    private static CameraCharacteristics camera(int facing) {
        // Each camera is built through the shadow with a limited hardware level, a 90-degree
        // sensor and one 320 by 240 output size for two formats.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x22, new Size(320, 240)).addOutputSize(0x23, new Size(320, 240)).build());
        return characteristics;
    }

    static void shutdown() throws Exception {
        // Waits at most five seconds; a slower shutdown throws from get and fails the test.
        ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get().shutdownAsync().get(5, TimeUnit.SECONDS);
    }

    /** Waits until the screen's startCamera has bound its ImageAnalysis, and returns its QRAnalyzer. */
    static QRAnalyzer boundAnalyzer() throws Exception {
        StandIn.waitFor(() -> {
            try {
                // The lambda cannot throw the checked reflection exceptions, so they are rethrown
                // as AssertionError.
                return analyzer() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return analyzer();
    }

    /** The QRAnalyzer of the bound ImageAnalysis, or null while nothing is bound. */
    private static QRAnalyzer analyzer() throws Exception {
        // LifecycleCameraRepository is reached by name with its methods made accessible;
        // getInstance returns the shared repository that holds every lifecycle camera.
        Class<?> repository = Class.forName("androidx.camera.lifecycle.LifecycleCameraRepository");
        Method instance = repository.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        Method cameras = repository.getDeclaredMethod("getLifecycleCameras");
        cameras.setAccessible(true);
        for (Object camera : (Collection<?>) cameras.invoke(instance.invoke(null))) {
            for (UseCase useCase : ((androidx.camera.lifecycle.LifecycleCamera) camera).getUseCases()) {
                if (!(useCase instanceof ImageAnalysis)) continue;
                // ImageAnalysis keeps the analyzer inside a wrapper object, so two field reads are
                // needed to reach it.
                Object wrapper = field(ImageAnalysis.class, "mImageAnalysisAbstractAnalyzer").get(useCase);
                Object analyzer = field(wrapper.getClass(), "mSubscribedAnalyzer").get(wrapper);
                // Only a QRAnalyzer counts; any other analyzer is skipped.
                if (analyzer instanceof QRAnalyzer) return (QRAnalyzer) analyzer;
            }
        }
        return null;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Walks from the given class up to Object, so a field declared on a superclass of the
        // runtime type is still found.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
