/*
 * Applies a color change to the group whose identifier matches the action's target group. The
 * color string is split on commas into RGBA floats, and the first number in the list, if there is
 * one, gives a duration. changeColor walks nested groups through the shared group-to-children map
 * down to leaf models. With a zero duration it sets the color at once after removing existing
 * ModelChangeColor updaters. Otherwise each leaf model gets one ModelChangeColor updater, reused
 * if present or created if not.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.ColorRGBA;

import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelChangeColor;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionChangeColor
{
	public static void act(ActionObject actionObject)
	{
        ColorRGBA colorRGBA = null;
        // A string with no comma, or with fewer than four parts, leaves the color null and the
        // action does nothing; for example "1,0,0,1" gives red with alpha 1. Parts after the
        // fourth are ignored, and a part that is not numeric makes parseFloat throw out of act.
        if (actionObject.getColor().contains(","))
        {
            String[] colorStr = actionObject.getColor().split(",");
			if (colorStr.length >= 4)
			{
				colorRGBA = new ColorRGBA
                    (
						Float.parseFloat(colorStr[0]), Float.parseFloat(colorStr[1]),
						Float.parseFloat(colorStr[2]), Float.parseFloat(colorStr[3])
                    );
			}
		}

		float time = 0;
		if(actionObject.getNumberList() != null)
        {
			// Only the first number is used, as the duration; with no number list the change is
			// immediate.
			time = actionObject.getNumberList().get(0).getNumberValue();
		}

		//表示Color具有值，為有效參數
		if(colorRGBA != null)
		{
			//以迴圈搜尋目標物件進行改變顏色動作
			for(GroupNode model : GlobalData.groupObjectList.keySet())
			{
				if(model.getIdentifier().equals(actionObject.getTargetGroupID()))
				{
					// Only the first group with a matching identifier is changed.
					changeColor(model, time, colorRGBA);
                    break;
                }
			}
		}
	}

	private static void changeColor(ModelNode modelNode, float time, ColorRGBA colorRGBA)
	{
		if(modelNode instanceof GroupNode)
		{
			GroupNode groupNode = (GroupNode)modelNode;
			// Child groups recurse again, so every leaf under nested groups receives the same
			// color and duration.
			for(ModelNode subModelNode : GlobalData.groupObjectList.get(groupNode))
			{
				changeColor(subModelNode, time, colorRGBA);
			}
		}
		else
		{
			if(time == 0)
			{
				//移除現有的顏色變動件狀行為
				if(modelNode.getRepeatedlyUpdateList() != null)
				{
					for(RepeatedlyUpdateBasedObject repeatedlyUpdateBased : modelNode.getRepeatedlyUpdateList())
					{
						if(repeatedlyUpdateBased instanceof ModelChangeColor)
						{
							modelNode.removeRepeatedlyUpdateObject(repeatedlyUpdateBased);
						}
					}
				}

				//直接修改模型材質顏色(無時間非漸變)
				modelNode.setObjectColor(colorRGBA);
			}
			else
			{
				//檢查現在是否已具有顏色變動件狀行為
				ModelChangeColor modelChangeColor = null;
				// The active updater list is searched first and then the list of newly added
				// updaters, so a color updater already queued in either list is restarted instead
				// of a second one being added.
				if(modelNode.getRepeatedlyUpdateList() != null)
				{
					for(int i = 0; i < modelNode.getRepeatedlyUpdateList().size(); ++i)
					{
						if(modelNode.getRepeatedlyUpdateList().get(i) instanceof ModelChangeColor)
						{
							modelChangeColor = (ModelChangeColor)modelNode.getRepeatedlyUpdateList().get(i);
							break;
						}
					}
				}

				//在新增的物件更新陣列比對可能是否有先找到
				if(modelChangeColor == null && modelNode.getNewRepeatedlyUpdateList() != null)
				{
					for(int i = 0; i < modelNode.getNewRepeatedlyUpdateList().size(); ++i)
					{
						if(modelNode.getNewRepeatedlyUpdateList().get(i) instanceof ModelChangeColor)
						{
							modelChangeColor = (ModelChangeColor)modelNode.getNewRepeatedlyUpdateList().get(i);
							break;
						}
					}
				}

				if(modelChangeColor == null)
				{
					//新增顏色變動件狀行為
					ModelChangeColor changeColorRepeatedlyObj = new ModelChangeColor();
					changeColorRepeatedlyObj.setDuration(time);
					changeColorRepeatedlyObj.setModelNode(modelNode);
					changeColorRepeatedlyObj.setColor(colorRGBA);
					modelNode.addRepeatedlyUpdateObject(changeColorRepeatedlyObj);
				}
				else
				{
					changeColor(modelNode, time, colorRGBA, modelChangeColor);
				}
			}
		}
	}

	/**
	 * Restarts an existing updater with the new target. reset clears its progress, the start time
	 * is taken from the previous elapsed time, and the model is added back to the list of objects
	 * that need updates.
	 */
	private static void changeColor(ModelNode modelNode, float time, ColorRGBA colorRGBA,
									ModelChangeColor modelChangeColor)
	{
		//若現在具有顏色變動件狀行為，reset其狀態並更新參數
		modelChangeColor.reset();
		modelChangeColor.setDuration(time);
		modelChangeColor.setModelNode(modelNode);
		modelChangeColor.setColor(colorRGBA);
		modelChangeColor.setStartTime(GlobalData.previousElapsedTime);
		Utility.addModelIntoRequireUpdateObjectList(modelNode);
	}
}
