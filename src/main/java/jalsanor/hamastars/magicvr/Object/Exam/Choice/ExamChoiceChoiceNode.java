package jalsanor.hamastars.magicvr.Object.Exam.Choice;

import com.jme3.app.SimpleApplication;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Quad;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Object.ChoiceXmlObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

/**
 * One choice of an exam panel: its picture (text or image) centred on the node, an orange frame
 * behind it while it is selected and a green one while its hint shows. It is an answer when its
 * number (1 for the first Choice item) is in the exam's ExamAnswer list (";"-separated).
 */
public class ExamChoiceChoiceNode extends Node {
    private static final ColorRGBA SELECTED_COLOR = new ColorRGBA(1f, 0.6f, 0.1f, 1f);
    private static final ColorRGBA HINT_COLOR = new ColorRGBA(0.2f, 0.8f, 0.2f, 1f);

    private final ExamChoiceObject examChoiceObject;
    private final boolean isAnswer;
    private final Geometry selectedFrame;
    private final Geometry hintFrame;
    private boolean isSelected = false;

    public ExamChoiceChoiceNode(Node imageNode, ChoiceXmlObject choiceXmlObject, MaterialObject materialObject,
                                ExamChoiceObject examChoiceObject, float width, float height) {
        this.examChoiceObject = examChoiceObject;
        String number = String.valueOf(materialObject.getChoiceList().indexOf(choiceXmlObject) + 1);
        boolean answer = false;
        for (String item : materialObject.getExamAnswer().split(";")) {
            answer |= item.trim().equals(number);
        }
        isAnswer = answer;
        // the frames lie between the panel's backdrop (depth 0) and the picture (depth 0.002)
        hintFrame = frame("hintFrame", width + 0.04f, height + 0.04f, 0.0005f, HINT_COLOR);
        selectedFrame = frame("selectedFrame", width + 0.02f, height + 0.02f, 0.001f, SELECTED_COLOR);
        attachChild(hintFrame);
        attachChild(selectedFrame);
        attachChild(imageNode);
    }

    private static Geometry frame(String name, float width, float height, float z, ColorRGBA color) {
        Geometry geometry = new Geometry(name, new Quad(width, height));
        geometry.setLocalTranslation(-width / 2, -height / 2, z);
        Material material = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        material.setColor("Color", color.clone());
        geometry.setMaterial(material);
        geometry.setCullHint(Spatial.CullHint.Always);
        return geometry;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public boolean getIsAnswer() {
        return isAnswer;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
        selectedFrame.setCullHint(isSelected ? Spatial.CullHint.Inherit : Spatial.CullHint.Always);
    }

    public void showHint() {
        hintFrame.setCullHint(Spatial.CullHint.Inherit);
    }

    public void hideHint() {
        hintFrame.setCullHint(Spatial.CullHint.Always);
    }

    /**
     * The user picked this choice: it is selected, or taken back when it was. The exam grades the
     * pick; a wrong pick does not stay selected and shows the error feedback picture, and the pick
     * that completes the answers hides the hints and shows the correct feedback picture. A
     * feedback picture stays on the screen until the next pick.
     */
    public void pick() {
        hideFeedback(examChoiceObject.getCorrectFeedbackNode());
        hideFeedback(examChoiceObject.getErrorFeedbackNode());
        setIsSelected(!isSelected);
        if (!examChoiceObject.isCorrect(this)) {
            setIsSelected(false);
            showFeedback(examChoiceObject.getErrorFeedbackNode(), examChoiceObject.getErrorImageWidth(), examChoiceObject.getErrorImageHeight());
        } else if (examChoiceObject.isAllCorrect()) {
            examChoiceObject.hideAllHint();
            showFeedback(examChoiceObject.getCorrectFeedbackNode(), examChoiceObject.getCorrectImageWidth(), examChoiceObject.getCorrectImageHeight());
        }
    }

    /** Centres the picture on the screen overlay, when there is one and a scene shows it. */
    private static void showFeedback(Node feedbackNode, float width, float height) {
        if (feedbackNode != null && GlobalData.jmonkeyApp instanceof SimpleApplication) {
            feedbackNode.setLocalTranslation((GlobalData.cam.getWidth() - width) / 2, (GlobalData.cam.getHeight() - height) / 2, 0);
            ((SimpleApplication) GlobalData.jmonkeyApp).getGuiNode().attachChild(feedbackNode);
        }
    }

    private static void hideFeedback(Node feedbackNode) {
        if (feedbackNode != null) {
            feedbackNode.removeFromParent();
        }
    }
}
