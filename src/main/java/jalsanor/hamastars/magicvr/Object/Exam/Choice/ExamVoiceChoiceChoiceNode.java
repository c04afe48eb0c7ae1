package jalsanor.hamastars.magicvr.Object.Exam.Choice;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.XmlParser.Object.ChoiceXmlObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

/**
 * A text choice of a voice exam (ExamChoiceObject's VOICE type). Nothing in the player makes a
 * voice exam, and it has no voice input, so it is picked and graded as a plain choice.
 */
public class ExamVoiceChoiceChoiceNode extends ExamChoiceChoiceNode {
    public ExamVoiceChoiceChoiceNode(Node imageNode, ChoiceXmlObject choiceXmlObject, MaterialObject materialObject,
                                     ExamChoiceObject examChoiceObject, float width, float height) {
        super(imageNode, choiceXmlObject, materialObject, examChoiceObject, width, height);
    }
}
