/*
 * Switches the running scene by parsing the project's scenes data file again for one identifier
 * and swapping the global scene state. The global scene, event lists, group and sequence maps,
 * sounds, variables and score are copied before and after the parse, so both the old and the new
 * sets survive in local copies. The old set is put back first so the Storyboard.Exit trigger sees
 * the scene being left. Only after that are the old sounds stopped and the new set installed, and
 * then the application starts the scene. A failed parse leaves the old set restored and does
 * nothing else.
 */
package jalsanor.hamastars.magicvr.Event.Action.Storyboard;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.JMonkeyMain;
import jalsanor.hamastars.magicvr.Object.Resource.SoundResource;
import jalsanor.hamastars.magicvr.Object.ScenesNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.ScenesXmlParser;

/**
 * Event.Action.Storyboard.Change: leaves the scene for the scene of the scenes file whose
 * Identifier is the action's Value. The scene's Storyboard.Exit events run first; then the new
 * scene is built and starts as the first one does. A scene that can't be read is skipped and the
 * current one goes on.
 */
public class ActionChange {
    public static void act(ActionObject actionObject) {
        change(actionObject.getValue());
    }

    /** Leaves the current scene for the scene with this identifier (Storyboard.Reset: the same one). */
    public static void change(String sceneIdentifier) {
        // Needs a loaded project and the scene-playing application, because the file path comes
        // from the project and startScene exists only on that application type; otherwise it logs
        // and changes nothing.
        if (GlobalData.projectObject == null || !(GlobalData.jmonkeyApp instanceof JMonkeyMain.SceneApplication)) {
            LogUtility.errorLog(ActionChange.class.getSimpleName(), "change", "no scene is playing");
            return;
        }
        // These are copies rather than the live collections, because setScene clears each global
        // before refilling it, so passing the globals themselves would leave them empty.
        ScenesNode oldScene = GlobalData.currentScenes;
        List<EventsObject> oldEventList = new ArrayList<EventsObject>(GlobalData.eventObjList);
        Map<EventsObject, List<EventsObject>> oldGroupEventList = new HashMap<EventsObject, List<EventsObject>>(GlobalData.groupEventList);
        Map<EventsObject, List<EventsObject>> oldSequenceGroupEventList = new HashMap<EventsObject, List<EventsObject>>(GlobalData.sequenceGroupEventList);
        Map<String, SoundResource> oldSoundList = new HashMap<String, SoundResource>(GlobalData.soundResourceList);
        List<VariableObject> oldVariableList = new ArrayList<VariableObject>(GlobalData.variableList);
        float oldScore = GlobalData.score;
        // Only a trailing "xml" is swapped, so "scenes/main.xml" becomes "scenes/main.dat"; a name
        // without it is used unchanged.
        String path = GlobalData.projectPath + File.separator + GlobalData.projectObject.getScenesFilePath().replaceAll("xml$", "dat");
        boolean isRead;
        // Any failure to open or parse the file is caught, so a bad identifier or file never
        // leaves this method as an exception.
        try (InputStream in = new FileInputStream(path)) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new ScenesXmlParser(sceneIdentifier));
            isRead = true;
        } catch (Exception e) {
            LogUtility.errorLog(ActionChange.class.getSimpleName(), "change", "scene " + sceneIdentifier + ": " + e);
            isRead = false;
        }
        // Whatever the parse left in GlobalData is taken as the new scene, even when the parse
        // failed partway through.
        ScenesNode newScene = GlobalData.currentScenes;
        List<EventsObject> newEventList = new ArrayList<EventsObject>(GlobalData.eventObjList);
        Map<EventsObject, List<EventsObject>> newGroupEventList = new HashMap<EventsObject, List<EventsObject>>(GlobalData.groupEventList);
        Map<EventsObject, List<EventsObject>> newSequenceGroupEventList = new HashMap<EventsObject, List<EventsObject>>(GlobalData.sequenceGroupEventList);
        Map<String, SoundResource> newSoundList = new HashMap<String, SoundResource>(GlobalData.soundResourceList);
        List<VariableObject> newVariableList = new ArrayList<VariableObject>(GlobalData.variableList);
        float newScore = GlobalData.score;

        // The Exit events are those of the scene being left.
        setScene(oldScene, oldEventList, oldGroupEventList, oldSequenceGroupEventList, oldSoundList, oldVariableList, oldScore);
        // After a failure, the restore above has already undone any partial change, so the current
        // scene goes on.
        if (!isRead) {
            return;
        }
        TriggerEventBased.checkTrigger("Event.Trigger.Storyboard.Exit");
        // The old scene's sounds are stopped after the Exit events, so any of them those events
        // played are stopped too.
        for (SoundResource sound : oldSoundList.values()) {
            sound.stop();
        }
        setScene(newScene, newEventList, newGroupEventList, newSequenceGroupEventList, newSoundList, newVariableList, newScore);
        ((JMonkeyMain.SceneApplication) GlobalData.jmonkeyApp).startScene();
    }

    /**
     * Replaces each global's contents in place, keeping the same collection objects instead of
     * assigning new ones.
     */
    private static void setScene(ScenesNode scene, List<EventsObject> eventList, Map<EventsObject, List<EventsObject>> groupEventList,
                                 Map<EventsObject, List<EventsObject>> sequenceGroupEventList, Map<String, SoundResource> soundList,
                                 List<VariableObject> variableList, float score) {
        GlobalData.currentScenes = scene;
        GlobalData.eventObjList.clear();
        GlobalData.eventObjList.addAll(eventList);
        GlobalData.groupEventList.clear();
        GlobalData.groupEventList.putAll(groupEventList);
        GlobalData.sequenceGroupEventList.clear();
        GlobalData.sequenceGroupEventList.putAll(sequenceGroupEventList);
        GlobalData.soundResourceList.clear();
        GlobalData.soundResourceList.putAll(soundList);
        GlobalData.variableList.clear();
        GlobalData.variableList.addAll(variableList);
        GlobalData.score = score;
    }
}
