/*
 * Collects one chosen Scene while it is parsed. The four settings are fixed by the constructor.
 * The three lists start empty, and ScenesXmlParser adds to them through the getters in document
 * order. At the end of the Scene element the parser hands the whole object to a new ScenesNode.
 */
package jalsanor.hamastars.magicvr.XmlParser.Object;

import java.util.ArrayList;
import java.util.List;

/**
 * One {@code <Scene>}: its settings ("Y"/"N" flags) and the models, lights and groups it holds.
 */
public class ScenesObject {
    private String identifier;
    private String name;
    private String isFixed;
    private String isStereoVideo;
    /**
     * The getters return these lists themselves, not copies, which is how the parser fills them.
     */
    private List<ModelXmlObject> modelList = new ArrayList<ModelXmlObject>();
    private List<LightXmlObject> lightList = new ArrayList<LightXmlObject>();
    private List<GroupXmlObject> groupList = new ArrayList<GroupXmlObject>();

    public ScenesObject(String identifier, String name, String isFixed, String isStereoVideo) {
        this.identifier = identifier;
        this.name = name;
        this.isFixed = isFixed;
        this.isStereoVideo = isStereoVideo;
    }

    public String getIdentifier() { return identifier; }

    public String getName() { return name; }

    public String getIsFixed() { return isFixed; }

    public String getIsStereoVideo() { return isStereoVideo; }

    public List<ModelXmlObject> getModelList() { return modelList; }

    public List<LightXmlObject> getLightList() { return lightList; }

    public List<GroupXmlObject> getGroupList() { return groupList; }
}
