package com.jme3.texture.plugins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetLoader;
import com.jme3.asset.TextureKey;
import com.jme3.texture.Image;
import com.jme3.texture.image.ColorSpace;
import com.jme3.util.BufferUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * STAND-IN for jme3-android's AndroidBufferImageLoader (not served here): decodes PNG, JPEG, GIF
 * and BMP with android's BitmapFactory into an RGBA8 image, flipped when the key asks.
 */
public class AndroidBufferImageLoader implements AssetLoader {
    @Override
    public Object load(AssetInfo info) throws IOException {
        Bitmap bitmap;
        try (InputStream in = info.openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("not an image: " + info.getKey().getName());
        }
        boolean flip = info.getKey() instanceof TextureKey && ((TextureKey) info.getKey()).isFlipY();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer data = BufferUtils.createByteBuffer(width * height * 4);
        for (int y = 0; y < height; y++) {
            int row = flip ? height - 1 - y : y;
            for (int x = 0; x < width; x++) {
                int argb = pixels[row * width + x];
                data.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
            }
        }
        data.flip();
        return new Image(Image.Format.RGBA8, width, height, data, ColorSpace.sRGB);
    }
}
