/*
 * Reads the scenes file as SAX events and keeps only one Scene. The constructor resets the shared
 * GlobalData collections first. startElement then routes each element by name, using the open
 * scene, group, event, action, state and model fields to decide where its data goes, and
 * endElement closes each of them again. When the chosen Scene ends, a ScenesNode is built from it
 * and everything after it is ignored. endDocument fails the parse when no Scene was chosen.
 */
package jalsanor.hamastars.magicvr.XmlParser;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jalsanor.hamastars.magicvr.Object.Resource.SoundResource;
import jalsanor.hamastars.magicvr.Object.ScenesNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.BooleanObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.StateObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.StringObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.VectorObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.ChoiceXmlObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.GroupXmlObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.LightXmlObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.ModelXmlObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.ScenesObject;

/**
 * The scenes file: {@code <Scenes>} with {@code <Scene>} elements; the first one is played and
 * becomes GlobalData.currentScenes. Its children are {@code <Object>}, {@code <Light>},
 * {@code <Sound>}, {@code <Group>} (with {@code <Member Identifier/>}) and {@code <Event>} (with
 * {@code <Trigger>} and {@code <Action>} items, into GlobalData.eventObjList); the README lists
 * their attributes and defaults. Sounds go to GlobalData.soundResourceList at once; the models, lights
 * and groups are kept on the scene for JMonkeyMain to build.
 */
public class ScenesXmlParser extends DefaultHandler {
    /**
     * The tag passed to LogUtility.errorLog for elements that are left out.
     */
    private static final String TAG = "ScenesXmlParser";
    /**
     * Non-null only while inside the chosen Scene; every element outside it is skipped.
     */
    private ScenesObject scene = null;
    /**
     * The open Group element, which Member items are added to.
     */
    private GroupXmlObject group = null;
    private boolean rootSeen = false;
    /**
     * Set once the chosen Scene has closed, so that a later Scene, even one with the same
     * identifier, is never read.
     */
    private boolean sceneDone = false;
    /**
     * The innermost open Event. A nested Event pushes the outer one onto outerEventList, and
     * endElement pops it back.
     */
    private EventsObject event = null;
    /** The group and sequence group events the current event is nested in, innermost last. */
    private final List<EventsObject> outerEventList = new ArrayList<EventsObject>();
    /** The scene to play, or null for the first one. */
    private String sceneIdentifier = null;
    /**
     * While this is set, every child element is read as an action item, so an Object inside an
     * Action becomes a target and not a model.
     */
    private ActionObject action = null;
    /**
     * While this is set, Location, Rotate, Scale and Number items go to the state instead of its
     * action.
     */
    private StateObject state = null;
    /**
     * The open Object, which Choice items attach to; it is null again after the Object ends.
     */
    private ModelXmlObject model = null;

    /**
     * Resets the shared global state so that a second parse does not mix in an earlier scene's
     * events, variables, sounds or score. currentScenes must start null, because endDocument uses
     * it to detect that no Scene was read.
     */
    public ScenesXmlParser() {
        GlobalData.currentScenes = null;
        GlobalData.soundResourceList.clear();
        GlobalData.eventObjList.clear();
        GlobalData.variableList.clear();
        GlobalData.score = 0;
        GlobalData.groupEventList.clear();
        GlobalData.sequenceGroupEventList.clear();
    }

