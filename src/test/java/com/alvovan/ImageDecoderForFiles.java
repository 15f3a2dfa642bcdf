package com.alvovan;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

/**
 * Robolectric's legacy ImageDecoder reads file descriptors only up to API 30, so on 35 an
 * ImageView given a file URI (the profile picture) gets no decoder. Reads the file and decodes
 * its bytes as the legacy shadow does. Native graphics keeps its own shadow.
 * Registered for every test in robolectric.properties.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, shadowPicker = ImageDecoderForFiles.Picker.class)
public class ImageDecoderForFiles extends ShadowImageDecoder {
    @Implementation(minSdk = 31)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        byte[] data = new FileInputStream(fd).readAllBytes();
        return nCreate(data, 0, data.length, preferAnimation, src);
    }

    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ImageDecoderForFiles.class, ShadowNativeImageDecoder.class);
        }
    }
}
