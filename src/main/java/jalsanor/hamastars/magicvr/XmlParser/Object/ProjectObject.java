package jalsanor.hamastars.magicvr.XmlParser.Object;

/**
 * Index.dat's content: the project's name and the paths, relative to the project folder, of its
 * scenes and player files.
 */
public class ProjectObject {
    private String name;
    private String scenesFilePath;
    private String playerFilePath;

    public ProjectObject(String name, String scenesFilePath, String playerFilePath) {
        this.name = name;
        this.scenesFilePath = scenesFilePath;
        this.playerFilePath = playerFilePath;
    }

    public String getName() { return name; }

    public String getScenesFilePath() { return scenesFilePath; }

    public String getPlayerFilePath() { return playerFilePath; }
}
