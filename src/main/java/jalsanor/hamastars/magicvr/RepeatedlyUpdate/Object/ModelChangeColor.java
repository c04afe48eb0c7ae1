/*
 * Fades a model's colour from its original material values toward a target colour over a duration.
 * setModelNode records the starting colours. Materials with a "Color" parameter go into one shared
 * colour. Materials with Diffuse, Specular and Ambient values go into per-geometry maps, along
 * with the offsets of Specular and Ambient from Diffuse. Each act call turns the elapsed time into
 * a fraction from 0 to 1. It then either recolours the whole model, or gives each geometry a
 * cloned material with interpolated colours, and unregisters itself once the end time passes.
 * setModelNode, setColor, setDuration and, if wanted, setStartTime must be called before updates
 * begin.
 */
package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;

import java.util.HashMap;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;

public class ModelChangeColor extends RepeatedlyUpdateBasedObject {

    private ModelNode modelNode=null;
    
    /**
     * Target colour; it is null until setColor is called, and act does nothing while it is null.
     */
    private ColorRGBA changedColor=null;
    
    /**
     * Fade length in seconds.
     */
    public float duration=0.0f;
    
    /**
     * Start of the fade in milliseconds, on the same clock as GlobalData.elapsedTime.
     */
    private long startTime=0;
    
    /**
     * Set when a material has a "Color" parameter; if several do, the last one read wins. When
     * set, it takes precedence over the diffuse maps in act.
     */
    private ColorRGBA originalColor=null;
    
    private HashMap<Geometry,ColorRGBA> originalDiffuseColorMap=null;
    
    private HashMap<Geometry,ColorRGBA> originalSpecularColorMap=null;
    
    private HashMap<Geometry,ColorRGBA> originalAmbientColorMap=null;
    
    /**
     * Per geometry, Specular minus Diffuse. The target Specular is changedColor plus this offset,
     * so diffuse 0.5, specular 0.8 and target 0.2 give a target specular of 0.5.
     */
    private HashMap<Geometry,ColorRGBA> diffSpecularColorMap=null;
    
    /**
     * Per geometry, Ambient minus Diffuse, used like the Specular offset.
     */
    private HashMap<Geometry,ColorRGBA> diffAmbientColorMap=null;
    
    /**
     * constructor
     */
    public ModelChangeColor() {
        // reset stamps the current elapsed time, so a fade without setStartTime starts at
        // construction.
        reset();
    }
    
    /**
     * Clears the state so the object can be reused. The two offset maps are not cleared here;
     * setModelNode rebuilds them.
     */
    public void reset() {
        startTime = GlobalData.elapsedTime;
        modelNode=null;
        changedColor=null;
        duration=0.0f;
        
        originalColor=null;
        originalDiffuseColorMap=null;
        originalSpecularColorMap=null;
        originalAmbientColorMap=null;
    }
    
