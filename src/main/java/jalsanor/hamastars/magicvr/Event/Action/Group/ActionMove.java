/*
 * Moves the group whose identifier matches the action's target to a location computed from the
 * action's first location attribute. The move is immediate, or spread over a duration taken from
 * the first number. Groups that are not combined are walked recursively through the shared group
 * map, so each leaf moves toward the same world point. A combined group is moved as one node. A
 * timed move restarts or creates one WalkWithVector updater per node, with a direction and a speed
 * chosen so the distance is covered in the given time.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;

public class ActionMove
{
	public static void act(ActionObject actionObject, ModelNode modelNode)
	{
		//找出本行為的屬性目標為何
		LocationObject targetLocation = actionObject.getLocationList().get(0);
		if(targetLocation == null)
		{
			return;
		}

		//計算出本位移行為之目標座標
		Vector3f location = LocationAttr.getLocation(targetLocation, modelNode);

		//取出持續時間
		float time = 0;
		// Without a number list the duration stays 0, which selects the immediate move.
		if(actionObject.getNumberList() != null)
        {
			time = actionObject.getNumberList().get(0).getNumberValue();
		}

		if(location != null)
		{
			//以迴圈搜尋目標物件進行位移動作
			for(GroupNode model : GlobalData.groupObjectList.keySet())
			{
				if(model.getIdentifier().equals(actionObject.getTargetGroupID()))
				{
					move(model, time, location, actionObject);
					break;
				}
			}
		}
	}

	private static void move(ModelNode childGroupModel, float time, Vector3f location,
							 ActionObject actionObject)
	{
		// isModelNode marks nodes that are moved directly: plain models and groups that combine
		// all children. Other groups only pass the move on to their children.
		boolean isModelNode = true;
		if(childGroupModel instanceof GroupNode)
		{
			GroupNode groupNode = (GroupNode)childGroupModel;
			//若此物件為群組合併後物件，不需遞迴呼叫對子資料移動，只需直接動作(由外層執行)
			if(groupNode.getIsCombineAll())
			{
                isModelNode = true;
            }
			else
            {
				//若非合併後物件，需遞迴呼叫
				isModelNode = false;
				for(ModelNode subModelNode : GlobalData.groupObjectList.get(groupNode))
				{
					move(subModelNode, time, location, actionObject);
				}
			}
		}

		if(isModelNode)
		{
			if(time == 0)
			{
				//若有設定固定軸，依固定軸調整目標點
				if(actionObject != null && !actionObject.getLockedAxis().equals(""))
                {
					// An empty locked-axis string means no axis is locked, and the target is used
					// unchanged.
					location = Utility.lockedAxisResult(location, actionObject.getLockedAxis(),
						childGroupModel);
				}
                ModelUtility.removeFromHandset(childGroupModel);
                ModelUtility.stopMovingBehavior(childGroupModel);

                //獲取實際移動量 = 目標點減去物件目前世界座標
                //以本地座標加上移動量作為最終位置
				Vector3f movingOffset = location.add(childGroupModel.getWorldTranslation()
					.mult(-1));
				location = childGroupModel.getLocalTranslation().add(movingOffset);
				childGroupModel.setLocation(location);
			}
			else
			{
				//若有設定固定軸，依固定軸調整目標點
				if(actionObject != null && !actionObject.getLockedAxis().equals(""))
                {
					location = Utility.lockedAxisResult(location, actionObject.getLockedAxis(),
							childGroupModel);
				}

				//有時間會漸變為結果位置，速度 = 距離/時間，所以需計算與目標點距離後計算出速度量
				float speed = (float)MathUtility.getDistance(childGroupModel.getWorldTranslation(), location)
					/ time;
				//獲取移動方向(將目標點與物件位置之差歸一化)
				Vector3f movingVector = new Vector3f(location.add(childGroupModel.getWorldTranslation()
					.mult(-1))).normalize();
				ModelUtility.stopMovingBehavior(childGroupModel, WalkWithVector.class.getName());

				WalkWithVector walkWithVector = null;
				// The active updater list is searched first and then the newly added list, so a
				// WalkWithVector already queued in either is restarted instead of a second one
				// being added.
				if(childGroupModel.getRepeatedlyUpdateList() != null)
				{
					for(int i = 0; i < childGroupModel.getRepeatedlyUpdateList().size(); ++i)
					{
						if(childGroupModel.getRepeatedlyUpdateList().get(i) instanceof WalkWithVector)
						{
							walkWithVector = (WalkWithVector)childGroupModel.getRepeatedlyUpdateList().get(i);
							break;
						}
					}
				}

				//在新增的物件更新陣列比對可能是否有先找到
				if(walkWithVector == null && childGroupModel.getNewRepeatedlyUpdateList() != null)
				{
					for(int i = 0; i < childGroupModel.getNewRepeatedlyUpdateList().size(); ++i)
					{
						if(childGroupModel.getNewRepeatedlyUpdateList().get(i) instanceof WalkWithVector)
						{
							walkWithVector = (WalkWithVector)childGroupModel.getNewRepeatedlyUpdateList().get(i);
							break;
						}
					}
				}

				if(walkWithVector == null)
				{
					//將行為加入
					WalkWithVector walkRepeatedlyObj = new WalkWithVector();
					walkRepeatedlyObj.setDuration(time);
					walkRepeatedlyObj.setModelNode(childGroupModel);
					walkRepeatedlyObj.setMovingDirection(movingVector);
					walkRepeatedlyObj.setSpeed(speed);
					childGroupModel.addRepeatedlyUpdateObject(walkRepeatedlyObj);
				}
				else
				{
					// Restarting: reset clears progress, the start time comes from the previous
					// elapsed time, and the node is added back to the list of objects that need
					// updates.
					walkWithVector.reset();
					//將現在的行為加入參數修改
					walkWithVector.setDuration(time);
					walkWithVector.setModelNode(childGroupModel);
					walkWithVector.setMovingDirection(movingVector);
					walkWithVector.setSpeed(speed);
					walkWithVector.setStartTime(GlobalData.previousElapsedTime);
					Utility.addModelIntoRequireUpdateObjectList(childGroupModel);
				}
			}
		}
	}
}
