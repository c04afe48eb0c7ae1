package com.jme3.system.android;

import android.content.Context;

import com.jme3.audio.AudioRenderer;
import com.jme3.input.MouseInput;
import com.jme3.input.RawInputListener;
import com.jme3.input.dummy.DummyMouseInput;
import com.jme3.input.event.InputEvent;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;
import com.jme3.system.JmeSystemDelegate;
import com.jme3.system.NullContext;

import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * STAND-IN for jme3-android's JmeAndroidSystem (the jME platform delegate on Android; jme3-android
 * is not served here). The device's OpenGL ES surface is a host this build can't have, so every
 * context it makes is jme3-core's own headless NullContext (NullRenderer, its own frame loop
 * thread), and there is no audio renderer; its mouse is the touches AndroidHarness passes on. It
 * keeps the app's Context for AndroidLocator.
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
        NullContext nullContext = new NullContext() {
            private final TouchMouseInput mouseInput = new TouchMouseInput();

            @Override
            public MouseInput getMouseInput() {
                return mouseInput;
            }
        };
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

    /**
     * The context's mouse, fed with touches as jme3-android's touch input simulates the mouse: the
     * cursor moves to the finger, whose going down and up press and release the left button.
     * Touches come on the UI thread; the frame loop hands them to jME at its next input update.
     */
    public static class TouchMouseInput extends DummyMouseInput {
        private final Queue<InputEvent> events = new ConcurrentLinkedQueue<InputEvent>();
        private RawInputListener listener;
        private int x, y;

        /** The finger at x, y of the context's resolution (y from the bottom); pressed is null for a move. */
        public void touch(Boolean pressed, int x, int y) {
            events.add(new MouseMotionEvent(x, y, x - this.x, y - this.y, 0, 0));
            if (pressed != null) {
                events.add(new MouseButtonEvent(MouseInput.BUTTON_LEFT, pressed, x, y));
            }
            this.x = x;
            this.y = y;
        }

        @Override
        public void setInputListener(RawInputListener listener) {
            this.listener = listener;
        }

        @Override
        public void update() {
            for (InputEvent event; (event = events.poll()) != null; ) {
                if (event instanceof MouseButtonEvent) {
                    listener.onMouseButtonEvent((MouseButtonEvent) event);
                } else {
                    listener.onMouseMotionEvent((MouseMotionEvent) event);
                }
            }
        }
    }
}
