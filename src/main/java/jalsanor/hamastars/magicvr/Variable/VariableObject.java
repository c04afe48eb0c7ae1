package jalsanor.hamastars.magicvr.Variable;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * A variable of the scene (a {@code <Variable Identifier Type Value/>} element): its identifier,
 * its type and its value. A "Boolean" holds "T" or "F", a "Float" the number's text ("3.0"), a
 * "String" its text; an "Object" or "Node" holds a node instead of a value.
 */
public class VariableObject {
    private final String variableID;
    private final String type;
    private String value;
    private Node node = null;

    /**
     * The value is read as the scene writes it: "true" makes a Boolean "T" (anything else "F"), and
     * a Float takes the number (0 when empty; other text throws NumberFormatException).
     */
    public VariableObject(String variableID, String type, String value) {
        this.variableID = variableID;
        this.type = type;
        if (type.equals("Boolean")) {
            this.value = value.equals("true") ? "T" : "F";
        } else if (type.equals("Float")) {
            this.value = Float.toString(value.length() == 0 ? 0 : Float.parseFloat(value.trim()));
        } else {
            this.value = value;
        }
    }

    /** The scene's variable with this identifier, or null when there is none. */
    public static VariableObject find(String variableID) {
        for (VariableObject variable : GlobalData.variableList) {
            if (variable.getVariableID().equals(variableID)) {
                return variable;
            }
        }
        return null;
    }

    public String getVariableID() {
        return variableID;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Node getNode() {
        return node;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    /**
     * Compares the variable with a text by an operator: "Equal" (also when empty), "NotEqual",
     * "Greater", "GreaterEqual", "Less" or "LessEqual". A Float compares numbers (text that is not
     * a number throws NumberFormatException), a Boolean its "T"/"F" with "true"/"false", a String
     * the texts; an Object or Node is equal when its node is the scene object with that identifier.
     */
    public boolean compare(String operator, String text) {
        int result;
        if (type.equals("Float")) {
            result = Float.compare(Float.parseFloat(value), Float.parseFloat(text.trim()));
        } else if (type.equals("Boolean")) {
            result = value.equals(text.equals("true") ? "T" : "F") ? 0 : 1;
        } else if (type.equals("Object") || type.equals("Node")) {
            result = 1;
            for (ModelNode object : GlobalData.objectList) {
                if (object == node && object.getIdentifier().equals(text)) {
                    result = 0;
                }
            }
        } else {
            result = value.compareTo(text);
        }
        switch (operator) {
            case "NotEqual":
                return result != 0;
            case "Greater":
                return result > 0;
            case "GreaterEqual":
                return result >= 0;
            case "Less":
                return result < 0;
            case "LessEqual":
                return result <= 0;
            default:
                return result == 0;
        }
    }
}