    @Override
    public void act() {
        super.act();
        //色（3DCGモデル）
        if (!(modelNode != null)) {
            return;
        }
        
        // elapsedTime is in milliseconds and duration is in seconds. With startTime 10000 and
        // duration 2.5, the frame that reaches 12500 writes the target colour and the next one
        // removes the object.
        if (!(GlobalData.previousElapsedTime < startTime + (duration * 1000.0f))) {
            modelNode.removeRepeatedlyUpdateObject(this);
            return;
        }
        
        // Once removal is pending, no more colour is written.
        if (modelNode.getDeletedRepeatedlyUpdateList().contains(this)) {
            return;
        }
        
        // Elapsed milliseconds clamped to the range 0 to duration*1000. For example, startTime
        // 10000, duration 2.5 and elapsedTime 11000 give 1000, a fraction of 0.4. Before startTime
        // the value is 0, so the original colours are kept.
        long elapsedTime = Math.max(0L, Math.min(GlobalData.elapsedTime - startTime, (long) (duration * 1000.0f)));
        
        // Guards the divisions by duration that compute the fraction below.
        if (duration == 0) {
            return;
        }
        
        if (!(changedColor != null)) {
            return;
        }
        
        if (originalColor != null) {
            // Each channel is original + (target - original) * fraction, clamped to the range 0 to
            // 1. Original r 1.0, target 0.0 and fraction 0.4 give 0.6.
            ColorRGBA color=
                        new ColorRGBA(Math.min(1.0f,Math.max(0.0f, originalColor.r + (changedColor.r - originalColor.r)*(((float)elapsedTime/1000.0f)/duration)))
                        ,Math.min(1.0f,Math.max(0.0f, originalColor.g + (changedColor.g - originalColor.g)*(((float)elapsedTime/1000.0f)/duration)))
                        ,Math.min(1.0f,Math.max(0.0f, originalColor.b + (changedColor.b - originalColor.b)*(((float)elapsedTime/1000.0f)/duration)))
                        ,Math.min(1.0f,Math.max(0.0f, originalColor.a + (changedColor.a - originalColor.a)*(((float)elapsedTime/1000.0f)/duration))));
            
            modelNode.setObjectColor(color);
        } else if (originalDiffuseColorMap != null) {
            for (Geometry geometry : originalDiffuseColorMap.keySet()) {
                // The stored material is cloned, so each frame interpolates from the unchanged
                // original rather than building on the last frame's result. This requires the
                // geometry to be in getMaterialHashMap.
                Material material=modelNode.getMaterialHashMap().get(geometry).clone();
                if (originalSpecularColorMap != null && originalSpecularColorMap.containsKey(geometry)) {
                    // The target specular keeps the original specular-to-diffuse offset, applied
                    // to the new colour and clamped.
                    ColorRGBA specularColor=
                        new ColorRGBA(Math.min(1.0f,Math.max(0.0f, changedColor.r + diffSpecularColorMap.get(geometry).r))
                        ,Math.min(1.0f,Math.max(0.0f, changedColor.g + diffSpecularColorMap.get(geometry).g))
                        ,Math.min(1.0f,Math.max(0.0f, changedColor.b + diffSpecularColorMap.get(geometry).b))
                        ,Math.min(1.0f,Math.max(0.0f, changedColor.a + diffSpecularColorMap.get(geometry).a)));
                    // Moves Specular from its original value toward that target by the same
                    // fraction as Diffuse.
                    material.setColor("Specular", new ColorRGBA(
                        Math.min(1.0f,Math.max(0.0f, originalSpecularColorMap.get(geometry).r + (specularColor.r - originalSpecularColorMap.get(geometry).r)*(((float)elapsedTime/1000.0f)/duration)))
                        ,Math.min(1.0f,Math.max(0.0f, originalSpecularColorMap.get(geometry).g + (specularColor.g - originalSpecularColorMap.get(geometry).g)*(((float)elapsedTime/1000.0f)/duration)))
                        ,Math.min(1.0f,Math.max(0.0f, originalSpecularColorMap.get(geometry).b + (specularColor.b - originalSpecularColorMap.get(geometry).b)*(((float)elapsedTime/1000.0f)/duration)))
                        ,Math.min(1.0f,Math.max(0.0f, originalSpecularColorMap.get(geometry).a + (specularColor.a - originalSpecularColorMap.get(geometry).a)*(((float)elapsedTime/1000.0f)/duration)))));
                }
                if (originalAmbientColorMap != null && originalAmbientColorMap.containsKey(geometry)) {
                    // Same offset-preserving target as Specular, using the ambient offset.
                    ColorRGBA ambientColor=
                        new ColorRGBA(Math.min(1.0f,Math.max(0.0f, changedColor.r + diffAmbientColorMap.get(geometry).r))
                        ,Math.min(1.0f,Math.max(0.0f, changedColor.g + diffAmbientColorMap.get(geometry).g))
                        ,Math.min(1.0f,Math.max(0.0f, changedColor.b + diffAmbientColorMap.get(geometry).b))
                        ,Math.min(1.0f,Math.max(0.0f, changedColor.a + diffAmbientColorMap.get(geometry).a)));
                    material.setColor("Ambient", new ColorRGBA(
                        Math.min(1.0f,Math.max(0.0f, originalAmbientColorMap.get(geometry).r + (ambientColor.r - originalAmbientColorMap.get(geometry).r)*(((float)elapsedTime/1000.0f)/duration)))
                        ,Math.min(1.0f,Math.max(0.0f, originalAmbientColorMap.get(geometry).g + (ambientColor.g - originalAmbientColorMap.get(geometry).g)*(((float)elapsedTime/1000.0f)/duration)))
                        ,Math.min(1.0f,Math.max(0.0f, originalAmbientColorMap.get(geometry).b + (ambientColor.b - originalAmbientColorMap.get(geometry).b)*(((float)elapsedTime/1000.0f)/duration)))
                        ,Math.min(1.0f,Math.max(0.0f, originalAmbientColorMap.get(geometry).a + (ambientColor.a - originalAmbientColorMap.get(geometry).a)*(((float)elapsedTime/1000.0f)/duration)))));
                }
                
                // Diffuse interpolates straight toward changedColor.
                ColorRGBA color=
                        new ColorRGBA(Math.min(1.0f,Math.max(0.0f, originalDiffuseColorMap.get(geometry).r + (changedColor.r - originalDiffuseColorMap.get(geometry).r)*(((float)elapsedTime/1000.0f)/duration)))
                        ,Math.min(1.0f,Math.max(0.0f, originalDiffuseColorMap.get(geometry).g + (changedColor.g - originalDiffuseColorMap.get(geometry).g)*(((float)elapsedTime/1000.0f)/duration)))
                        ,Math.min(1.0f,Math.max(0.0f, originalDiffuseColorMap.get(geometry).b + (changedColor.b - originalDiffuseColorMap.get(geometry).b)*(((float)elapsedTime/1000.0f)/duration)))
                        ,Math.min(1.0f,Math.max(0.0f, originalDiffuseColorMap.get(geometry).a + (changedColor.a - originalDiffuseColorMap.get(geometry).a)*(((float)elapsedTime/1000.0f)/duration))));
                
                material.setColor("Diffuse", color);
                
                //render
                material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
                // The Lighting material uses its Diffuse, Ambient and Specular values only when
                // UseMaterialColors is true.
                material.setBoolean("UseMaterialColors", true);
                // Any alpha below 1 moves the geometry to the Transparent bucket for blending.
                // Opaque results go back to the Opaque bucket, except for "Image." object types,
                // which keep their current bucket.
                if (color.a < 1.0f) {
                    geometry.setQueueBucket(RenderQueue.Bucket.Transparent);
                } else {
                    if (!modelNode.getObjectType().startsWith("Image.")) {
                        geometry.setQueueBucket(RenderQueue.Bucket.Opaque);
                    }
                }
                geometry.setMaterial(material);
            }
        }
    }

