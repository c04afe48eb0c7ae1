/*
 * Mirrors handwritten notes between two synced screens. The sender announces a session, then turns
 * each drawing, sticky drawing or erase into a small UserCreateObject XML string and sends it
 * through MessagePackageController. The receiver writes such a string to a file, parses it back
 * into a key map, rescales it to its own container height and hands it to DualSyncAction. The send
 * methods do nothing until sendOpenDualSync has run on a sender and set
 * GlobalSetting.isDualSyncEnabled. Coordinates travel in a fixed reference size chosen by play
 * mode, so each side only converts between its own size and that reference.
 */
package jalsanor.hamastars.ebook.DualSync;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.SingleUserCreateObjectXmlParser;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class DualSyncController {

	private String TAG = "DualSyncController";
	/**
	 * Android context handed to every message send, to the XML handler and to DualSyncAction; it
	 * is the only per-instance state, while everything else lives in GlobalSetting and
	 * Main.controller.
	 */
	private Context context = null;

	public DualSyncController(Context context) {
		this.context = context;
	}

	// 開啟同步畫記（僅傳送端）
	public void sendOpenDualSync() {

		// Only a device in the sender role opens a session; in any other role the call does
		// nothing and the flag stays unchanged.
		if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender) {

			// The start message goes out in its own package before the board package, so the peer
			// learns of the session before it is told which board to show.
			MessagePackage startPackage = new MessagePackage();
			startPackage
					.addMessageDataTypeNoteSyncMessage(
							GlobalSetting.ScreenSyncMessage.noteSyncMessageStartSyncNote,
							"");
			MessagePackageController
					.sendMessageToServer(this.context, startPackage);

			MessagePackage boardPackage = new MessagePackage();
			boardPackage
					.addMessageDataTypeNoteSyncMessage(
							GlobalSetting.ScreenSyncMessage.noteSyncMessageShowDrawingBoard,
							"");
			// The board id is the last path segment of the target directory, the current slice and
			// a trailing 0: a directory ending in /books/abc on slice 3 gives abc;3;0. The same
			// string is built again for every drawing package.
			boardPackage
					.addMessageDataType(
							GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingBoard,
							Config.getTargetDirectoryPath().substring(
									Config.getTargetDirectoryPath()
											.lastIndexOf(File.separator) + 1)
									+ ";"
									+ Main.controller.CurrentSlice + ";0");
			MessagePackageController
					.sendMessageToServer(this.context, boardPackage);

			// Set only after both packages are sent; the two send methods check this flag and stay
			// silent until it is true.
			GlobalSetting.isDualSyncEnabled = true;
		}
	}

	// 轉義 XML 屬性值中的特殊字元
	private static String escapeXmlAttribute(String value) {
		// The ampersand must be replaced first, otherwise the "&lt;" produced later would become
		// "&amp;lt;". For example, a<b becomes a&lt;b.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	// 送出單頁畫記
	public void sendCurrentActionWithDictionary(GlobalSetting.SyncAction action,
			HashMap<String, Object> objectDictionary) {

		// The whole body, including the send, is skipped while dual sync is off.
		if (GlobalSetting.isDualSyncEnabled == true) {

			String xmlContentString = "";

			try {
				StringBuffer tempSB = new StringBuffer();
				tempSB.append("<?xml version=\"1.0\"?>");
				tempSB.append("<UserCreateObject ");

				// A null map still yields a well-formed but empty root element with no SyncAction
				// attribute, so it carries no action.
				if (objectDictionary != null) {
					tempSB.append("SyncAction" + "=\""
							+ action.toString() + "\" ");
					
					float xZoomFactor = 0f;
					float yZoomFactor = 0f;
					
					// The map is walked three times because HashMap order is undefined: this first
					// pass must finish computing both zoom factors before the later passes divide
					// any coordinate by them.
					Set set = objectDictionary.keySet(); // 取出所有 key
					Iterator it = set.iterator();
					
					// 判斷解析度
					while(it.hasNext()) {
						String key = (String) it.next();
						Object value = objectDictionary.get(key);
						
						if (key.equalsIgnoreCase("InitialTargetSize.Width")) {
							
							if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage ||
									Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
								// The zoom factor is the local target size over the reference size
								// for the mode; a double-page width of 1050 gives 1050 / 525 = 2.
								// If a size key is absent, its factor stays 0.
								xZoomFactor = Float.parseFloat(value.toString()) / 525;
							} else {
								xZoomFactor = Float.parseFloat(value.toString()) / 1024;
							}
							
						} else if (key.equalsIgnoreCase("InitialTargetSize.Height")) {

							if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage ||
									Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
								yZoomFactor = Float.parseFloat(value.toString()) / 740;
							} else {
								yZoomFactor = Float.parseFloat(value.toString()) / 768;
							}
						}
					}
					
					// 開始將 drawing 結構對校後放入 xml
					set = objectDictionary.keySet(); // 取出所有 key
					it = set.iterator();
					
					while(it.hasNext()){
						// This second pass writes every scalar entry as an attribute on the root
						// element. Points and the sticky path list become child elements in the
						// third pass, and State and Save are not sent at all.
						String key = (String) it.next();
						
						// 過濾幾個不需要場
						if (key.equals("Points") || key.equals("StickyDraw.IntegerPathList") || key.equals("State") || key.equals("Save"))
							continue;
						
						Object value = objectDictionary.get(key);
						
						// 改變 InitialTargetSize 和 BoundaryPoint
						if (key.equalsIgnoreCase("InitialTargetSize.Width")) {

							if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage ||
									Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
								// The target size is replaced by the reference size itself,
								// matching the divided coordinates below, so the receiver always
								// sees sizes in the reference frame of the sender's mode.
								value = 525;
							} else {
								value = 1024;
							}
						} else if (key.equalsIgnoreCase("InitialTargetSize.Height")) {
							if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage ||
									Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
								value = 740;
							} else {
								value = 768;
							}
						} else if (key.equalsIgnoreCase("BoundaryPoint.Bounds.Location.X") || key.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Width")){
							// Bounds are divided by the zoom factor and truncated to int; with a
							// factor of 2, an X of 301 becomes 150.
							value = (int)(Float.parseFloat(value.toString()) / xZoomFactor);
						} else if (key.equalsIgnoreCase("BoundaryPoint.Bounds.Location.Y") || key.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Height")) {
							value = (int)(Float.parseFloat(value.toString()) / yZoomFactor);
						}
						
						// Values pass through escapeXmlAttribute so that quotes or angle brackets
						// in them cannot break the attribute syntax.
						tempSB.append(key + "=" + "\"" + escapeXmlAttribute(value.toString()) + "\" ");
					}
					
					// Closing the start tag here means every attribute must already be written,
					// which is why the child elements come in a separate pass.
					tempSB.append(">");

					// 開始將 point array 放入 xml
					set = objectDictionary.keySet(); // 取出所有 key
					it = set.iterator();	
					
					while(it.hasNext()){
						String key = (String) it.next();
						Object value = objectDictionary.get(key);
						
						// 放入 Points
						if (key.equals("Points")) {
							// Points is a flat int array of x,y pairs, and the length / 2 loop
							// drops an odd trailing value. With both factors at 2, the pair
							// 300,200 becomes Point X=150.0 Y=100.0, written as floats, unlike the
							// truncated bounds.
							int[] tempArray = (int[]) value;
							tempSB.append("<Points>");
							
							for (int i = 0; i < tempArray.length / 2; i++) {
								float x = tempArray[i * 2] / xZoomFactor;
								float y = tempArray[i * 2 + 1] / yZoomFactor;
								tempSB.append("<Point X=\"" + String.valueOf(x) + "\"");
								tempSB.append(" Y=\"" + String.valueOf(y) + "\"" + " />");
							}
							
							tempSB.append("</Points>");
						} 
						
						// 針對 sticky draw 另外增加 points，因為為一個 array list 無法以固定常數表示
						if (key.equals("StickyDraw.IntegerPathList")) {
							
							// Each list entry is one stroke, again a flat x,y array, written as
							// its own IntegerPath element and scaled the same way as Points.
							@SuppressWarnings("unchecked")
							List<int[]> pathList = (List<int[]>) value;

							tempSB.append("<StickyDraw.IntegerPathList>");
							
							// 開始放入 point array
							for (int j = 0; j < pathList.size(); j++) {
								
								tempSB.append("<IntegerPath>");
								int[] pointArray = pathList.get(j);
								for (int i = 0; i < pointArray.length/ 2; i++) {
									
									float x = pointArray[i * 2] / xZoomFactor;
									float y = pointArray[i * 2 + 1]/ yZoomFactor;
									
									tempSB.append("<Point X=\"" + String.valueOf(x) + "\"");
									tempSB.append(" Y=\"" + String.valueOf(y) + "\"" + " />");
								}
								
								tempSB.append("</IntegerPath>");
							}
							
							tempSB.append("</StickyDraw.IntegerPathList>");
						}
					}

				} else {
					tempSB.append(">");
				}
				
				tempSB.append("</UserCreateObject>");

				// If anything above throws, the error is only logged and xmlContentString stays
				// empty, yet the package below is still sent.
				xmlContentString = tempSB.toString();
			} catch (Exception e) {
				DebugMessage.errorLog(TAG, "sendCurrentAction",
						"Exception: " + e.toString());
			}

			// The package carries four parts: the draw message, the board id, the XML payload and
			// a fixed identifier string.
			MessagePackage tempPackage = new MessagePackage();
			tempPackage
					.addMessageDataTypeNoteSyncMessage(
							GlobalSetting.ScreenSyncMessage.noteSyncMessageDraw,
							"");
			tempPackage
					.addMessageDataType(
							GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingBoard,
							Config.getTargetDirectoryPath().substring(
									Config.getTargetDirectoryPath()
											.lastIndexOf(File.separator) + 1)
									+ ";"
									+ Main.controller.CurrentSlice + ";0");
			tempPackage
					.addMessageDataType(
							GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingData,
							xmlContentString);
			tempPackage
					.addMessageDataType(
							GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingDataIdentifier,
							"123");

			MessagePackageController
					.sendMessageToServer(this.context, tempPackage);
		}
	}

	// 送出單頁畫記
	public void sendCurrentActionWithString(GlobalSetting.SyncAction action,
			String jsonString) {

		// Uses the same envelope as sendCurrentActionWithDictionary but does no scaling: the whole
		// string goes out escaped in one SyncContent attribute, which is what the erase branch of
		// addSingleActionByString reads back.
		if (GlobalSetting.isDualSyncEnabled == true) {

			String xmlContentString = "";

			try {
				StringBuffer tempSB = new StringBuffer();
				tempSB.append("<?xml version=\"1.0\"?>");
				tempSB.append("<UserCreateObject ");

				if (jsonString != null) {
					tempSB.append("SyncAction" + "=\""
							+ action.toString() + "\" ");
					
					tempSB.append("SyncContent" + "=\""
							+ escapeXmlAttribute(jsonString) + "\" ");
					
					tempSB.append(">");
				} else {
					tempSB.append(">");
				}
				
				tempSB.append("</UserCreateObject>");

				xmlContentString = tempSB.toString();
			} catch (Exception e) {
				DebugMessage.errorLog(TAG, "sendCurrentActionWithString",
						"Exception: " + e.toString());
			}

			MessagePackage tempPackage = new MessagePackage();
			tempPackage
					.addMessageDataTypeNoteSyncMessage(
							GlobalSetting.ScreenSyncMessage.noteSyncMessageDraw,
							"");
			tempPackage
					.addMessageDataType(
							GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingBoard,
							Config.getTargetDirectoryPath().substring(
									Config.getTargetDirectoryPath()
											.lastIndexOf(File.separator) + 1)
									+ ";"
									+ Main.controller.CurrentSlice + ";0");
			tempPackage
					.addMessageDataType(
							GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingData,
							xmlContentString);
			tempPackage
					.addMessageDataType(
							GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingDataIdentifier,
							"123");

			MessagePackageController
					.sendMessageToServer(this.context, tempPackage);
		}
	}

	// 新增單一畫記
	public void addSingleActionByString(String UserCreateObjectString) {

		// Incoming XML is round-tripped through a fixed file in the target directory because the
		// SAX parser is fed a File; each call replaces the previous note.
		File UserCreateObjectFile = new File(Config.getTargetDirectoryPath()
				+ "/screenSyncSingleNote.xml");
		UserCreateObjectFile.delete(); // 先刪除

		// 後寫入 xml
		byte[] fileBytes = (UserCreateObjectString.getBytes());
		try {

			// A failed write is only logged, and parsing still runs on whatever file exists, if
			// any.
			FileOutputStream outStream = new FileOutputStream(
					UserCreateObjectFile.getAbsolutePath());
			try {
				outStream.write(fileBytes);
			} finally {
				outStream.close();
			}

		} catch (FileNotFoundException e) {
			DebugMessage
					.errorLog(TAG, "addSingleActionByString",
							"FileNotFoundException: " + e.toString());
		} catch (IOException e) {
			DebugMessage.errorLog(TAG, "addSingleActionByString",
					"IOException: " + e.toString());
		}

		HashMap<String, Object> objectDictionary = null;
		String action = "";

		try {
			// 解析 xml
			SingleUserCreateObjectXmlParser handler = new SingleUserCreateObjectXmlParser(context);
			// External entity features are switched off where the reader supports them; a reader
			// that rejects either feature is used as it is.
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			// 停用外部實體
			try {
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// 解析器不支援時略過
			}
			// The handler turns the root attributes and point children into the key map; any parse
			// failure leaves objectDictionary null, and the method returns below.
			parser.parse(UserCreateObjectFile, handler);
			objectDictionary = handler.getObjectDictionary();

			DebugMessage.informationLog(TAG, "addSingleActionByString",
					objectDictionary.toString());

		} catch (ParserConfigurationException e) {
			DebugMessage.errorLog(TAG, "addSingleActionByString",
					"ParserConfigurationException: " + e.toString());
		} catch (SAXException e) {
			DebugMessage.errorLog(TAG, "addSingleActionByString", "SAXException: "
					+ e.toString());
		} catch (IOException e) {
			DebugMessage.errorLog(TAG, "addSingleActionByString", "IOException: "
					+ e.toString());
		} catch (NumberFormatException e) {
			DebugMessage.errorLog(TAG, "addSingleActionByString",
					"NumberFormatException: " + e.toString());
		} catch (Exception e) {
			DebugMessage.errorLog(TAG, "addSingleActionByString", "Exception: "
					+ e.toString());
		}

		try {
			if (objectDictionary == null)
				return;
			// A map without SyncAction cannot be dispatched, so it is dropped.
			if (objectDictionary.containsKey("SyncAction") == false) {
				return;
			}
			
			// Rescaling happens only when all six size and bounds keys are present; otherwise the
			// entries pass on unchanged, still in the reference frame.
			if (objectDictionary.containsKey("InitialTargetSize.Width") &&
					objectDictionary.containsKey("InitialTargetSize.Height") &&
					objectDictionary.containsKey("BoundaryPoint.Bounds.Location.X") &&
					objectDictionary.containsKey("BoundaryPoint.Bounds.Location.Y") &&
					objectDictionary.containsKey("BoundaryPoint.Bounds.Size.Width") &&
					objectDictionary.containsKey("BoundaryPoint.Bounds.Size.Height")) {
				int initialWidth = Integer.parseInt(objectDictionary.get("InitialTargetSize.Width").toString());
				int initialHeight = Integer.parseInt(objectDictionary.get("InitialTargetSize.Height").toString());
				double locationX = Double.parseDouble(objectDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
				double locationY = Double.parseDouble(objectDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
				double sizeWidth = Double.parseDouble(objectDictionary.get("BoundaryPoint.Bounds.Size.Width").toString());
				double sizeHeight = Double.parseDouble(objectDictionary.get("BoundaryPoint.Bounds.Size.Height").toString());
				
				// A single ratio, local container height over sent height, scales both axes and
				// keeps the aspect. With a container of 1480 and a sent height of 740, the ratio
				// is 2, so width 525 becomes 1050 and an X of 150 becomes 300.0.
				float heightRatio = Main.controller.motherBoardContainer.getContainHeight() / (float) initialHeight;
				
				objectDictionary.remove("InitialTargetSize.Width");
				// Sizes are rounded to int, while bounds are stored as doubles.
				objectDictionary.put("InitialTargetSize.Width", Math.round(initialWidth * heightRatio));
				objectDictionary.remove("InitialTargetSize.Height");
				objectDictionary.put("InitialTargetSize.Height", Math.round(initialHeight * heightRatio));
				
				objectDictionary.remove("BoundaryPoint.Bounds.Location.X");
				objectDictionary.put("BoundaryPoint.Bounds.Location.X", locationX  * heightRatio);
				objectDictionary.remove("BoundaryPoint.Bounds.Location.Y");
				objectDictionary.put("BoundaryPoint.Bounds.Location.Y", locationY  * heightRatio);
				objectDictionary.remove("BoundaryPoint.Bounds.Size.Width");
				objectDictionary.put("BoundaryPoint.Bounds.Size.Width", sizeWidth  * heightRatio);
				objectDictionary.remove("BoundaryPoint.Bounds.Size.Height");
				objectDictionary.put("BoundaryPoint.Bounds.Size.Height", sizeHeight  * heightRatio);
				
				
				if (objectDictionary.containsKey("Points")) {
					// Points are scaled in place inside the parsed array and truncated to int.
					int[] points = (int[]) objectDictionary.get("Points");
					for (int i = 0; i < points.length; i++) {
						points[i] = (int) (points[i] * heightRatio);
					}
				}
				
				if (objectDictionary.containsKey("StickyDraw.IntegerPathList")) {
					// Strokes are copied into new arrays, and the list is replaced under the same
					// key.
					ArrayList<int[]> pathList = (ArrayList<int[]>)objectDictionary.get("StickyDraw.IntegerPathList");
					ArrayList<int[]> newPathList = new ArrayList<int[]>();
					
					for (int j = 0; j < pathList.size(); j++) {
						int[] pointArray = pathList.get(j);
						int[] newPointArray = new int[pointArray.length];
						
						for (int i = 0; i < pointArray.length; i++) {
							newPointArray[i] = (int) (pointArray[i] * heightRatio);
						}
						
						newPathList.add(newPointArray);
					}
					
					objectDictionary.remove("StickyDraw.IntegerPathList");
					objectDictionary.put("StickyDraw.IntegerPathList", newPathList);
				}
			}
			
			// 判斷方式
			action = objectDictionary.get("SyncAction").toString();
			objectDictionary.remove("SyncAction"); // 移除
			
		} catch (NumberFormatException e) {
			DebugMessage.errorLog(TAG, "addSingleActionByString",
					"NumberFormatException: " + e.toString());
		} catch (Exception e) {
			DebugMessage.errorLog(TAG, "addSingleActionByString", "Exception: "
					+ e.toString());
		}
		
		// 開始判斷
		if (action.equals(GlobalSetting.SyncAction.draw.toString())) {
			DualSyncAction.draw(this.context, objectDictionary); // draw
		} else if (action.equals(GlobalSetting.SyncAction.erase.toString())) {
			DualSyncAction.erase(this.context, objectDictionary.get("SyncContent").toString()); 
		} else if (action.equals(GlobalSetting.SyncAction.stickyDraw.toString())) {
			DualSyncAction.stickyDraw(this.context, objectDictionary);
		}
	}
}
