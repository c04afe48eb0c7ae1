/*
 * Attaches a target group under the local player's head node so that it follows the headset. The
 * location, rotation and scale are computed from the action's attributes relative to the
 * triggering model. The group's state is reset and its physics removed. Its rotation and scale are
 * then cancelled against the world transform of one chosen child before the action's offset, scale
 * and rotation are applied.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.RotateAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ScaleAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;

public class ActionFollowHelmet
{
	public static void act(ActionObject actionObject, ModelNode modelNode)
	{
		//找出本行為的屬性目標為何
		LocationObject locationObject = actionObject.getLocationList() == null
			? null : actionObject.getLocationList().get(0);
		ScaleObject scaleObject = actionObject.getScale();
		RotateObject rotateObject = actionObject.getRotate();
		// All three attributes are required; if any one is missing, the group is left untouched.
		if(locationObject == null || scaleObject == null || rotateObject == null)
		{
			return;
		}

		//以迴圈搜尋目標群組
		for(GroupNode model : GlobalData.groupObjectList.keySet())
		{
			if(model.getIdentifier().equals(actionObject.getTargetGroupID()))
			{
				Vector3f location = LocationAttr.getLocation(locationObject, modelNode);
				Quaternion rotation = RotateAttr.getRotation(rotateObject, modelNode);
				Vector3f scale = ScaleAttr.getScale(scaleObject, model, modelNode);

				ModelUtility.resetState(model);
				ModelUtility.removeModelPhysics(model);
				// A group that combines all children and is already combined stops here, with its
				// state reset and physics removed, and is not attached to the head.
				if(model.getIsCombineAll() && model.getIsCombined())
				{
                    return;
                }

				List<ModelNode> modelList = GlobalData.groupObjectList.get(model);
				//取出子物件中ID在最前面的子物件
				ModelNode headModel = null;
				// The child with the smallest uuidToInt value is chosen; the first child starts the
				// search.
				int mainCount = -1;
				for(ModelNode subModel : modelList)
				{
					int thisCount = Utility.uuidToInt(subModel.getIdentifier());
					if(mainCount == -1)
					{
						headModel = subModel;
						mainCount = thisCount;
					}
					else if(mainCount > thisCount)
					{
						headModel = subModel;
						mainCount = thisCount;
					}
				}

				if(headModel != null)
				{
					//將此模型旋轉角度與大小比例轉換還原為初始值
					Quaternion newRotate = headModel.getModel().getWorldRotation()
						.inverse().mult(new Quaternion(0, 0, 0, 1));
					Vector3f newScale = Vector3f.UNIT_XYZ.divide(headModel.getModel()
						.getWorldScale());
					model.setRotation(model.getRotation().mult(newRotate));
					model.setScale(model.getScale().mult(newScale));

					//位移縮小
					model.setLocation(location.mult(0.9f));
					//放大量
					model.addScale(scale);

					//加入旋轉量
					model.setRotation(model.getRotation().mult(rotation));

					//將模型依附在頭盔模型底下
					GlobalData.selfPlayer.getPlayerNode().getHeadNode().getModel()
						.attachChild(model);
				}
				// Only the first group with a matching identifier is handled.
				break;
			}
		}
	}
}
