package jalsanor.hamastars.magicvr.Object.Effect;

import com.jme3.effect.ParticleEmitter;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

/**
 * A particle effect in the scene: play() shows it (under GlobalData.supportedNode) and bursts its
 * particles, stop() kills them and takes it out. Its sizes follow scale.
 */
public abstract class BasedEffectNode extends Node {
    protected float scale = 1.0f;

    public abstract void play();

    public abstract void stop();

    /** A shown effect leaves the scene by itself once its last particle has died. */
    @Override
    public void updateLogicalState(float tpf) {
        super.updateLogicalState(tpf);
        for (Spatial child : getChildren()) {
            if (child instanceof ParticleEmitter && ((ParticleEmitter) child).getNumVisibleParticles() > 0) {
                return;
            }
        }
        stop();
    }

    /**
     * The effect of an effect type ("EffectType.Explosion" or "EffectType.Flash") at scale; null
     * for any other type.
     */
    public static BasedEffectNode createEffect(String effectType, float scale) {
        if ("EffectType.Explosion".equals(effectType)) {
            return new ExplosionNode(scale);
        } else if ("EffectType.Flash".equals(effectType)) {
            return new FlashNode(scale);
        }
        return null;
    }
}
