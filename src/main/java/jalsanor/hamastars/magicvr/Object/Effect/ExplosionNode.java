/*
 * Builds a one-shot explosion from five jME particle emitters (flame, flash, sparks, smoke trail,
 * debris), attached as children of this node, whose sizes, speeds and some particle counts follow
 * the inherited scale field. play builds the emitters on first use, fires every particle of each
 * in a single burst and hangs the node under GlobalData.supportedNode when it has no parent; stop
 * clears the particles and detaches the node. scale is read only while the emitters are built, so
 * it has to be set before the first play to take effect.
 */
package jalsanor.hamastars.magicvr.Object.Effect;

import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.effect.shapes.EmitterSphereShape;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class ExplosionNode extends BasedEffectNode{
    /**
     * Converts scale into world units: every size, radius and velocity below is UNIT_SCALE_RATIO *
     * scale times a per-emitter factor, so scale 10 gives a base of 2.
     */
    private static final float UNIT_SCALE_RATIO = 0.2f;

    private ParticleEmitter flameEffect = null;
    private ParticleEmitter flashEffect = null;
    private ParticleEmitter sparkEffect = null;
    private ParticleEmitter smokeTrail = null;
    private ParticleEmitter debrisEffect = null;



    public ExplosionNode(){

    }

    public ExplosionNode(float scale){
        this.scale = scale;
    }

    private void initial(){
        initialFlameEffect();
        initialFlashEffect();
        initialSparkEffect();
        initialSmokeTrailEffect();
        initialDebrisEffect();
    }

    @Override
    public void play(){
        // If any emitter is missing, all five are rebuilt and attached, so after this call every
        // field is non-null.
        if(flameEffect == null || flashEffect == null || sparkEffect == null
                || smokeTrail == null || debrisEffect == null)
            initial();



        // Every emitter has particlesPerSec 0, so nothing spawns on its own; emitAllParticles
        // releases the whole pool at once, giving one burst per play call.
        if(flameEffect != null)
            flameEffect.emitAllParticles();

        if(flashEffect != null)
            flashEffect.emitAllParticles();

        if(sparkEffect != null)
            sparkEffect.emitAllParticles();

        if(smokeTrail != null)
            smokeTrail.emitAllParticles();

        if(debrisEffect != null)
            debrisEffect.emitAllParticles();

        // Attaches only when detached, so a node the caller has already placed elsewhere stays
        // where it is.
        if(getParent() == null)
            GlobalData.supportedNode.attachChild(this);


    }

    @Override
    public void stop(){
        // Emitters stay built after stop, so a later play reuses them without loading materials or
        // textures again.
        if(flameEffect != null)
            flameEffect.killAllParticles();

        if(flashEffect != null)
            flashEffect.killAllParticles();

        if(sparkEffect != null)
            sparkEffect.killAllParticles();

        if(smokeTrail != null)
            smokeTrail.killAllParticles();

        if(debrisEffect != null)
            debrisEffect.killAllParticles();

        removeFromParent();
    }


    private void initialFlameEffect(){
        // Particle count grows with scale and is capped at 32: scale 5 gives 0.2*5*0.45 = 0.45,
        // and 32*0.45 = 14.4 truncates to 14; the cap is reached from scale 100/9 (about 11.1)
        // upward, and scale 0 yields an empty emitter.
        int numParticles = (int)(32 * Math.min(1, UNIT_SCALE_RATIO * scale* 0.45));
        flameEffect = new ParticleEmitter("Flame", ParticleMesh.Type.Triangle,  numParticles);
        flameEffect.setSelectRandomImage(true);
        flameEffect.setStartColor(new ColorRGBA(1f, 0.4f, 0.05f, 1f));
        flameEffect.setEndColor(new ColorRGBA(0.4f, 0.22f, 0.12f, 0f));
        flameEffect.setStartSize(UNIT_SCALE_RATIO * scale * 0.65f);
        flameEffect.setEndSize(UNIT_SCALE_RATIO * scale * 1f);
        flameEffect.setShape(new EmitterSphereShape(Vector3f.ZERO, UNIT_SCALE_RATIO * scale * 1f));
        flameEffect.setParticlesPerSec(0);
        // jME subtracts gravity from particle velocity each frame, so a negative y pushes the
        // flames upward.
        flameEffect.setGravity(0, -5, 0);
        flameEffect.setLowLife(.4f);
        flameEffect.setHighLife(.5f);
        flameEffect.getParticleInfluencer().setInitialVelocity(new Vector3f(0, UNIT_SCALE_RATIO * scale * 3.5f, 0));
        // Variation 1 fully randomizes each particle's direction, scattering flames around the
        // sphere instead of sending them straight up.
        flameEffect.getParticleInfluencer().setVelocityVariation(1);
        // With setSelectRandomImage, each particle picks one of the 2x2 = 4 tiles of the texture
        // at random.
        flameEffect.setImagesX(2);
        flameEffect.setImagesY(2);


        Material mat = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Particle.j3md");
        // Registers the Android asset locator at the root path before loadTexture, so the
        // VR/Effects paths resolve from the app's bundled assets.
        GlobalData.assetManager.registerLocator("", AndroidLocator.class);
        mat.setTexture("Texture", GlobalData.assetManager.loadTexture("VR/Effects/Explosion/Flame.png"));
        flameEffect.setMaterial(mat);

        attachChild(flameEffect);
    }

    private void initialFlashEffect(){
        // Same capped formula as the flame, with a ceiling of 24: scale 5 gives 24*0.45 = 10.8,
        // truncated to 10.
        int numParticles = (int)(24 * Math.min(1, UNIT_SCALE_RATIO * scale * 0.45));
        flashEffect = new ParticleEmitter("Flash", ParticleMesh.Type.Triangle,  numParticles);
        flashEffect.setSelectRandomImage(true);
        flashEffect.setStartColor(new ColorRGBA(1f, 0.8f, 0.36f, 1f));
        flashEffect.setEndColor(new ColorRGBA(1f, 0.8f, 0.36f, 0f));
        // A tiny start size growing 30-fold over a fixed 0.2 s life makes a fast expanding flash;
        // scale 10 takes it from 0.1 to 3.
        flashEffect.setStartSize(UNIT_SCALE_RATIO * scale * 0.05f);
        flashEffect.setEndSize(UNIT_SCALE_RATIO * scale * 1.5f);
        flashEffect.setShape(new EmitterSphereShape(Vector3f.ZERO, UNIT_SCALE_RATIO * scale * 0.025f));
        flashEffect.setParticlesPerSec(0);
        flashEffect.setGravity(0, 0, 0);
        flashEffect.setLowLife(.2f);
        flashEffect.setHighLife(.2f);
        flashEffect.setInitialVelocity(new Vector3f(0, UNIT_SCALE_RATIO * scale * 2.5f, 0));
        flashEffect.setVelocityVariation(1);
        flashEffect.setImagesX(2);
        flashEffect.setImagesY(2);


        Material mat = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Particle.j3md");
        GlobalData.assetManager.registerLocator("", AndroidLocator.class);
        mat.setTexture("Texture", GlobalData.assetManager.loadTexture("VR/Effects/Explosion/Flash.png"));
        flashEffect.setMaterial(mat);

        attachChild(flashEffect);
    }

    private void initialSparkEffect(){
        // Fixed at 30 particles whatever the scale, unlike the flame and flash.
        sparkEffect = new ParticleEmitter("Spark", ParticleMesh.Type.Triangle,  30);
        sparkEffect.setStartColor(new ColorRGBA(1f, 0.8f, 0.36f, 1f));
        sparkEffect.setEndColor(new ColorRGBA(1f, 0.8f, 0.36f, 0f));
        sparkEffect.setStartSize(UNIT_SCALE_RATIO * scale * 0.25f);
        sparkEffect.setEndSize(UNIT_SCALE_RATIO * scale * 0.25f);
        // Each spark quad is turned to face along its velocity, so sparks read as streaks.
        sparkEffect.setFacingVelocity(true);
        sparkEffect.setParticlesPerSec(0);
        // Positive y gravity is subtracted from velocity, pulling sparks back down after their
        // upward launch.
        sparkEffect.setGravity(0, 5, 0);
        sparkEffect.setLowLife(.8f);
        sparkEffect.setHighLife(1.3f);
        sparkEffect.getParticleInfluencer().setInitialVelocity(new Vector3f(0, UNIT_SCALE_RATIO * scale * 8.0f, 0));
        sparkEffect.getParticleInfluencer().setVelocityVariation(0.6f);
        sparkEffect.setImagesX(1);
        sparkEffect.setImagesY(1);


        Material mat = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Particle.j3md");
        GlobalData.assetManager.registerLocator("", AndroidLocator.class);
        mat.setTexture("Texture", GlobalData.assetManager.loadTexture("VR/Effects/Explosion/Spark.png"));
        sparkEffect.setMaterial(mat);

        attachChild(sparkEffect);
    }

    private void initialSmokeTrailEffect(){
        smokeTrail = new ParticleEmitter("SmokeTrail", ParticleMesh.Type.Triangle,  22);
        smokeTrail.setStartColor(new ColorRGBA(1f, 0.8f, 0.36f, 1f));
        smokeTrail.setEndColor(new ColorRGBA(1f, 0.8f, 0.36f, 0f));
        smokeTrail.setStartSize(UNIT_SCALE_RATIO * scale * 0.1f);
        smokeTrail.setEndSize(UNIT_SCALE_RATIO * scale * 0.5f);
        smokeTrail.setFacingVelocity(true);
        smokeTrail.setParticlesPerSec(0);
        smokeTrail.setGravity(0, 1, 0);
        smokeTrail.setLowLife(.4f);
        smokeTrail.setHighLife(.5f);
        smokeTrail.setInitialVelocity(new Vector3f(0, UNIT_SCALE_RATIO * scale * 6.0f, 0));
        smokeTrail.setVelocityVariation(1);
        smokeTrail.setImagesX(1);
        // Without random image selection, jME steps each particle through the 1x3 tiles over its
        // lifetime, animating the trail.
        smokeTrail.setImagesY(3);


        Material mat = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Particle.j3md");
        GlobalData.assetManager.registerLocator("", AndroidLocator.class);
        mat.setTexture("Texture", GlobalData.assetManager.loadTexture("VR/Effects/Explosion/SmokeTrail.png"));
        smokeTrail.setMaterial(mat);


        attachChild(smokeTrail);
    }


    private void initialDebrisEffect(){
        debrisEffect = new ParticleEmitter("Debris", ParticleMesh.Type.Triangle,  15);
        debrisEffect.setSelectRandomImage(true);
        debrisEffect.setRandomAngle(true);
        // Each debris particle starts at a random angle and spins at 8π rad/s, four turns per
        // second.
        debrisEffect.setRotateSpeed(8 * FastMath.PI);
        debrisEffect.setStartColor(new ColorRGBA(1f, 0.59f, 0.28f, 1f));
        debrisEffect.setEndColor(new ColorRGBA(.5f, 0.5f, 0.5f, 0f));
        debrisEffect.setStartSize(UNIT_SCALE_RATIO * scale * 0.1f);
        debrisEffect.setEndSize(UNIT_SCALE_RATIO * scale * 0.1f);
        debrisEffect.setParticlesPerSec(0);
        // The strongest downward pull of the five emitters, so debris arcs over and falls fastest.
        debrisEffect.setGravity(0, 12, 0);
        debrisEffect.setLowLife(0.7f);
        debrisEffect.setHighLife(1f);
        debrisEffect.setInitialVelocity(new Vector3f(0, UNIT_SCALE_RATIO * scale * 7.5f, 0));
        debrisEffect.setVelocityVariation(0.6f);
        debrisEffect.setImagesX(2);
        debrisEffect.setImagesY(2);


        Material mat = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Particle.j3md");
        GlobalData.assetManager.registerLocator("", AndroidLocator.class);
        mat.setTexture("Texture", GlobalData.assetManager.loadTexture("VR/Effects/Explosion/Debris.png"));
        debrisEffect.setMaterial(mat);

        attachChild(debrisEffect);
    }
}
