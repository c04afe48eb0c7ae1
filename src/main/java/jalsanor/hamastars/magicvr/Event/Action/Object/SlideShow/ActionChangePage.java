package jalsanor.hamastars.magicvr.Event.Action.Object.SlideShow;

import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.SlideShow.ChangePage: a slide show is an object whose model's parts are its
 * pages, one shown at a time. The action's Value "Next" or "Previous" turns one page (not past
 * the first or last), a number shows that page (from 1); the other parts are hidden. The target
 * is a scene object (the first Object item).
 */
public class ActionChangePage {
    public static void act(ActionObject action) {
        if (action.getObjectList() == null) {
            return;
        }
        Node node = ObjectAttr.getObject(action.getObjectList().get(0), null);
        if (!(node instanceof ModelNode)) {
            return;
        }
        List<Spatial> pages = ((ModelNode) node).getModel().getChildren();
        if (pages.isEmpty()) {
            return;
        }
        // The page shown now is the first part that is not hidden.
        int current = 0;
        while (current < pages.size() - 1 && pages.get(current).getCullHint() == Spatial.CullHint.Always) {
            current++;
        }
        int page;
        if (action.getValue().equalsIgnoreCase("Next")) {
            page = Math.min(current + 1, pages.size() - 1);
        } else if (action.getValue().equalsIgnoreCase("Previous")) {
            page = Math.max(current - 1, 0);
        } else {
            try {
                page = Integer.parseInt(action.getValue().trim()) - 1;
            } catch (NumberFormatException e) {
                return;
            }
            if (page < 0 || page >= pages.size()) {
                return;
            }
        }
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setCullHint(i == page ? Spatial.CullHint.Inherit : Spatial.CullHint.Always);
        }
    }
}
