package jalsanor.hamastars.magicvr.Object.Exam.Choice;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.Resource.SoundResource;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

/**
 * The exam topic's play button: a blue play triangle, 0.06 across, that plays the exam's topic
 * sound (ExamTopicSound, a file in the project folder) from the start each time it is picked.
 */
public class ExamVoiceTopicPlayButton extends Node {
    private final SoundResource topicSound = new SoundResource();

    public ExamVoiceTopicPlayButton(MaterialObject materialObject) {
        super("topicPlayButton");
        topicSound.setFilePath(materialObject.getExamTopicSound());
        attachChild(Model.createTriangle(new Vector3f(-0.03f, -0.03f, 0), new Vector3f(0.03f, 0, 0),
                new Vector3f(-0.03f, 0.03f, 0), new ColorRGBA(0.22f, 0.73f, 0.92f, 1f), false));
    }

    public void play() {
        topicSound.stop();
        topicSound.play(false);
    }
}