    /** Reads the scene whose Identifier is sceneIdentifier instead of the first one. */
    public ScenesXmlParser(String sceneIdentifier) {
        // Runs the resetting constructor before the identifier is set.
        this();
        this.sceneIdentifier = sceneIdentifier;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
        // Only the first element is checked; any other root fails the parse.
        if (!rootSeen) {
            rootSeen = true;
            if (!"Scenes".equals(qName)) {
                throw new SAXException("the root is " + qName + ", not Scenes");
            }
            return;
        }
        if ("Scene".equals(qName)) {
            // A Scene without an Identifier counts as "Scene1". So with sceneIdentifier "Lab" such
            // a scene is skipped, and with null the first Scene wins. A Scene nested in the chosen
            // one is ignored because scene is already set.
            if (scene == null && !sceneDone && (sceneIdentifier == null || sceneIdentifier.equals(ParserValues.text(a, "Identifier", "Scene1")))) {
                scene = new ScenesObject(ParserValues.text(a, "Identifier", "Scene1"), ParserValues.text(a, "Name", ""),
                        ParserValues.text(a, "IsFixed", "N"), ParserValues.text(a, "IsStereoVideo", "N"));
            }
            return;
        }
        // Elements before or after the chosen Scene, such as its Sounds, Variables and Events,
        // never reach GlobalData.
        if (scene == null) {
            return;
        }
        // Checked before the element names, so that Object, Location and the like inside an Action
        // are not read as scene elements.
        if (action != null) {
            readActionItem(qName, a);
        } else if ("Event".equals(qName)) {
            // The event that was open, if any, becomes the parent candidate for this one.
            EventsObject outerEvent = event;
            // Null at top level. It is also null under a Basic outer event, since neither map
            // holds that event.
            List<EventsObject> memberList = outerEvent == null ? null : "SequenceGroup".equals(outerEvent.getType())
                    ? GlobalData.sequenceGroupEventList.get(outerEvent) : GlobalData.groupEventList.get(outerEvent);
            // A member is off when its group is, and so are the members of a sequence after the first.
            boolean isOff = outerEvent != null && ("N".equals(outerEvent.getIsActive())
                    || "SequenceGroup".equals(outerEvent.getType()) && !memberList.isEmpty());
            // The computed state is only the default, and an explicit IsActive attribute wins. For
            // example, in a sequence holding A and then B, A defaults to "Y" because the list was
            // empty, and B defaults to "N".
            event = new EventsObject(ParserValues.text(a, "Identifier", UUID.randomUUID().toString()),
                    ParserValues.text(a, "Type", "Basic"), ParserValues.text(a, "IsActive", isOff ? "N" : "Y"));
            // Every event, nested or not, is also added to the flat list, in document order.
            GlobalData.eventObjList.add(event);
            // Gives a Group or SequenceGroup an empty member list, keyed by the event, for its
            // nested Events to find.
            if ("Group".equals(event.getType())) {
                GlobalData.groupEventList.put(event, new ArrayList<EventsObject>());
            } else if ("SequenceGroup".equals(event.getType())) {
                GlobalData.sequenceGroupEventList.put(event, new ArrayList<EventsObject>());
            }
            // Saved so endElement can make the outer event current again.
            if (outerEvent != null) {
                outerEventList.add(outerEvent);
                // Under a Basic outer event the new event is nested but gets no parent or sibling
                // links.
                if (memberList != null) {
                    // Links the new event with the sequence's last member. With members A and B,
                    // adding C sets B's next to C and C's previous to B.
                    if ("SequenceGroup".equals(outerEvent.getType()) && !memberList.isEmpty()) {
                        memberList.get(memberList.size() - 1).setNextEvent(event);
                        event.setPreviousEvent(memberList.get(memberList.size() - 1));
                    }
                    event.setParentEvent(outerEvent);
                    memberList.add(event);
                }
            }
        } else if ("Trigger".equals(qName) && event != null) {
            // A Trigger outside any Event is ignored; its missing Type or Value reads as "".
            event.getTriggerEventXmlList().add(new TriggerObject(ParserValues.text(a, "Type", ""), ParserValues.text(a, "Value", "")));
        } else if ("Action".equals(qName) && event != null) {
            // A new action stays open until its end tag, and it needs an open Event.
            action = new ActionObject(ParserValues.text(a, "Type", ""), ParserValues.text(a, "Value", ""),
                    ParserValues.text(a, "Color", ""), ParserValues.text(a, "LockedAxis", ""));
            // Also copies every attribute, by qualified name, so that the action's named getters
            // can read them.
            for (int i = 0; i < a.getLength(); i++) {
                action.setAttribute(a.getQName(i), a.getValue(i));
            }
            event.getActionXmlList().add(action);
        } else if ("Object".equals(qName)) {
            // Without ObjectType there is no model; the element is logged and skipped. Because
            // model stays null, its Choice children are dropped too.
            String type = a.getValue("ObjectType");
            if (type == null || type.length() == 0) {
                LogUtility.errorLog(TAG, "startElement", "an Object without ObjectType is left out");
                return;
            }
            // A missing attribute takes the default shown. Rotation is read as degrees, and
            // backslashes in FilePath become "/".
            model = new ModelXmlObject(ParserValues.text(a, "Identifier", UUID.randomUUID().toString()),
                    ParserValues.text(a, "Name", ""), type, ParserValues.text(a, "FilePath", "").replace("\\", "/"),
                    ParserValues.vector(a, "Location", Vector3f.ZERO), ParserValues.rotation(a, "Rotation"),
                    ParserValues.vector(a, "Scale", Vector3f.UNIT_XYZ), color(a, ColorRGBA.White),
                    ParserValues.text(a, "IsVisible", "Y"));
            // The exam and spawner settings are read later from these raw attributes.
            for (int i = 0; i < a.getLength(); i++) {
                model.getMaterialObject().setAttribute(a.getQName(i), a.getValue(i));
            }
            scene.getModelList().add(model);
        } else if ("Choice".equals(qName) && model != null) {
            model.getMaterialObject().getChoiceList().add(new ChoiceXmlObject(ParserValues.text(a, "IsText", "Y"),
                    ParserValues.text(a, "Context", "")));
        } else if ("Light".equals(qName)) {
            // Each default vector is a clone made by ParserValues.vector, so the light never holds
            // Vector3f.ZERO itself.
            scene.getLightList().add(new LightXmlObject(ParserValues.text(a, "Identifier", UUID.randomUUID().toString()),
                    ParserValues.text(a, "Type", "Ambient"), color(a, ColorRGBA.White),
                    ParserValues.vector(a, "Direction", new Vector3f(0, -1, 0)), ParserValues.vector(a, "Location", Vector3f.ZERO)));
        } else if ("Sound".equals(qName)) {
            // The identifier is taken before the try block so the log line can name the sound.
            String id = ParserValues.text(a, "Identifier", UUID.randomUUID().toString());
            // A RuntimeException while setting up the sound leaves out only this sound and does
            // not stop the parse.
            try {
                SoundResource sound = new SoundResource();
                sound.setName(id);
                sound.setFilePath(ParserValues.text(a, "FilePath", ""));
                // Keyed by identifier, so a repeated identifier replaces the earlier sound.
                GlobalData.soundResourceList.put(id, sound);
            } catch (RuntimeException e) {
                LogUtility.errorLog(TAG, "startElement", "sound " + id + " is left out: " + e);
            }
        } else if ("Group".equals(qName)) {
            // Members are added while this Group stays open.
            group = new GroupXmlObject(ParserValues.text(a, "Identifier", UUID.randomUUID().toString()),
                    ParserValues.text(a, "IsCombineAll", "N"));
            scene.getGroupList().add(group);
        } else if ("Variable".equals(qName)) {
            // A Float variable whose value is not a number fails the whole parse. An empty value
            // becomes 0 in VariableObject.
            String value = ParserValues.text(a, "Value", "");
            try {
                GlobalData.variableList.add(new VariableObject(ParserValues.text(a, "Identifier", UUID.randomUUID().toString()),
                        ParserValues.text(a, "Type", "String"), value));
            } catch (NumberFormatException e) {
                throw new SAXException("Variable Value=\"" + value + "\" is not a number");
            }
        } else if ("Member".equals(qName) && group != null) {
            // A Member without an Identifier is skipped.
            String id = a.getValue("Identifier");
            if (id != null) {
                group.getMemberList().add(id);
            }
        }
    }

