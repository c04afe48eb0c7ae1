package jalsanor.hamastars.magicvr.ModelCreation;

import android.os.Handler;
import android.os.Message;

import com.jme3.asset.AssetNotFoundException;
import com.jme3.asset.TextureKey;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Cylinder;
import com.jme3.scene.shape.Quad;
import com.jme3.scene.shape.Sphere;
import com.jme3.texture.Texture;
import com.jme3.util.BufferUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jalsanor.hamastars.magicvr.Object.Exam.Choice.ExamChoiceObject;
import jalsanor.hamastars.magicvr.Object.Exam.Choice.ExamChoicePicker;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Object.ModelXmlObject;

/**
 * Makes scene objects. Types: Box (1 unit cube), Sphere (1 unit across), Cylinder (1 unit across
 * and high), and Model, a model file (.obj or .j3o) at path in the project folder.
 */
public class Model {
    private static final String TAG = "Model";

    /**
     * Makes the object identifier of type at location, sends it to handler (Message.obj) when there
     * is one and returns it; null (logged) for an unknown type or a model file that can't be read.
     */
    public static ModelNode createModel(String type, String path, String identifier, Vector3f location, Handler handler) {
        Spatial shape;
        try {
            if ("Box".equals(type)) {
                shape = new Geometry("Box", new Box(0.5f, 0.5f, 0.5f));
            } else if ("Sphere".equals(type)) {
                shape = new Geometry("Sphere", new Sphere(16, 16, 0.5f));
            } else if ("Cylinder".equals(type)) {
                shape = new Geometry("Cylinder", new Cylinder(2, 16, 0.5f, 1f, true));
                shape.rotate(com.jme3.math.FastMath.HALF_PI, 0, 0);
            } else if ("Model".equals(type)) {
                shape = GlobalData.assetManager.loadModel(path);
            } else if (type.startsWith("ObjectType.") || "ObjectCreator".equals(type) || type.endsWith("Video")) {
                return RuntimeModel.createModel(type, path, identifier, location, handler);
            } else if ("ExamChoice".equals(type)) {
                ModelNode exam = createExamChoice(identifier);
                exam.setLocation(location);
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(0, exam));
                }
                return exam;
            } else {
                LogUtility.errorLog(TAG, "createModel", "unknown object type " + type);
                return null;
            }
        } catch (RuntimeException e) {
            LogUtility.errorLog(TAG, "createModel", type + " " + path + ": " + e);
            return null;
        }
        ModelNode modelNode = new ModelNode(identifier, type);
        modelNode.setFilePath(path);
        modelNode.getModel().attachChild(shape);
        modelNode.setObjectColor(ColorRGBA.White);
        modelNode.setLocation(location);
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj = modelNode;
            handler.sendMessage(message);
        }
        return modelNode;
    }

    /**
     * A flat triangle of the corners a, b and c in one colour (see-through when alpha < 1),
     * seen from both sides when isDoubleSided.
     */
    public static Node createTriangle(Vector3f a, Vector3f b, Vector3f c, ColorRGBA color, boolean isDoubleSided) {
        Mesh mesh = new Mesh();
        mesh.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(a, b, c));
        mesh.setBuffer(VertexBuffer.Type.Index, 3, BufferUtils.createShortBuffer(new short[]{0, 1, 2}));
        mesh.updateBound();
        Geometry geometry = new Geometry("Triangle", mesh);
        Material material = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        material.setColor("Color", color.clone());
        if (isDoubleSided) {
            material.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Off);
        }
        if (color.a < 1) {
            material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
            geometry.setQueueBucket(RenderQueue.Bucket.Transparent);
        }
        geometry.setMaterial(material);
        Node node = new Node("Triangle");
        node.attachChild(geometry);
        return node;
    }

    /**
     * The exam choice object identifier of the scene being played, built from that object's
     * settings (its attributes and Choice items); taps pick its choices from now on.
     */
    private static ModelNode createExamChoice(String identifier) {
        for (ModelXmlObject object : GlobalData.currentScenes.scenesObj.getModelList()) {
            if (object.getIdentifier().equals(identifier)) {
                ExamChoiceObject exam = new ExamChoiceObject(object.getMaterialObject());
                exam.setIdentifier(identifier);
                ExamChoicePicker.listen();
                return exam;
            }
        }
        throw new IllegalArgumentException("the scene has no object " + identifier);
    }

    /**
     * A flat picture of the image file at path (an absolute path), width by height, centred on the
     * node and z in front of it; its see-through parts stay see-through when useAlpha, and it is
     * seen from both sides when isDoubleSided.
     */
    public static Node createPicture(String path, float width, float height, float z, boolean useAlpha, boolean isDoubleSided) {
        Geometry geometry = new Geometry("Picture", new Quad(width, height));
        geometry.setLocalTranslation(-width / 2, -height / 2, z);
        Material material = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        material.setTexture("ColorMap", loadTexture(path));
        if (useAlpha) {
            material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
            geometry.setQueueBucket(RenderQueue.Bucket.Transparent);
        }
        if (isDoubleSided) {
            material.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Off);
        }
        geometry.setMaterial(material);
        Node node = new Node("Picture");
        node.attachChild(geometry);
        return node;
    }

    /**
     * The image file at path as a texture, read at once (the file may be deleted right after) and
     * not kept in the asset cache.
     */
    static Texture loadTexture(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return GlobalData.assetManager.loadAssetFromStream(new TextureKey(path, true), in);
        } catch (IOException e) {
            throw new AssetNotFoundException(path + ": " + e);
        }
    }
}
