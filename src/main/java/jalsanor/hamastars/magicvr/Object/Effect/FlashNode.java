/*
 * Single-emitter flash effect: play builds one particle emitter on first use, fires all its
 * particles in one burst and attaches the node under GlobalData.supportedNode when it has no
 * parent, while stop clears the particles and detaches it. Sizes, radius, speed and particle count
 * follow the inherited scale, which is read once at build time.
 */
package jalsanor.hamastars.magicvr.Object.Effect;

import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.effect.shapes.EmitterSphereShape;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class FlashNode extends BasedEffectNode{
    private static final float UNIT_SCALE_RATIO = 0.2f;

    private ParticleEmitter flashEffect = null;



    public FlashNode(){

    }

    public FlashNode(float scale){
        this.scale = scale;
    }

    private void initial(){
        initialFlashEffect();
    }

    @Override
    public void play(){
        if(flashEffect == null)
            initial();


        if(flashEffect != null)
            flashEffect.emitAllParticles();

        if(getParent() == null)
            GlobalData.supportedNode.attachChild(this);
    }

    @Override
    public void stop(){
        if(flashEffect != null)
            flashEffect.killAllParticles();

        removeFromParent();
    }

    private void initialFlashEffect(){
        // Uses 0.9 where the explosion's flash uses 0.45, so the cap of 24 comes sooner: scale 5
        // gives 0.2*5*0.9 = 0.9, and 24*0.9 = 21.6 truncates to 21; scale 50/9 (about 5.6) or more
        // gives 24.
        int numParticles = (int)(24 * Math.min(1, UNIT_SCALE_RATIO * scale * 0.9));
        flashEffect = new ParticleEmitter("Flash", ParticleMesh.Type.Triangle,  numParticles);
        flashEffect.setSelectRandomImage(true);
        flashEffect.setStartColor(new ColorRGBA(1f, 0.8f, 0.36f, 0.8f));
        flashEffect.setEndColor(new ColorRGBA(1f, 0.8f, 0.36f, 0f));
        flashEffect.setStartSize(UNIT_SCALE_RATIO * scale * 0.1f);
        flashEffect.setEndSize(UNIT_SCALE_RATIO * scale * 1.6f);
        flashEffect.setShape(new EmitterSphereShape(Vector3f.ZERO, UNIT_SCALE_RATIO * scale * 0.05f));
        flashEffect.setParticlesPerSec(0);
        flashEffect.setGravity(0, 0, 0);
        // A fixed 0.1 s life, with size growing from 0.1 to 1.6 base units, gives a brief pop; at
        // scale 10 it expands from 0.2 to 3.2.
        flashEffect.setLowLife(.1f);
        flashEffect.setHighLife(.1f);
        flashEffect.setInitialVelocity(new Vector3f(0, UNIT_SCALE_RATIO * scale * 2.0f, 0));
        flashEffect.setVelocityVariation(1);
        flashEffect.setImagesX(2);
        flashEffect.setImagesY(2);


        Material mat = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Particle.j3md");
        GlobalData.assetManager.registerLocator("", AndroidLocator.class);
        mat.setTexture("Texture", GlobalData.assetManager.loadTexture("VR/Effects/Explosion/Flash.png"));
        flashEffect.setMaterial(mat);

        attachChild(flashEffect);
    }
}
