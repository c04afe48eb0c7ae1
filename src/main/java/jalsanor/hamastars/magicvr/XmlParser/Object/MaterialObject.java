package jalsanor.hamastars.magicvr.XmlParser.Object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings an {@code <Object>} carries for what it makes besides its shape: an exam choice
 * (its texts are URL-encoded, its pictures and sounds are paths in the project folder, its
 * {@code <Choice>} items) or an object spawner. An attribute that is not given reads as "", or as
 * the number's default.
 */
public class MaterialObject {
    private final Map<String, String> attributes = new HashMap<String, String>();
    private final List<ChoiceXmlObject> choiceList = new ArrayList<ChoiceXmlObject>();

    public void setAttribute(String name, String value) { attributes.put(name, value); }

    private String text(String name) {
        String value = attributes.get(name);
        return value == null ? "" : value;
    }

    private float number(String name, float defaultValue) {
        String value = text(name).trim();
        return value.length() == 0 ? defaultValue : Float.parseFloat(value);
    }

    public String getName() { return text("Name"); }

    public String getExamTopic() { return text("ExamTopic"); }

    public String getExamTopicSound() { return text("ExamTopicSound"); }

    public String getExamCorrectFeedback() { return text("ExamCorrectFeedback"); }

    public String getExamErrorFeedback() { return text("ExamErrorFeedback"); }

    /** The errors after which the hint shows; -1 for never. */
    public int getExamErrorCountForHint() { return (int) number("ExamErrorCountForHint", -1); }

    public List<ChoiceXmlObject> getChoiceList() { return choiceList; }

    /** ";"-separated, one for each file of getCreateObjectFilePath. */
    public String getCreateObjectType() { return text("CreateObjectType"); }

    public String getCreateObjectFilePath() { return text("CreateObjectFilePath"); }

    public int getQuantity() { return (int) number("Quantity", 1); }

    /** "Y": a random time between the minimum and the maximum; otherwise getRepeatedTime. */
    public String getRepeatedRandom() { return text("RepeatedRandom"); }

    public float getRepeatedTime() { return number("RepeatedTime", 1); }

    public float getMinRepeatedTime() { return number("MinRepeatedTime", 1); }

    public float getMaxRepeatedTime() { return number("MaxRepeatedTime", 1); }

    public String getLife() { return text("Life"); }

    public float getMinLifeTime() { return number("MinLifeTime", 0); }

    public float getMaxLifeTime() { return number("MaxLifeTime", 0); }

    public float getMinScale() { return number("MinScale", 1); }

    public float getMaxScale() { return number("MaxScale", 1); }

    public String getDisappearEffect() { return text("DisappearEffect"); }

    public String getIsGravitational() { return text("IsGravitational"); }

    public float getTriggerWeight() { return number("TriggerWeight", 1); }

    public float getTriggerGravity() { return number("TriggerGravity", 9.8f); }

    public float getThrust() { return number("Thrust", 0); }

    public float getSpeed() { return number("Speed", 0); }

    public String getTriggerIsEnabled() { return text("TriggerIsEnabled"); }

    /** The exam's answers: the numbers (1 for the first Choice) of its right choices, ";"-separated. */
    public String getExamAnswer() { return text("ExamAnswer"); }
}
