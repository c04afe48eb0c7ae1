/*
 * Prepares a playable copy of the VRSample assets for tests. It grants the app every permission it
 * requests, makes every media source report a 200 ms length, copies the project's files into the
 * given folder, strips Scenes.dat of the events not named, and points GlobalData.projectPath at
 * the folder.
 */
package jalsanor.hamastars.magicvr;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * The sample VR project copied into a folder as the project to play (GlobalData.projectPath),
 * with the permissions granted and sounds of 200 ms; its scene keeps only the events named, so
 * a test sees only the events it is about.
 */
final class SampleProject {
    static File copy(File project, String... events) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Each media source reports a duration of 200 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        for (String name : new String[]{"Index.dat", "Scenes.dat", "Player.dat", "Sounds/beep.wav", "Models/Pyramid.obj",
                "Images/Pyramid.png", "Images/Correct.png", "Images/Error.png"}) {
            File file = new File(project, name);
            // Creates subfolders such as Sounds and Models before copying into them.
            file.getParentFile().mkdirs();
            try (InputStream in = app.getAssets().open("VRSample/" + name)) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        File scenes = new File(project, "Scenes.dat");
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(scenes);
        NodeList eventList = document.getElementsByTagName("Event");
        // getElementsByTagName gives a live list, so walking it backwards keeps each removal from
        // shifting the entries still to visit.
        for (int i = eventList.getLength() - 1; i >= 0; i--) {
            Element event = (Element) eventList.item(i);
            // Only events directly under a Scene can be removed; one whose Identifier is among the
            // names given stays, and with no names every such event goes.
            if (event.getParentNode().getNodeName().equals("Scene") && !Arrays.asList(events).contains(event.getAttribute("Identifier"))) {
                event.getParentNode().removeChild(event);
            }
        }
        // Writes the edited document back over Scenes.dat.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(scenes));
        GlobalData.projectPath = project.getPath();
        return project;
    }
}