    /**
     * Records starting colours and offsets. It must run before act, which reads these fields.
     */
    public void setModelNode(ModelNode objectData) {
        this.modelNode = objectData;
        
        HashMap<Geometry, Material> materialHash=new HashMap<Geometry, Material>();
        // Fills materialHash with the materials gathered from the model; those materials are
        // classified below.
        ModelUtility.getMaterialArrayOfSpatial(modelNode.getFilePath(),modelNode,materialHash,true,null);
        
        // offsets of specular/ambient relative to diffuse, per geometry
        diffSpecularColorMap = new HashMap<Geometry, ColorRGBA>();
        diffAmbientColorMap = new HashMap<Geometry, ColorRGBA>();
        for (Geometry geometry : modelNode.getMaterialHashMap().keySet()) {
            Material material = modelNode.getMaterialHashMap().get(geometry);
            // A material with Diffuse must also have Specular and Ambient parameters. Each value
            // is split on spaces and read as four numbers r g b a, for example "0.5 0.5 0.5 1.0".
            if (material.getParam("Diffuse") != null) {
                String[] colorArr=material.getParam("Diffuse").getValueAsString().split(" ");
                String[] specularColorArr=material.getParam("Specular").getValueAsString().split(" ");
                String[] ambientColorArr=material.getParam("Ambient").getValueAsString().split(" ");
                diffSpecularColorMap.put(geometry,
                    new ColorRGBA(Float.parseFloat(specularColorArr[0]) - Float.parseFloat(colorArr[0])
                        ,Float.parseFloat(specularColorArr[1]) - Float.parseFloat(colorArr[1])
                        ,Float.parseFloat(specularColorArr[2]) - Float.parseFloat(colorArr[2])
                        ,Float.parseFloat(specularColorArr[3]) - Float.parseFloat(colorArr[3])));
                diffAmbientColorMap.put(geometry,
                    new ColorRGBA(Float.parseFloat(ambientColorArr[0]) - Float.parseFloat(colorArr[0])
                        ,Float.parseFloat(ambientColorArr[1]) - Float.parseFloat(colorArr[1])
                        ,Float.parseFloat(ambientColorArr[2]) - Float.parseFloat(colorArr[2])
                        ,Float.parseFloat(ambientColorArr[3]) - Float.parseFloat(colorArr[3])));
            }
        }
        
        for (Geometry geometry : materialHash.keySet()) {
            Material material = materialHash.get(geometry).clone();
            // A "Color" parameter is checked first, so a material that has one is never treated as
            // a Diffuse material.
            if (material.getParam("Color") != null) {
                String[] colorArr=material.getParam("Color").getValueAsString().split(" ");
                // A value with fewer than four parts leaves originalColor unchanged.
                if (colorArr!=null && colorArr.length>=4) {
                    originalColor=
                        new ColorRGBA(Float.parseFloat(colorArr[0])
                            ,Float.parseFloat(colorArr[1])
                            ,Float.parseFloat(colorArr[2])
                            ,Float.parseFloat(colorArr[3]));
                }
            } else if (material.getParam("Diffuse") != null) {
                // The maps are created only when a Diffuse material is found, so a null map in act
                // means none was seen.
                if (originalDiffuseColorMap == null) {
                    originalDiffuseColorMap=new HashMap<Geometry, ColorRGBA>();
                }
                if (originalSpecularColorMap == null) {
                    originalSpecularColorMap=new HashMap<Geometry, ColorRGBA>();
                }
                if (originalAmbientColorMap == null) {
                    originalAmbientColorMap=new HashMap<Geometry, ColorRGBA>();
                }
                
                String[] colorArr=material.getParam("Diffuse").getValueAsString().split(" ");
                if (colorArr!=null && colorArr.length>=4) {
                    originalDiffuseColorMap.put(geometry,
                        new ColorRGBA(Float.parseFloat(colorArr[0])
                            ,Float.parseFloat(colorArr[1])
                            ,Float.parseFloat(colorArr[2])
                            ,Float.parseFloat(colorArr[3])));
                }
                
                String[] specularColorArr=material.getParam("Specular").getValueAsString().split(" ");
                if (specularColorArr!=null && specularColorArr.length>=4) {
                    originalSpecularColorMap.put(geometry,
                        new ColorRGBA(Float.parseFloat(specularColorArr[0])
                            ,Float.parseFloat(specularColorArr[1])
                            ,Float.parseFloat(specularColorArr[2])
                            ,Float.parseFloat(specularColorArr[3])));
                }
                
                String[] ambientColorArr=material.getParam("Ambient").getValueAsString().split(" ");
                if (ambientColorArr!=null && ambientColorArr.length>=4) {
                    originalAmbientColorMap.put(geometry,
                        new ColorRGBA(Float.parseFloat(ambientColorArr[0])
                            ,Float.parseFloat(ambientColorArr[1])
                            ,Float.parseFloat(ambientColorArr[2])
                            ,Float.parseFloat(ambientColorArr[3])));
                }
            }
        }
    }
    
    public void setColor(ColorRGBA changedColor) {
        // The colour is cloned so later changes to the caller's ColorRGBA do not alter the target.
        this.changedColor = changedColor.clone();
    }
    
    public void setDuration(float duration) {
        // Zero duration makes act return before writing any colour.
        this.duration = duration;
    }

    public void setStartTime(long startTime) {
        // In milliseconds, on the GlobalData.elapsedTime clock; it overrides the time stamped by
        // reset.
        this.startTime = startTime;
    }

}
