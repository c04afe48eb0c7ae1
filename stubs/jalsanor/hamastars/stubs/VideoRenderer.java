package jalsanor.hamastars.stubs;

import com.jme3.texture.Image;
import com.jme3.texture.Texture2D;
import com.jme3.texture.image.ColorSpace;
import com.jme3.util.BufferUtils;

/**
 * STAND-IN for the device's video renderer: there the MediaPlayer decodes into a Surface over a
 * GL external texture (a SurfaceTexture), and drawFrame latches the newest picture into the
 * texture a video's screen shows. The headless renderer has no GL context, so here the texture is
 * one black pixel and drawFrame latches nothing; the player plays without a surface.
 */
public class VideoRenderer {
    private final Texture2D texture = new Texture2D(new Image(Image.Format.RGBA8, 1, 1,
            BufferUtils.createByteBuffer(new byte[]{0, 0, 0, (byte) 255}), ColorSpace.sRGB));

    public Texture2D getTexture() {
        return texture;
    }

    public void drawFrame() {
    }
}
