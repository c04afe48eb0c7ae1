/*
 * Builds a question panel in the 3D scene from a MaterialObject and checks the answers given on
 * it. The panel holds a title bar, a topic picture and a two-column grid of text or picture
 * choices, with optional 2D pictures for right and wrong feedback. build lays out everything in
 * units where the panel is one unit wide. It first sums the heights of all parts into
 * objectHeight, then places each node relative to the panel's centre, so the order of those steps
 * matters. isCorrect, isAllCorrect and hideAllHint then work over the choice nodes that build
 * created, compare each one's selected flag with its answer flag and fire exam trigger events.
 */
package jalsanor.hamastars.magicvr.Object.Exam.Choice;

import com.jme3.math.ColorRGBA;
import com.jme3.scene.Node;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.ModelCreation.GUICreation;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ImageUtility;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Object.ChoiceXmlObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

public class ExamChoiceObject extends ModelNode {
    private final static String TAG = "ExamChoiceObject";
    /**
     * Feedback pictures are scaled to fit inside a square of this size. The feedback width and
     * height getters also report this value when no feedback picture was loaded.
     */
    private final static float MAX_FEEDBACK_IMAGE_SIZE = 300;

    private Node errorFeedbackNode = null;
    private Node correctFeedbackNode = null;
    protected ExamVoiceTopicPlayButton topicPlayButton = null;

    private float correctImageWidth = MAX_FEEDBACK_IMAGE_SIZE;
    private float correctImageHeight = MAX_FEEDBACK_IMAGE_SIZE;
    private float errorImageWidth = MAX_FEEDBACK_IMAGE_SIZE;
    private float errorImageHeight = MAX_FEEDBACK_IMAGE_SIZE;

    /**
     * VOICE only changes the node class used for text choices. Picture choices always get a plain
     * ExamChoiceChoiceNode.
     */
    protected enum ExamType {
        NORMAL,
        VOICE
    }

    protected MaterialObject materialObject = null;
    /**
     * Heights are in panel widths, because the panel is drawn one unit wide. objectHeight is the
     * sum of the bar, topic and choice grid heights, and it must be complete before any node is
     * positioned.
     */
    protected float barHeight = 0;
    protected float objectHeight = 0;
    protected float topicHeight = 0;
    /**
     * Holds only the choices whose node could be built, so a picture choice whose file is missing
     * or unreadable is left out.
     */
    protected List<ExamChoiceChoiceNode> choiceList = null;

    /**
     * Wrong answers counted since the last hint was shown. isCorrect resets it to zero when it
     * shows the hints.
     */
    private int errorCount = 0;

    /**
     * Builds the panel as a NORMAL exam.
     */
    public ExamChoiceObject(MaterialObject materialObject) {
        // normal exam
        build(materialObject, ExamType.NORMAL);
    }

    public ExamChoiceObject(MaterialObject materialObject, ExamType examType) {
        build(materialObject, examType);
    }

