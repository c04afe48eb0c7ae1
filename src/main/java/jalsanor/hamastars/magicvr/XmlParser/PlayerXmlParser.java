package jalsanor.hamastars.magicvr.XmlParser;

import com.jme3.math.Vector3f;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * The player file: {@code <Players>} with one {@code <Player Identifier Name Location Rotation/>}
 * per player (Identifier defaults to Player1, Player2, ...; Location to the origin, Rotation to
 * 0,0,0 degrees). A new parser starts GlobalData.playerList afresh.
 */
public class PlayerXmlParser extends DefaultHandler {
    private boolean rootSeen = false;

    public PlayerXmlParser() {
        GlobalData.playerList = new ArrayList<PlayerObject>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
        if (!rootSeen) {
            rootSeen = true;
            if (!"Players".equals(qName)) {
                throw new SAXException("the root is " + qName + ", not Players");
            }
            return;
        }
        if ("Player".equals(qName)) {
            PlayerObject player = new PlayerObject(ParserValues.text(a, "Identifier", "Player" + (GlobalData.playerList.size() + 1)),
                    ParserValues.text(a, "Name", ""));
            player.setLocation(ParserValues.vector(a, "Location", Vector3f.ZERO));
            player.getPlayerNode().setLocalRotation(ParserValues.rotation(a, "Rotation"));
            GlobalData.playerList.add(player);
        }
    }
}
