/*
 * SAX handler that rebuilds user-created notes from XML into a map from page string to a list of
 * attribute maps. A ProcedureSlice element picks or creates the list for its page, and each
 * UserCreateObject adds its attribute map to that list and becomes the current object. Points,
 * Point and IntegerPath elements collect coordinates that endElement attaches to the current
 * object. A SourceData element can write a Base64 payload to a .dat file under the resource
 * directory. After parsing, callers read the result through getHashTable.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.ebook.utility.FileOperation;

public class UserCreateObjectXmlParser extends DefaultHandler{

	/**
	 * Accumulates across the whole parse and is never reset, so reusing one parser merges
	 * documents.
	 */
	private HashMap<String, List<HashMap<String,Object>>> hashtable = new HashMap<String, List<HashMap<String,Object>>>();
	/**
	 * Stays null until the first ProcedureSlice, so UserCreateObject elements before it are
	 * dropped.
	 */
	private List<HashMap<String,Object>> list; 
	/**
	 * The most recently started object, which receives any Points and IntegerPathList that follow
	 * it.
	 */
	private HashMap<String,Object> objHash;
	/**
	 * Shared coordinate buffer, replaced at each Points or IntegerPath start.
	 */
	private ArrayList<Integer> pointArray; 
	
	private List<int[]> integerPathList;
	
	public UserCreateObjectXmlParser(Context context){
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if(qName.equals("SourceData")){
			if(Config.noteXMLExtendSource){
				HashMap<String, Object> hm = attributeToHashTable(attributes);
				// The extension after the last dot becomes dat, e.g. note.xml gives note.dat; a
				// name with no dot becomes just dat.
				String filename = hm.get("XFileName").toString();
				filename = filename.substring(0, filename.lastIndexOf(".")+1) + "dat";
				String directory = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath;
				String target = directory + File.separator + filename;
				// The payload is written only when the resolved target stays inside the resource
				// directory.
				if(isInsideDirectory(new File(directory), new File(target))){
					FileOperation.saveByteToFile(target, Base64.decode(hm.get("XFileNameBase64").toString(),Base64.DEFAULT));
				}
			}
		}else if(qName.equals("ProcedureSliceList")){	
			
		}else if(qName.equals("ProcedureSlice")){
			String sliceID = attributes.getValue("page");
			// Only the first ProcedureSlice for a page creates a new list; later ones select it again.
			if (hashtable.get(sliceID) == null){
				list = new ArrayList<HashMap<String,Object>>();
				hashtable.put(sliceID, list);
			}else{
				list = hashtable.get(sliceID);
			}
		}else if(qName.equals("UserCreateObjectList")){
			
		}else if(qName.equals("UserCreateObject")){
			if(list != null){

				objHash = attributeToHashTable(attributes);			
				list.add(objHash);
			}
		}else if(qName.equals("Points")){
			pointArray = new ArrayList<Integer>();
		}else if(qName.equals("Point")){
			// Coordinates are truncated toward zero, e.g. 12.7 becomes 12, and stored flat as X
			// then Y.
			pointArray.add((int)Double.parseDouble(attributes.getValue("X")));
			pointArray.add((int)Double.parseDouble(attributes.getValue("Y")));
			
		}else if(qName.equals("StickyDraw.IntegerPathList")){
			integerPathList = new ArrayList<int[]>();
		}else if(qName.equals("IntegerPath")){
			pointArray = new ArrayList<Integer>();
		}else if(qName.equals("")){
			
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		// Copies the buffer into an int[] stored under Points on the current object.
		if (qName.equals("Points") && objHash!=null && pointArray!=null){
			int[] tempArray = new int[pointArray.size()];
			for(int ii=0;ii<pointArray.size();ii++){
				tempArray[ii]=pointArray.get(ii).intValue();
			}
			objHash.put("Points", tempArray);
		}
		
		if (qName.equals("StickyDraw.IntegerPathList") && objHash!=null && integerPathList!=null){
			objHash.put("StickyDraw.IntegerPathList", integerPathList);
		}
		// Each IntegerPath becomes one int[] appended to the path list.
		if (qName.equals("IntegerPath") && objHash!=null && pointArray!=null){
			int[] tempArray = new int[pointArray.size()];
			for(int ii=0;ii<pointArray.size();ii++){
				tempArray[ii]=pointArray.get(ii).intValue();
			}
			if (integerPathList!=null)
				integerPathList.add(tempArray);
		}
	}
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	// copies the attributes into a map; StickyViewVisibility is stored as a Boolean
	private HashMap<String,Object> attributeToHashTable(Attributes attributes){
		HashMap<String,Object> getHash = new HashMap<String, Object>();
		for(int i=0;i<attributes.getLength();i++){
			// Only the exact string true gives Boolean true; any other value gives false.
			if(attributes.getQName(i).equals("StickyViewVisibility")){
				if(attributes.getValue(i).equals("true")){
					getHash.put(attributes.getQName(i),true);
				}else{
					getHash.put(attributes.getQName(i),false);
				}
			}else{
				getHash.put(attributes.getQName(i),attributes.getValue(i));
			}
		}
		return getHash;
	}
	
	public HashMap<String,List<HashMap<String,Object>>> getHashTable(){
		return hashtable;
	}

	/**
	 * Canonical paths resolve dot-dot segments and links, and the trailing separator stops a
	 * sibling such as resX from matching res; an IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File base, File target){
		try{
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		}catch(IOException e){
			return false;
		}
	}
	
}
