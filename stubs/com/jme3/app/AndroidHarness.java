package com.jme3.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jme3.asset.DesktopAssetManager;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;
import com.jme3.system.JmeSystem;
import com.jme3.system.android.JmeAndroidSystem;
import com.jme3.texture.plugins.AndroidBufferImageLoader;

/**
 * STAND-IN for jme3-android's AndroidHarness (not served here), the Activity that hosts a jME
 * application. It makes the application named by appClass and starts it headless: jme3-core's
 * NullContext and NullRenderer run its frames (initialize, then update at frameRate a second) on
 * their own thread, with nothing drawn; the window shows an empty black view in place of the GL
 * surface, and a finger on it is jME's mouse (the cursor at its place in the context's resolution,
 * the left button pressed and released), as on Android. Assets come from General.cfg's loaders
 * plus the image loader, as on Android.
 */
public class AndroidHarness extends Activity {
    /** The application class to run, set by the subclass. */
    protected String appClass = null;
    /** Frames a second of the headless loop. */
    protected int frameRate = 30;
    protected LegacyApplication app = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        JmeAndroidSystem.setContext(getApplicationContext());
        FrameLayout surface = new FrameLayout(this);
        surface.setBackgroundColor(Color.BLACK);
        setContentView(surface);
        try {
            app = (LegacyApplication) Class.forName(appClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't make " + appClass, e);
        }
        AppSettings settings = new AppSettings(true);
        settings.setAudioRenderer(null);
        settings.setFrameRate(frameRate);
        app.setSettings(settings);
        DesktopAssetManager assetManager = new DesktopAssetManager(JmeSystem.class.getResource("/com/jme3/asset/General.cfg"));
        assetManager.registerLoader(AndroidBufferImageLoader.class, "jpg", "bmp", "gif", "png", "jpeg");
        app.setAssetManager(assetManager);
        app.start(JmeContext.Type.Headless);
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                AppSettings resolution = app.getContext().getSettings();
                int action = event.getActionMasked();
                ((JmeAndroidSystem.TouchMouseInput) app.getContext().getMouseInput()).touch(
                        action == MotionEvent.ACTION_DOWN ? Boolean.TRUE : action == MotionEvent.ACTION_UP ? Boolean.FALSE : null,
                        (int) (event.getX() * resolution.getWidth() / view.getWidth()),
                        (int) (resolution.getHeight() - event.getY() * resolution.getHeight() / view.getHeight()));
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (app != null) {
            app.stop();
        }
        super.onDestroy();
    }
}
