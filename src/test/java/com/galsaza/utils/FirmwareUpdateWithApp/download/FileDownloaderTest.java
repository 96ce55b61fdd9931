package com.galsaza.utils.FirmwareUpdateWithApp.download;

import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    @Test
    public void aDownloadThatCannotStartFailsAfterItsRetries() {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getCacheDir(), "firmware");
        assertThrows(RuntimeException.class, () -> new FileDownloader(context, "no-such-address/firmware.bin", folder, 1));
    }
}