    /**
     * Lays out the whole panel in one pass. Each text image is rendered to a temporary file,
     * turned into a picture node, and then the file is deleted.
     */
    private void build(MaterialObject materialObject, ExamType examType) {
        this.materialObject = materialObject;

        try {
            Node topBarNode = null;
            {
                HashMap<String, Object> payload = ImageUtility.createTextImage(
                        java.net.URLDecoder.decode(materialObject.getName(), "UTF-8"),
                        32,
                        1,
                        -1,
                        1,
                        -1,
                        -1,
                        "#38b9ea",
                        "");

                if(payload != null) {
                    String topBarImagePath = payload.get("filePath").toString();
                    float[] topBarImageSize = ImageUtility.getImageDimension(new File(topBarImagePath));
                    // The bar is drawn one unit wide, so its height is the image's height-to-width
                    // ratio. For example, an 800 by 80 image gives 0.1.
                    barHeight = topBarImageSize[1] / topBarImageSize[0];

                    topBarNode = Model.createPicture(topBarImagePath, 1, barHeight, 0, true, false);
                    topBarNode.setName("topBarNode");
                    getModel().attachChild(topBarNode);

                    objectHeight += barHeight;

                    (new File(topBarImagePath)).delete();
                }
            }

            if(materialObject.getChoiceList() != null) {
                float columns = 2;
                // Two columns share the width with three 0.05 gaps (left, middle and right): (1 -
                // 0.15) / 2 = 0.425.
                float choiceWidth = (1 - (columns + 1) * 0.05f) / columns;
                float textChoiceHeight = 0;
                {
                    float maxTextChoiceHeight = 0;

                    {
                        // If any choice is a picture, every row is at least 0.3 high so the
                        // pictures have room. Otherwise the height comes from the text alone.
                        boolean hasPictureChoice = false;
                        for (ChoiceXmlObject choiceItem : materialObject.getChoiceList()) {
                            if (choiceItem.getIsText().equals("N")) {
                                hasPictureChoice = true;
                                break;
                            }
                        }

                        maxTextChoiceHeight = hasPictureChoice ? 0.3f : 0;
                    }

                    for (ChoiceXmlObject choiceItem : materialObject.getChoiceList()) {
                        if (choiceItem.getIsText().equals("Y")) {
                            // The height in pixels of the text, wrapped at the choice width, is
                            // scaled by 0.0025 into panel units. For example, 120 pixels gives
                            // 0.3.
                            float estimatedTextContextHeight = ImageUtility.getTextImageSize(
                                    java.net.URLDecoder.decode(choiceItem.getContext(), "UTF-8"),
                                    24,
                                    choiceWidth,
                                    9999)[1] * 0.0025f;

                            if (estimatedTextContextHeight > maxTextChoiceHeight)
                                maxTextChoiceHeight = estimatedTextContextHeight;
                        }
                    }

                    textChoiceHeight = maxTextChoiceHeight;
                }
                // columns is a float, so the division does not round down before the ceiling. For
                // example, 5 choices give 2.5, which rounds up to 3 rows.
                float rows = (int)Math.ceil((double)(materialObject.getChoiceList().size() / columns));
                // Each row adds a 0.05 gap to the tallest choice, and the grid gets one more gap.
                // For example, 3 rows of 0.3 give a choiceHeight of 0.35 and a totalHeight of 1.1.
                float choiceHeight = textChoiceHeight + 0.05f;
                float totalHeight = choiceHeight * rows + 0.05f;

                objectHeight += totalHeight;
                {
                    topicHeight = ImageUtility.getTextImageSize(java.net.URLDecoder.decode(materialObject.getExamTopic(), "UTF-8"), 28, 1, 9999)[1] * 0.0025f;
                    objectHeight += topicHeight;

                    Node topicNode = null;
                    {
                        // The topic picture is rendered as tall as the topic text plus the choice
                        // grid. Once placed, it reaches from just under the bar down to the
                        // panel's bottom edge, so it sits behind the choices.
                        HashMap<String, Object> payload = ImageUtility.createTextImage(
                                java.net.URLDecoder.decode(materialObject.getExamTopic(), "UTF-8"),
                                28,
                                1,
                                totalHeight + topicHeight,
                                -1,
                                -1,
                                -16777216,
                                "#FFD9D9D9",
                                "");

                        if (payload != null) {
                            String imagePath = payload.get("filePath").toString();

                            topicNode = Model.createPicture(imagePath, 1, totalHeight + topicHeight, 0, true, false);
                            topicNode.setName("topicNode");
                            getModel().attachChild(topicNode);

                            (new File(imagePath)).delete();
                        }
                    }

                    choiceList = new ArrayList<ExamChoiceChoiceNode>();
                    for (int i = 0; i < materialObject.getChoiceList().size(); i++) {
                        ExamChoiceChoiceNode choiceNode = null;

                        ChoiceXmlObject currentChoiceItem = materialObject.getChoiceList().get(i);

                        // This gives rows 0, 0, 1, 1, 2 for i = 0 to 4. The column uses a literal
                        // 2, which matches columns.
                        float row = (float)Math.ceil((double)(i + 1) / columns) - 1;
                        float col = i % 2;

                        if (currentChoiceItem.getIsText().equals("Y")) {
                            HashMap<String, Object> payload = ImageUtility.createTextImage(
                                    java.net.URLDecoder.decode(currentChoiceItem.getContext(), "UTF-8"),
                                    24,
                                    choiceWidth,
                                    textChoiceHeight,
                                    -1,
                                    -1,
                                    -1,
                                    "#1591c1",
                                    "");

                            if (payload != null) {
                                String imagePath = payload.get("filePath").toString();

                                Node imageNode = Model.createPicture(imagePath, choiceWidth, textChoiceHeight, 0.002f, true, false);
                                imageNode.setName("textChoice" + i);

                                if (examType.equals(ExamType.VOICE))
                                    choiceNode = new ExamVoiceChoiceChoiceNode(imageNode, currentChoiceItem, materialObject, this, choiceWidth, textChoiceHeight);
                                else
                                    choiceNode = new ExamChoiceChoiceNode(imageNode, currentChoiceItem, materialObject, this, choiceWidth, textChoiceHeight);

                                (new File(imagePath)).delete();
                            }
                        } else {
                            // Picture paths are relative to the project folder. Backslashes are
                            // changed to the platform separator before the path is decoded.
                            File currentImage = new File(GlobalData.projectPath + File.separator + java.net.URLDecoder.decode(currentChoiceItem.getContext().replace("\\", File.separator), "UTF-8"));

                            if (currentImage.exists()) {
                                float[] imageSize = ImageUtility.getImageDimension(currentImage);
                                if (imageSize != null) {

                                    // Scales the picture to fit the cell while keeping its aspect
                                    // ratio. For example, a 400 by 200 image in a 0.425 by 0.3
                                    // cell gets min(0.00106, 0.0015), which gives 0.425 by 0.2125.
                                    float ratio = Math.min(choiceWidth / imageSize[0], textChoiceHeight / imageSize[1]);

                                    Node currentImageNode = Model.createPicture(currentImage.getAbsolutePath(), imageSize[0] * ratio, imageSize[1] * ratio, 0.002f, true, false);
                                    currentImageNode.setName("picChoice" + i);

                                    choiceNode = new ExamChoiceChoiceNode(currentImageNode, currentChoiceItem, materialObject, this, imageSize[0] * ratio, imageSize[1] * ratio);
                                }
                            }
                        }

                        // The x offsets put column 0 at -0.2375 and column 1 at 0.2375. Row 0 is
                        // the highest row. With 3 rows of height 0.35 and text height 0.3, the
                        // bottom row's centre lands 0.2 above the panel's bottom edge.
                        if  (choiceNode != null) {
                            // two columns, rows counted from the bottom of the object
                            choiceNode.setLocalTranslation(-0.45f + col * (choiceWidth + 0.05f) + choiceWidth / 2,
                                    (rows - row) * choiceHeight - objectHeight / 2 - textChoiceHeight / 2, 0);
                            choiceNode.setName("examChoiceChoiceNode" + i);

                            getModel().attachChild(choiceNode);

                            choiceList.add(choiceNode);
                        }
                    }

                    // The bar is centred so that its top edge meets objectHeight / 2. That only
                    // holds once all the heights have been summed above.
                    if(topBarNode != null )
                        topBarNode.setLocalTranslation(0, (objectHeight - barHeight) / 2, 0);

                    // This works out to a centre at -barHeight / 2, which puts the top edge
                    // directly under the bar and the bottom edge at the panel's bottom.
                    if(topicNode != null )
                        topicNode.setLocalTranslation(0, (objectHeight - (topicHeight + totalHeight)) / 2 - barHeight, 0);

                    // The play button is added only when a topic sound is set. It sits at x -0.54,
                    // just past the panel's left edge (-0.5), and just below the bar.
                    if(!materialObject.getExamTopicSound().equals("")) {
                        topicPlayButton = new ExamVoiceTopicPlayButton(materialObject);
                        topicPlayButton.setLocalTranslation(-0.54f, objectHeight / 2 - barHeight - 0.04f, 0);

                        getModel().attachChild(topicPlayButton);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // An encoding failure stops the rest of the layout. The feedback pictures below are
            // still loaded.
            LogUtility.errorLog(TAG, TAG, "UnsupportedEncodingException: " + e.toString());
        }

        // Unlike the choice paths, this path is not URL-decoded. The picture is fitted into the
        // square: a 600 by 400 image gets ratio 0.5, giving 300 by 200.
        if(!materialObject.getExamCorrectFeedback().equals("")) {
            File file = new File(GlobalData.projectPath + File.separator + materialObject.getExamCorrectFeedback());

            if (file.exists()) {
                float[] imageSize = ImageUtility.getImageDimension(file);
                float ratio = Math.min(MAX_FEEDBACK_IMAGE_SIZE/ imageSize[0], MAX_FEEDBACK_IMAGE_SIZE/ imageSize[1]);

                correctImageWidth = imageSize[0] * ratio;
                correctImageHeight = imageSize[1] * ratio;

                correctFeedbackNode = GUICreation.createPicture(file.getAbsolutePath(),
                        correctImageWidth,
                        correctImageHeight,
                        false);
            }
        }

        // Sized in the same way as the correct-answer picture.
        if(!materialObject.getExamErrorFeedback().equals("")) {
            File file = new File(GlobalData.projectPath + File.separator + materialObject.getExamErrorFeedback());

            if(file.exists()){
                float[] imageSize = ImageUtility.getImageDimension(file);
                float ratio = Math.min(MAX_FEEDBACK_IMAGE_SIZE/ imageSize[0], MAX_FEEDBACK_IMAGE_SIZE/ imageSize[1]);

                errorImageWidth = imageSize[0] * ratio;
                errorImageHeight = imageSize[1] * ratio;

                errorFeedbackNode = GUICreation.createPicture(file.getAbsolutePath(),
                        errorImageWidth,
                        errorImageHeight,
                        false);
            }
        }
    }

    /**
     * A choice is wrong when its selected flag differs from its answer flag. Each wrong check
     * raises errorCount. With a threshold of 3, the third wrong check clears every selection,
     * shows the hint on each answer choice and starts the count again. A threshold of 0 shows the
     * hints on every error, and -1 never shows them. The error trigger fires on every wrong check.
     * A right check returns true and fires nothing.
     */
    public boolean isCorrect(ExamChoiceChoiceNode selectedChoiceNode) {
        if(   (selectedChoiceNode.getIsSelected() && !selectedChoiceNode.getIsAnswer())
           || (!selectedChoiceNode.getIsSelected() && selectedChoiceNode.getIsAnswer()) ) {

            errorCount++;

            if((materialObject.getExamErrorCountForHint() > -1) && (errorCount >= materialObject.getExamErrorCountForHint())) {
                errorCount = 0;

                for(ExamChoiceChoiceNode choiceNode : choiceList) {
                    choiceNode.setIsSelected(false);

                    if(choiceNode.getIsAnswer())
                        choiceNode.showHint();
                }
            }

            TriggerEventBased.checkTriggerWithNode("Event.Trigger.Exam.Error", this);

            return false;
        }

        return true;
    }

    /**
     * Returns true only when every choice's selected flag matches its answer flag. The correct
     * trigger fires only in that case, and errorCount is left unchanged. An empty choice list
     * counts as all correct.
     */
    public boolean isAllCorrect() {
        for(ExamChoiceChoiceNode choiceNode : choiceList) {
            if(   (choiceNode.getIsSelected() && !choiceNode.getIsAnswer())
               || (!choiceNode.getIsSelected() && choiceNode.getIsAnswer()) ) {
                return false;
            }
        }

        TriggerEventBased.checkTriggerWithNode("Event.Trigger.Exam.Correct", this);

        return true;
    }

    /**
     * The panel keeps its pictures' own materials: an object colour is not laid over them.
     */
    @Override
    public void setObjectColor(ColorRGBA color) {
    }

    /**
     * Hides the hint on every built choice, including ones that never showed a hint.
     */
    public void hideAllHint() {
        for(ExamChoiceChoiceNode choiceNode : choiceList) {
            choiceNode.hideHint();
        }
    }

    /**
     * Null when no correct-feedback file was configured or the file does not exist.
     */
    public Node getCorrectFeedbackNode() {
        return correctFeedbackNode;
    }

    /**
     * Null when no error-feedback file was configured or the file does not exist.
     */
    public Node getErrorFeedbackNode() {
        return errorFeedbackNode;
    }

    /**
     * Returns 300 unless a correct-feedback picture was loaded.
     */
    public float getCorrectImageWidth() {
        return correctImageWidth;
    }

    public float getCorrectImageHeight() {
        return correctImageHeight;
    }

    /**
     * Returns 300 unless an error-feedback picture was loaded.
     */
    public float getErrorImageWidth() {
        return errorImageWidth;
    }

    public float getErrorImageHeight() {
        return errorImageHeight;
    }
}
