package jalsanor.hamastars.magicvr.Event.Action.Variable;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Records the player's voice from the microphone for the seconds of the action's first number
 * into a file in the temp audio folder; then the variable named by TargetVariable holds the file's
 * path, and the events waiting for the variable are checked.
 */
public class ActionRecordVoiceConversation {
    private static final String TAG = ActionRecordVoiceConversation.class.getSimpleName();

    public static void act(ActionObject actionObject) {
        final VariableObject variable = VariableObject.find(actionObject.getTargetVariable());
        if (variable == null || actionObject.getNumberList() == null) {
            LogUtility.errorLog(TAG, "act", "no variable " + actionObject.getTargetVariable() + " or no seconds");
            return;
        }
        final long time = (long) (actionObject.getNumberList().get(0).getNumberValue() * 1000);
        final String filePath = ConstantValue.TEMP_AUDIO_FOLDER_PATH + File.separator + UUID.randomUUID().toString() + ".3gp";
        final MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            LogUtility.errorLog(TAG, "act", "the recording did not start: " + e);
            recorder.release();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                    // an interrupt only ends the recording early
                }
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    LogUtility.errorLog(TAG, "act", "the recording did not stop: " + e);
                    return;
                } finally {
                    recorder.release();
                }
                Runnable recorded = new Runnable() {
                    @Override
                    public void run() {
                        variable.setValue(filePath);
                        TriggerEventBased.checkTriggerWithString("Event.Trigger.Variable.Equal", variable.getVariableID());
                    }
                };
                // the variable changes on the scene's update thread, as the actions run there
                if (GlobalData.jmonkeyApp != null) {
                    GlobalData.jmonkeyApp.enqueue(recorded);
                } else {
                    recorded.run();
                }
            }
        }.start();
    }
}
