/*
 * Checks Global.Landscape and MediaUtil's video scan under Robolectric. Landscape is fed readings
 * through the shadow SensorManager. The scan reads the device's storage volumes, and the test
 * polls it until it answers.
 */
package com.lanvezo.vr.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Process;
import android.os.storage.StorageManager;

import com.lanvezo.vr.TestHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void landscapeTurnsToPortraitOnlyForSensorReadingsInItsRange() {
        Context context = TestHost.start();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        // Both sensors are registered before the first Landscape call, and with no reading yet it
        // reports landscape.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, Global.Landscape());

        // The magnetic reading goes first, so each accelerometer reading below arrives with a
        // magnetic reading already present.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[] {0, 30, -20}).build());
        // lying flat: roll 0
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, 0, 9.8f}).build());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, Global.Landscape());
        // roll -80 degrees, pitch 0
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {9.65f, 0, 1.70f}).build());
        assertEquals(Configuration.ORIENTATION_PORTRAIT, Global.Landscape());
        // Once Landscape has reported portrait, Global.sensorListener must no longer be
        // registered.
        assertFalse(sensors.hasListener(Global.sensorListener));
    }

    @Test
    public void scanVideoDirListsTheVideosOfTheFormatAndNoOtherFile() throws Exception {
        Context context = TestHost.start();
        File dir = new File(context.getFilesDir(), "movies");
        // One video sits in a subfolder next to a text file, so the scan has to descend into
        // subfolders and filter by the format argument.
        new File(dir, "sub").mkdirs();
        new File(dir, "sub/clip.mp4").createNewFile();
        new File(dir, "notes.txt").createNewFile();
        // the device's storage volume is the folder: MediaUtil scans every volume there is
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("movies", dir, "movies", Process.myUserHandle(), "mounted").build());
        // The path argument is not where the file lies, so the result has to come from the storage
        // volume.
        MediaUtil.scanVideoDir("/unused", "mp4");
        String clip = new File(dir, "sub/clip.mp4").getAbsolutePath();
        JSONArray videos = new JSONArray();
        // The scan result is polled every 50 ms for up to 5 s, until the list is non-empty.
        for (int i = 0; i < 100 && videos.length() == 0; i++) {
            TimeUnit.MILLISECONDS.sleep(50);
            videos = new JSONArray(MediaUtil.getVideos());
        }
        assertEquals(1, videos.length());
        // Entries are absolute paths.
        assertEquals(clip, videos.getString(0));
    }
}
