package jalsanor.hamastars.magicvr.ModelCreation;

import android.os.Handler;
import android.os.Message;

import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Quad;
import com.jme3.scene.shape.Sphere;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.Trigger.ObjectCreator;
import jalsanor.hamastars.magicvr.Object.Video.StereoMediaLoader;
import jalsanor.hamastars.magicvr.Object.Video.VideoNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.ModelXmlObject;

/**
 * The object types Model.createModel hands on: "ObjectType.<type>" (an object made while the
 * scene runs, of a Model type), "ObjectCreator" (a spawner), "Video" (a 1.6 x 0.9 screen) and
 * "EquirectangularVideo" (the 360-degree video, inside a sphere of radius 50).
 */
class RuntimeModel {
    private static final float SPHERE_RADIUS = 50f;

    static ModelNode createModel(String type, String path, String identifier, Vector3f location, Handler handler) {
        if (type.startsWith("ObjectType.")) {
            return createRuntimeObject(type.substring("ObjectType.".length()), path, identifier, location, handler);
        }
        ModelNode modelNode;
        if ("ObjectCreator".equals(type)) {
            modelNode = new ObjectCreator(materialObject(identifier));
            modelNode.setIdentifier(identifier);
        } else {
            VideoNode video = new VideoNode(identifier, type);
            Geometry screen;
            if ("EquirectangularVideo".equals(type)) {
                screen = new Geometry("Screen", new Sphere(32, 32, SPHERE_RADIUS, false, true));
                GlobalData.equirectangularVideo = video;
                if ("Y".equals(GlobalData.currentScenes.scenesObj.getIsStereoVideo())) {
                    GlobalData.stereoMediaLoader = new StereoMediaLoader(video);
                }
            } else {
                screen = new Geometry("Screen", new Quad(1.6f, 0.9f));
                screen.setLocalTranslation(-0.8f, -0.45f, 0);
            }
            Material material = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
            material.setTexture("ColorMap", video.getTexture());
            screen.setMaterial(material);
            video.setScreenMaterial(material);
            video.getModel().attachChild(screen);
            video.setFilePath(path);
            modelNode = video;
        }
        modelNode.setLocation(location);
        send(handler, modelNode);
        return modelNode;
    }

    /** The settings of the scene's object identifier (none when it is not in the scene). */
    private static MaterialObject materialObject(String identifier) {
        for (ModelXmlObject object : GlobalData.currentScenes.scenesObj.getModelList()) {
            if (object.getIdentifier().equals(identifier)) {
                return object.getMaterialObject();
            }
        }
        return new MaterialObject();
    }

    /**
     * An object made while the scene runs: it goes into the world (under the normal root, on the
     * scene's object list) on the scene's thread, waits in GlobalData.createdModelNodeList for its
     * maker, and then the handler hears of it.
     */
    private static ModelNode createRuntimeObject(String type, String path, String identifier, Vector3f location, final Handler handler) {
        final ModelNode modelNode = Model.createModel(type, path, identifier, location, null);
        if (modelNode == null) {
            return null;
        }
        synchronized (GlobalData.createdModelNodeList) {
            GlobalData.createdModelNodeList.put(identifier, modelNode);
        }
        Runnable placing = () -> {
            GlobalData.normalNode.attachChild(modelNode);
            GlobalData.objectList.add(modelNode);
            send(handler, modelNode);
        };
        if (GlobalData.jmonkeyApp != null) {
            GlobalData.jmonkeyApp.enqueue(placing);
        } else {
            placing.run();
        }
        return modelNode;
    }

    private static void send(Handler handler, ModelNode modelNode) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj = modelNode;
            handler.sendMessage(message);
        }
    }
}
