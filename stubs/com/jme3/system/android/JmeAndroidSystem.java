package com.jme3.system.android;

import android.content.Context;

import com.jme3.audio.AudioRenderer;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;
import com.jme3.system.JmeSystemDelegate;
import com.jme3.system.NullContext;

import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * STAND-IN for jme3-android's JmeAndroidSystem (the jME platform delegate on Android; jme3-android
 * is not served here). The device's OpenGL ES surface is a host this build can't have, so every
 * context it makes is jme3-core's own headless NullContext (NullRenderer, its own frame loop
 * thread), and there is no audio renderer. It keeps the app's Context for AndroidLocator.
 */
public class JmeAndroidSystem extends JmeSystemDelegate {
    private static Context context;

    public static void setContext(Context appContext) { context = appContext; }

    public static Context getContext() { return context; }

    @Override
    public void writeImageFile(OutputStream outStream, String format, ByteBuffer imageData, int width, int height) {
        throw new UnsupportedOperationException("no image writer in the stand-in");
    }

    @Override
    public URL getPlatformAssetConfigURL() {
        return JmeSystemDelegate.class.getResource("/com/jme3/asset/General.cfg");
    }

    @Override
    public JmeContext newContext(AppSettings settings, JmeContext.Type contextType) {
        NullContext nullContext = new NullContext();
        nullContext.setSettings(settings);
        return nullContext;
    }

    @Override
    public AudioRenderer newAudioRenderer(AppSettings settings) {
        return null;
    }

    @Override
    public void initialize(AppSettings settings) {
        initialized = true;
    }

    @Override
    public void showSoftKeyboard(boolean show) {
    }
}