    /**
     * An item of an action: its target, a point, a rotation, a scale, a number, a true/false, a
     * text, a direction or a state (whose own points, rotation, scale and numbers follow inside it).
     */
    private void readActionItem(String qName, Attributes a) throws SAXException {
        // A target defaults to "normalObject" with an empty ID.
        if ("Object".equals(qName)) {
            action.addObject(new ObjectObject(ParserValues.text(a, "Type", "normalObject"), ParserValues.text(a, "ID", "")));
        } else if ("Location".equals(qName)) {
            LocationObject location = new LocationObject(ParserValues.vector(a, "Value", Vector3f.ZERO));
            // Inside a State the point belongs to that state; otherwise it belongs to the action.
            if (state != null) {
                state.getLocationList().add(location);
            } else {
                action.addLocation(location);
            }
        } else if ("Rotate".equals(qName)) {
            // The angles are degrees turned into a quaternion; a missing Value gives the identity
            // rotation.
            RotateObject rotate = new RotateObject(ParserValues.text(a, "Type", "absoluteRotate"), ParserValues.rotation(a, "Value"));
            if (state != null) {
                state.setRotate(rotate);
            } else {
                action.setRotate(rotate);
            }
        } else if ("Scale".equals(qName)) {
            ScaleObject scale = new ScaleObject(ParserValues.vector(a, "Value", Vector3f.UNIT_XYZ));
            if (state != null) {
                state.setScale(scale);
            } else {
                action.setScale(scale);
            }
        } else if ("Number".equals(qName)) {
            NumberObject number = new NumberObject();
            // A missing Value counts as 0. "2.5" gives 2.5f, and text that is not a number fails
            // the parse.
            String value = ParserValues.text(a, "Value", "0");
            try {
                number.setNumberValue(Float.parseFloat(value.trim()));
            } catch (NumberFormatException e) {
                throw new SAXException("Number Value=\"" + value + "\" is not a number");
            }
            if (state != null) {
                state.addNumber(number);
            } else {
                action.addNumber(number);
            }
        } else if ("Boolean".equals(qName)) {
            // Only the exact text "true" gives true; "True" or a missing Value gives false.
            action.addBoolean(new BooleanObject("true".equals(ParserValues.text(a, "Value", "false"))));
        } else if ("String".equals(qName)) {
            // String and Vector items always go to the action, even inside a State.
            action.addString(new StringObject(ParserValues.text(a, "Value", "")));
        } else if ("Vector".equals(qName)) {
            action.addVector(new VectorObject(ParserValues.vector(a, "Value", Vector3f.ZERO)));
        } else if ("State".equals(qName)) {
            // Opens a state that collects the items that follow until its end tag.
            state = new StateObject(ParserValues.text(a, "Color", ""));
            action.addState(state);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Clearing state and action sends the next items back to the action and then to the scene.
        if ("State".equals(qName)) {
            state = null;
        } else if ("Action".equals(qName)) {
            action = null;
        } else if ("Event".equals(qName)) {
            // Restores the outer event, or null at top level, so later Triggers and Actions attach
            // to the right event.
            event = outerEventList.isEmpty() ? null : outerEventList.remove(outerEventList.size() - 1);
        } else if ("Group".equals(qName)) {
            group = null;
        } else if ("Object".equals(qName)) {
            model = null;
        } else if ("Scene".equals(qName) && scene != null && !sceneDone) {
            sceneDone = true;
            GlobalData.currentScenes = new ScenesNode(scene);
            scene = null;
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Fails when the file has no Scene, or none with the requested identifier.
        if (GlobalData.currentScenes == null) {
            throw new SAXException("no Scene");
        }
    }

    /**
     * A missing or empty Color gives a clone of the default, so that the caller can change it
     * without altering the shared constant. A null from Utility.stringToColor fails the parse.
     */
    private static ColorRGBA color(Attributes a, ColorRGBA defaultValue) throws SAXException {
        String value = a.getValue("Color");
        if (value == null || value.length() == 0) {
            return defaultValue.clone();
        }
        ColorRGBA color = Utility.stringToColor(value);
        if (color == null) {
            throw new SAXException("Color=\"" + value + "\" is not r,g,b,a");
        }
        return color;
    }
}
