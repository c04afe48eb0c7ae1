/*
 * Unpacks book archives with zip4j into folders under the storage root, usually renaming extracted
 * files to a .dat extension, and reports each step to a Handler that updates the screen and then
 * opens the book, reloads the bookcase or moves the shared download queue on. unZipFile runs
 * unzipThread over every archive in path and shows progress in a modal ProgressDialog.
 * singleunZipFile runs UnzipThreadNonSyn on path.get(0) into TargetDirectoryPath, drives the
 * bookcase item's own progress bars, can fetch a per-book AES key and places a cover image. Worker
 * threads never touch views: they post Bundles with "type" and "data" keys, and handleMessage
 * checks "data" first and then "type". The setters, and fields such as isImport and isNotOpenBook,
 * have to be set before a job starts, because both the threads and the Handler read them, along
 * with the static Config and DownloadQueue state.
 */
package jalsanor.hamastars.ebook.Loader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

import org.apache.http.HttpException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;
import jalsanor.hamastars.ebook.EnAndDecryption.AESEncryptor;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.EnAndDecryption.XCoder;
import jalsanor.hamastars.ebook.EventFunction.BookEventFunction;
import jalsanor.hamastars.ebook.LoadedData;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.TinCan.BooksJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

/**
 * One instance carries the settings for an extraction job, and the Handler reads those same fields
 * again when messages arrive. Changing a field while a job runs changes what the completion
 * branches do.
 */
public class Unzipper {
	/**
	 * When true, unzipThread skips archives whose target folder already exists, and completion
	 * restarts FliperBookCase instead of opening the book.
	 */
	public boolean isImport=false;
	private boolean downloadBookMetaDataByWebService=false;
	/**
	 * Archive paths. setPath appends, so repeated calls accumulate; unzipThread walks every entry,
	 * while UnzipThreadNonSyn reads only index 0.
	 */
	public ArrayList<String> path=new ArrayList<String>();
	public ArrayList<String> temppath=new ArrayList<String>();
	String DEV="Unzipper";
	private String downloadingPath="";
	private String coverUrl="";
	private String bookID="";
	private LoadedData loadedData;
	public ProgressDialog progressDialog;
	Context context;
	String TargetDirectoryPath;
	/**
	 * When true, the "Unzipping complete" branch only dismisses the dialog and logs, and starts no
	 * activity.
	 */
	public boolean isNotOpenBook=false;
	/**
	 * Filled on "SynUnzipping complete" with the folder path and index metadata, then appended to
	 * FliperBookCase.bookList.
	 */
	protected BookCache.BookXmlData bookXmlData=new BookCache.BookXmlData();
	String returnURL;
	/**
	 * BookListDocument and XmlFile are set by modifyBookListFile and read by WriteBackXmlFile, so
	 * the writer has to run after the modifier in that order.
	 */
	private Document BookListDocument;
	private File XmlFile;
	private Element XmlRootElement;
	private NodeList BookNodeList;
	private int BookNum;
	/**
	 * SaxParser is created in addAllInformation and reused by addAllInformationConference, which
	 * has no parser of its own.
	 */
	SAXParserFactory SaxFactory;
	SAXParser SaxParser;
	SaxXmlParser saxHandler;
	SaxXmlParserConference saxConferenceHandler;
	/**
	 * False unless a singleunZipFile overload sets it. Only unzipThread reads it, to decide
	 * whether non-xml files get a .dat extension.
	 */
	private boolean isChangeExtensionName;
	/**
	 * Consumed by deleteBook when Config.isNewImportMode is on; a null list makes deleteBook do
	 * nothing.
	 */
	private ArrayList<String> deleteTargetFilePath;//需要刪除的目標檔案路徑
	/**
	 * The handler field is built during construction, so the instance must be created on a thread
	 * with a Looper. The context must be an Activity to open a book and a FliperBookCase when an
	 * import finishes.
	 */
	public Unzipper(Context context){
		this.context=context;
	}
	//解壓縮
	public void unZipFile(){
		 
		// Must run on the UI thread because it creates and shows the dialog. A Thread can be
		// started only once, so unZipFile and the "Downloading complete" message cannot both start
		// unzipThread on the same instance.
		createUI();
		progressDialog.setMessage("Unzipping...");
		progressDialog.setProgress(0);
		unzipThread.start();
	}
	/**
	 * Each call makes a new UnzipThreadNonSyn, so it can be repeated. TargetDirectoryPath is also
	 * the key the Handler uses to find the bookcase item and the queue entry.
	 */
	public void singleunZipFile(String targetDirectoryPath){
		Log.d(DEV,"singleunZipFile TargetDirectoryPath = "+targetDirectoryPath);
		this.TargetDirectoryPath = targetDirectoryPath;
		isChangeExtensionName=true;
		new UnzipThreadNonSyn().start();
	}
	/**
	 * The flag set here only affects a later unzipThread run; UnzipThreadNonSyn decides renaming
	 * from the OSVersion list in the book's index instead.
	 */
	public void singleunZipFile(String targetDirectoryPath,boolean isChangeExtensionName){
		Log.d(DEV,"singleunZipFile TargetDirectoryPath = "+targetDirectoryPath);
		this.TargetDirectoryPath = targetDirectoryPath;
		this.isChangeExtensionName=isChangeExtensionName;
		new UnzipThreadNonSyn().start();
	}
	public void setImport(){
		isImport=true;
	}
	public void setReturnURL(String returnUrl){
		returnURL=returnUrl;
	}
	public void setCoverURL(String coverUrl){
		this.coverUrl=coverUrl;
	}
	public void setBookID(String bookID){
		this.bookID=bookID;
	}
	
	public void setPath(String p){
		Log.d(DEV,"setPath="+p);
		path.add(p);
	}
	public void setDownloadingPath(String path){
		this.downloadingPath=path;
	}
	//產生新的ProgressDialog
	public void createUI(){
		//建立進度視窗
		progressDialog = new ProgressDialog(context);
		// The horizontal style shows the counts that the "max" message and the per-entry messages
		// feed in.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Downloading...");
		// Back cannot dismiss the dialog, so the button below is the only way to stop the
		// extraction.
		progressDialog.setCancelable(false);
		// interrupt only sets a flag. unzipThread checks it between archives and between entries,
		// so the entry being copied finishes and files already written stay on disk.
		progressDialog.setButton(Config.StringsDic.get("cancelMsg"),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				//如果取消，則中斷解壓縮的動作
				
				if(unzipThread.isAlive()){
					unzipThread.interrupt();
				}
			}
			
		});
		progressDialog.show();//這行把進度視窗秀出來
	}

	/**
	 * A single Thread object, so it runs at most once per Unzipper. For each archive it derives a
	 * folder, extracts every entry with renaming, sends progress, and finally sends one of the
	 * complete, failed or error messages.
	 */
	private Thread unzipThread = new Thread() {
		@Override
		public void run() {
			// In new-import mode the books listed by setDeleteTargetFilePath are removed before
			// anything is written.
			if(Config.isNewImportMode)
				deleteBook(); //若為新匯入模式，解壓縮前先刪除舊檔
			// Counted right after the ZipFile is constructed, so archives later skipped because
			// the import folder exists still count as opened.
			int openedZipCount=0;//表成功開啟的壓縮檔數
			boolean hasError=false;//表解壓過程是否發生錯誤
			
			// The interrupt check ends the loop at an archive boundary; with an empty path the
			// loop never runs and the final check reports completion because 0 equals 0.
			for(int i=0;i<path.size() && !isInterrupted();i++)
			{
				
				try {
					// On an exception here or anywhere below, the catch at the end of the loop
					// body marks the error and the loop goes on to the next archive.
					ZipFile zipFile = new ZipFile(path.get(i));
					openedZipCount++;
					
					// The folder is named after the archive's file name without its extension,
					// e.g. "/dl/Book01.apa" gives
					// Config.SDCardRoot/Config.RootDirectoryPath/Book01/.
					Config.TargetRootDriectory=new File(Config.SDCardRoot+File.separator+Config.RootDirectoryPath+File.separator+path.get(i).substring(path.get(i).lastIndexOf("/")+1,path.get(i).lastIndexOf("."))+File.separator);
					// For imports an existing folder means the book is already present, so the
					// archive is skipped untouched.
					if(isImport && Config.TargetRootDriectory.exists()){
						continue;
					}
					// Sets the shared Config target path. The Handler later reads it to look for
					// QuestionBase.dat and as the fallback folder to delete.
					Config.setTargetDirectoryPath(Config.TargetRootDriectory.getAbsolutePath());
					/*則建立檔案存放解壓縮後的檔案*/
					Config.TargetRootDriectory.mkdirs();
					
					Log.d("eBagDownload","unzipThread::Config.TargetDirectoryPath="+Config.getTargetDirectoryPath());
					List fileHeaders = zipFile.getFileHeaders();
					/*若設定zip壓縮檔需密碼的話*/
					if (zipFile.isEncrypted()) {
						/*則setPassword(密碼)*/
						zipFile.setPassword(Config.cipherKey);//密碼要和壓縮檔設定的密碼一樣
					}
					int m=0;//表目前已經解壓縮完的檔案數
					// Sends "max" plus the entry count, e.g. "max42", which the Handler turns into
					// the dialog's maximum.
					sendMessage("max"+fileHeaders.size());
					for (int k = 0; k < fileHeaders.size(); k++) {
						// Checked per entry so Cancel takes effect within one file.
						if(isInterrupted()) break;
						// 取得每一個檔案
						FileHeader fileHeader = (FileHeader) fileHeaders.get(k);
						if(fileHeader!=null){
							// 取得每一個檔案的絕對路徑
							String f = Config.getTargetDirectoryPath() + File.separator+ fileHeader.getFileName();
							
							//已有index.dat時不再解壓index.htm
							if((f.endsWith("index.htm") || f.endsWith("index.html")) && new File(Config.getTargetDirectoryPath()+File.separator+"index.dat").exists()){
								// When index.dat already sits in the folder, index.htm and
								// index.html are not written, and the skipped entry is not counted
								// in m.
								continue;
							}
							//.xml檔只有index.xml與textlocation.xml改為.dat
							if(f.endsWith(".xml")){
								// Among .xml files only index.xml and textlocation.xml become
								// .dat, e.g. "Book01/index.xml" becomes "Book01/index.dat"; other
								// .xml names are kept.
								if(f.endsWith("index.xml")||f.endsWith("textlocation.xml")){
								f=f.substring(0,f.lastIndexOf("."))+".dat";
								}
							}
							//swf/iset/fset/fset2/hamaarmap 以外的檔案改為.dat副檔名
							else if(f.contains(".")&&(f.substring(f.lastIndexOf(".")+1).compareTo("swf")!=0) && (f.substring(f.lastIndexOf(".")+1).compareTo("iset")!=0) && (f.substring(f.lastIndexOf(".")+1).compareTo("fset")!=0) && (f.substring(f.lastIndexOf(".")+1).compareTo("fset2")!=0) && (f.substring(f.lastIndexOf(".")+1).compareTo("hamaarmap")!=0)){
								try{
								if(isChangeExtensionName){
									f=f.substring(0,f.lastIndexOf("."))+".dat";
								}
								}catch(Exception ex){}
							}
							File extractedFile = new File(f);
							// Each entry's final path, after renaming, must resolve inside the
							// target folder; entries that fall outside are logged, not written and
							// not counted.
							if (!isInsideDirectory(new File(Config.getTargetDirectoryPath()), extractedFile)) {
								Log.e(DEV, "Skipping zip entry outside target directory: " + fileHeader.getFileName());
								continue;
							}
							// Directory entries only create the folder. Files first make sure
							// their parent folder exists, since entries can come before their
							// folder entry.
							if (!fileHeader.isDirectory()) {
								if(extractedFile.getParentFile()!=null && !extractedFile.getParentFile().exists())
									extractedFile.getParentFile().mkdirs();
								ZipInputStream inputStream = zipFile.getInputStream(fileHeader);
								OutputStream outputStream = null;
								try{
								// Copies in 2048-byte chunks until read returns -1.
								byte[] readBuff = new byte[2048]; 
								int readLen = -1; 
								outputStream = new FileOutputStream(extractedFile);
		    			        while ((readLen = inputStream.read(readBuff)) != -1) { 
		    			        	outputStream.write(readBuff, 0, readLen); 
		    			        }
								}finally{
									// Both streams are closed even when the copy throws; the
									// exception still reaches the per-archive catch.
									if (outputStream != null)
										outputStream.close();
									if (inputStream != null)
										inputStream.close();
								}
		    			        // Copies the attributes stored in the entry header onto the
		    			        // written file.
		    			        UnzipUtil.applyFileAttributes(fileHeader, extractedFile);
		    			        m++;//表示又完成一個檔案
		    			        // Sends the running count as a bare number, which the Handler's
		    			        // last branch passes to the dialog's progress.
		    			        sendMessage(String.valueOf(m));
							}else{
								extractedFile.mkdirs();
								m++;//表示有完成一個檔案
								sendMessage(String.valueOf(m));
							}
						}
					}
					// After a full, uninterrupted pass, Config.isDownloadAndImportWithDeleteApa
					// removes the source archive through BookEventFunction.deleteBook.
					if(Config.isDownloadAndImportWithDeleteApa && !isInterrupted()){
						File apa=new File(path.get(i));
						if(apa.exists()){
							BookEventFunction.deleteBook(path.get(i));
						}
					}
				} catch (Exception e) {
					// Every failing archive sends its own "Unzipping error", so the Handler's
					// cleanup can run more than once per job.
					hasError=true;
					sendMessage("Unzipping error");
					Log.e(DEV, "Exception " + e.toString());
				}
			}
			// Completion needs every archive opened, no error and no interrupt. A cancelled run
			// with no error sends "Unzipping failed", and after any error no final message is
			// sent.
			if(openedZipCount==path.size() && !hasError && !isInterrupted()){
				sendMessage("Unzipping complete");
			}else if(!hasError){
				sendMessage("Unzipping failed");
			}
		}
	};
	//透過handler更改畫面上的元件
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		
		// Messages from sendMessage(String) carry type "", so they are matched on data, and
		// numeric data falls through to the dialog's progress. Messages from UnzipThreadNonSyn
		// carry data "" and are matched on type.
		public void handleMessage(Message msg){
			// Error path: dismiss the dialog if there is one, tell the user, and in hub-sync mode
			// drop the failed book from the download queue and go on with the next one.
			if(msg.getData().getString("data").equals("Unzipping error")){
				if(progressDialog!=null)
					progressDialog.dismiss();//這行把進度視窗移除
				Toast toast=Toast.makeText(context,"unzipping error!",Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// The queue is shared with the download code, so it is changed only while holding
				// its lock.
				if(Config.eBookHubSynDownload){
					try{
						synchronized(DownloadQueue.downloadURLQueue){
							if(DownloadQueue.downloadURLQueue.size() > 0){
								if(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading){
									int removingItemNo = 0;
									// Finds the queue entry whose book file name matches the last
									// folder name of TargetDirectoryPath, ignoring case; with no
									// match, removingItemNo stays 0 and the head entry is removed.
									for(int i=0 ; i<DownloadQueue.downloadURLQueue.size() ; i++){
										if(DownloadQueue.downloadURLQueue.get(i).getBookFileName().equalsIgnoreCase(TargetDirectoryPath.substring(TargetDirectoryPath.lastIndexOf("/")+1))){
											removingItemNo = i;
											break;
										}
									}
									Log.d(DEV,"Deleting position is "+removingItemNo+", file url path = "+DownloadQueue.downloadURLQueue.get(removingItemNo).getUrlPath());
									DownloadQueue.downloadURLQueue.remove(removingItemNo);
									
									// Stops the current download and deletes the partly extracted
									// folder before anything else is resumed.
									DownloadQueue.stopDownload();
									deleteOriginalFile(TargetDirectoryPath);
									if(DownloadQueue.downloadURLQueue.size() > 0){
										// The new head's existing MyDownloadThread is restarted if
										// it was paused and started otherwise; any other thread
										// type only logs.
										Thread downloadThread = DownloadQueue.downloadURLQueue.get(0).getDownloadThread();
										if(downloadThread != null && 
												downloadThread instanceof DownLoader.MyDownloadThread){
											Log.d(DEV, DEV + ".handler -> downloadThread is not null.");

											if(((DownLoader.MyDownloadThread)downloadThread).isPause())
												((DownLoader.MyDownloadThread)downloadThread).restart();
											else
												((DownLoader.MyDownloadThread)downloadThread).start();
										}
										else
											Log.d(DEV, DEV + ".handler -> downloadThread is null.");
									}
								}
								else{
									// Without offset download the head entry is taken to be the
									// current one. A fresh DownLoader starts the next item, and
									// the folder deleted falls back to the Config target path when
									// TargetDirectoryPath is null.
									DownloadQueue.downloadURLQueue.remove(0);
									deleteOriginalFile(TargetDirectoryPath!=null ? TargetDirectoryPath : Config.getTargetDirectoryPath());
									Log.d("Queue","downloadURLQueue num = "+DownloadQueue.downloadURLQueue.size());
									new DownLoader(context).startMyDownloadThread();
								}
							}
						}
					} catch (Exception e) {
						Log.e(DEV, "Exception " + e.toString());
					}
				}
			}
			else if(msg.getData().getString("data").equals("Unzipping failed")){
				// On failure or cancel the target folder is deleted, so no partial book is left
				// behind.
				if(progressDialog!=null)
					progressDialog.dismiss();//這行把進度視窗移除
				deleteOriginalFile(TargetDirectoryPath!=null ? TargetDirectoryPath : Config.getTargetDirectoryPath());
			}
			else if(msg.getData().getString("data").equals("Unzipping complete") || msg.getData().getString("data").equals("Directly start")){
				Log.d(DEV,"Unzipping complete");
				// The TinCan record is sent only when downLoadBookParser found an index, since it
				// reads loadedData's slice count and identifier.
				if(Config.TinCanRecode){
					if(Main.controller.tinCanUpLoader == null){
						Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
					}
					if(downLoadBookParser()){
						BooksJsonObject BooksAnswer = new BooksJsonObject(loadedData.ProcedureSliceList.size(),loadedData.Identifier);
						Main.controller.tinCanUpLoader.upLoadRecode("BooksDownload", BooksAnswer);
					}
				}
				// 把進度條拿掉
				try{
					// progressDialog stays null unless createUI ran, and the try absorbs the
					// failure in that case.
					progressDialog.dismiss();//這行把進度視窗移除
				}catch(Exception ex){}
		  		//沒有要馬上開啟新匯入的書
		  		if(isNotOpenBook){
		  			// The book was extracted but is not opened, and the current screen stays.
		  			Log.d(DEV, "isNotOpenBook");
		  		}
		  		//非匯入時，開啟下載的書
		  		else if(!isImport){
					// The return URL is passed to the reader as the "rurl" extra, and the current
					// Activity finishes after the start.
					Intent intent = new Intent();
					intent.putExtra("rurl", returnURL);
					// With random questions on, a QuestionBase.dat in the Config target folder
					// sends the user to RandomQuestionMain; otherwise Main opens.
					if(Config.randomQuestion){
						File file = new File(Config.getTargetDirectoryPath() + File.separator + "QuestionBase.dat");
						if(file.exists()){
							intent.setClass(context, RandomQuestionMain.class);  
							  context.startActivity(intent);  
							  ((Activity) context).finish();
						}else{
							intent.setClass(context, Main.class);  
							  context.startActivity(intent);  
							  ((Activity) context).finish();
						}
					}else{
						Log.d(DEV, "start Main");
						intent.setClass(context, Main.class);  
						  context.startActivity(intent);  
						  ((Activity) context).finish();
					}
				}
		  		//匯入時，重新開啟書架
		  		else{
		  			// Import path: the bookcase is restarted so it lists the new book, and the
		  			// cast requires the context to be a FliperBookCase.
		  			Intent intent = new Intent();
		  			intent.setClass(context, FliperBookCase.class);
		  			context.startActivity(intent);
		  			((FliperBookCase) context).finish();
		  		}
			}
			//下載完成後，開始解壓縮
			else if(msg.getData().getString("data").equals("Downloading complete")){
				// Reuses the dialog created by createUI and starts unzipThread, which can be
				// started only once.
				progressDialog.setMessage("Unzipping...");
				progressDialog.setProgress(0);
				unzipThread.start();
			}
			else if(msg.getData().getString("data").length()>3 && msg.getData().getString("data").substring(0,3).equals("max")){
				int max=Integer.parseInt(msg.getData().getString("data").substring(3));
				progressDialog.setMax(max);
			}
			else{
				// Type-based messages come from UnzipThreadNonSyn and act on the bookcase item
				// stored in ImgObjDic under TargetDirectoryPath.
				if(msg.getData().getString("type").equals("SynUnzipping start")){
					FliperBookCase.ImgObjPackage obj=FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
					if(obj!=null){
						if(obj.progressBar!=null){
							// The corner radius is half the bar's height; RoundRectShape takes
							// eight values, an x and a y radius for each corner. A 20-pixel bar
							// gives a radius of 10, fully rounded ends.
							int height = obj.progressBar.getHeight()/2;
							float[] farr = new float[]{height,height,height,height,height,height,height,height};
							ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(farr,null,null));
							shape.getPaint().setColor(Color.YELLOW);
							ProgressBar bar = obj.progressBar;
							bar.setProgressDrawable(new ClipDrawable(shape,Gravity.LEFT,ClipDrawable.HORIZONTAL));
							obj.progressBar.setVisibility(View.VISIBLE);
							obj.progressBar.setProgress(0);
						}
						if(obj.progressBar_detail != null){
							int height = obj.progressBar_detail.getHeight()/2;
							float[] farr = new float[]{height,height,height,height,height,height,height,height};
							ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(farr,null,null));
							shape.getPaint().setColor(Color.YELLOW);
							ProgressBar bar = obj.progressBar_detail;
							bar.setProgressDrawable(new ClipDrawable(shape,Gravity.LEFT,ClipDrawable.HORIZONTAL));
							obj.progressBar_detail.setVisibility(View.VISIBLE);
							obj.progressBar_detail.setProgress(0);
						}
					}else{
						Log.d(DEV,"obj == null");
					}
				}else if(msg.getData().getString("type").equals("SynUnzipping complete")){
					// Finished background extraction: hide the item's progress, rebuild the book's
					// entry in the bookcase list, advance the download queue and, when configured,
					// open the book at the page given in its URL.
					Log.d(DEV,"SynUnzipping Unzipping complete");
					Log.d(DEV, "TargetDirectoryPath = "+TargetDirectoryPath);
					// With no Main.controller a throwaway TinCanUpLoader is used; otherwise the
					// controller's uploader is created once and reused.
					if(Config.TinCanRecode){//書庫下載完成後紀錄
						if(Main.controller == null){
							TinCanUpLoader upLoader = new TinCanUpLoader(context);
							if(downLoadBookParser()){
								BooksJsonObject BooksAnswer = new BooksJsonObject(loadedData.ProcedureSliceList.size(),loadedData.Identifier);
								upLoader.upLoadRecode("BooksDownload", BooksAnswer);
							}
						}else{
							if(Main.controller.tinCanUpLoader == null){
								Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
							}
							if(downLoadBookParser()){
								BooksJsonObject BooksAnswer = new BooksJsonObject(loadedData.ProcedureSliceList.size(),loadedData.Identifier);
								Main.controller.tinCanUpLoader.upLoadRecode("BooksDownload", BooksAnswer);
							}
						}
					}
					// The progress bars are hidden and the item is handed to
					// CommonThread.ChildHandler as message 6, with downloadingPath attached.
					FliperBookCase.ImgObjPackage obj=FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
					if(obj!=null){//下載完畢
						if(Config.bookCaseNormalViewEnable){
							if(obj.progressBar!=null){
								obj.progressBar.setVisibility(View.INVISIBLE);
							}
							if(obj.progressBarInverse != null){
								obj.progressBarInverse.setVisibility(View.INVISIBLE);
							}
						}
						if(obj.progressBar_detail != null){
							obj.progressBar_detail.setVisibility(View.GONE);
							obj.progressBar_detail.invalidate();
						}
						if(obj.progressBarInverse_detail != null){
							obj.progressBarInverse_detail.setVisibility(View.GONE);
							obj.progressBarInverse_detail.invalidate();
						}
						//隱藏狀態圖片
						if(obj.stateImg!=null){
							obj.stateImg.setVisibility(View.GONE);
						}
						if(obj.stateImg_detail!=null){
							obj.stateImg_detail.setVisibility(View.GONE);
						}
						//建立書架某本書的按鈕
						obj.downloadingPath=downloadingPath;
						Message bookCaseMessage=CommonThread.ChildHandler.obtainMessage(6,obj);
						CommonThread.ChildHandler.sendMessage(bookCaseMessage);
					}
					//刪除Temp_file
					String TMEP_path = TargetDirectoryPath+"/Resource/TEMP";
					// The TEMP marker that UnzipThreadNonSyn may have created is removed;
					// File.delete removes only a file or an empty folder.
					File TEMP_FILE = new File(TMEP_path);
					Log.d("CommonThread","TMEP_path = "+TMEP_path);
					if(TEMP_FILE.exists()){
						Log.d("CommonThread","TEMP_FILE exists ");
						TEMP_FILE.delete();
					}
					// Any old list entry for this folder is removed before the refreshed
					// bookXmlData is appended, so the folder is not listed twice.
					FliperBookCase.bookList.RemoveBookByFilePath(TargetDirectoryPath);
					if(bookXmlData!=null) {
						bookXmlData.FilePath = TargetDirectoryPath;
					}
					bookXmlData.isDownloading=false;
					Log.d(DEV,"Config.isCreateTempDirectoryOnDownloading="+Config.isCreateTempDirectoryOnDownloading+" bookXmlData.isDownloading="+bookXmlData.isDownloading);
	                // Metadata is read from index.dat and index2.dat unless both web-service flags
	                // are true; addAllInformation has to run first because it creates the parser
	                // that the second call reuses.
	                if((!Config.getMetaDataByWebService) || (!downloadBookMetaDataByWebService)){
    				addAllInformation(TargetDirectoryPath+File.separator+"index.dat",bookXmlData);
    				addAllInformationConference(TargetDirectoryPath+File.separator+"index2.dat",bookXmlData);
	                }
					FliperBookCase.bookList.AppendBook(bookXmlData);
					//建立書架某本書的按鈕
					if(Config.isCreateTempDirectoryOnDownloading){
						// Message 16 or 18 asks ChildHandler to build the book's button, depending
						// on whether temp folders are used while downloading.
						Message bookCaseMessage=CommonThread.ChildHandler.obtainMessage(16,bookXmlData);
						CommonThread.ChildHandler.sendMessage(bookCaseMessage);
					}
					else{
						Message bookCaseMessage=CommonThread.ChildHandler.obtainMessage(18,bookXmlData);
						CommonThread.ChildHandler.sendMessage(bookCaseMessage);
					}
					//下載完成，開始下一個工作
					String removingRawUrlPath = null;//剛剛下好的書
					// removingRawUrlPath keeps the raw URL of the finished book so its page
					// parameter can be read after the entry leaves the queue.
					if(DownloadQueue.downloadURLQueue != null){
						synchronized(DownloadQueue.downloadURLQueue){
							if(DownloadQueue.downloadURLQueue.size() > 0){
								int pos = 0;
								// The same name match as in the error path picks the entry to
								// remove, again falling back to index 0.
								if(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading){
									//根據目標資料夾名稱刪除 Queue裡相對應的直行續傳項目
									int removingItemNo = 0;
									for(int i=0 ; i<DownloadQueue.downloadURLQueue.size() ; i++){
										if(DownloadQueue.downloadURLQueue.get(i).getBookFileName().equalsIgnoreCase(TargetDirectoryPath.substring(TargetDirectoryPath.lastIndexOf("/")+1))){
											removingItemNo = i;
											break;
										}
									}
									Log.d(DEV,"Deleting position is "+removingItemNo+", file url path = "+DownloadQueue.downloadURLQueue.get(removingItemNo).getUrlPath());
									removingRawUrlPath = DownloadQueue.downloadURLQueue.get(removingItemNo).getRawUrlPath();
									DownloadQueue.downloadURLQueue.remove(removingItemNo);
								}else{
									removingRawUrlPath = DownloadQueue.downloadURLQueue.get(pos).getRawUrlPath();
									DownloadQueue.downloadURLQueue.remove(pos);
								}
								//開始下一本書下載
								DownloadQueue.stopDownload();
								// The finished entry is gone and stopDownload has run; the next
								// entry, now at index 0, is resumed or a new DownLoader is
								// started.
								Log.d("Unzipper.DownloadQueue","SynUnzipping complete -> downloadURLQueue size = "+DownloadQueue.downloadURLQueue.size());
								
								if(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading){
									Log.d(DEV, "Offset download is enable.");
									
									if(DownloadQueue.downloadURLQueue.size() > 0){
										Thread downloadThread = DownloadQueue.downloadURLQueue.get(pos).getDownloadThread();
										if(downloadThread != null && 
												downloadThread instanceof DownLoader.MyDownloadThread){
											Log.d(DEV, DEV + ".handler -> downloadThread is not null.");

											if(((DownLoader.MyDownloadThread)downloadThread).isPause())
												((DownLoader.MyDownloadThread)downloadThread).restart();
											else
												((DownLoader.MyDownloadThread)downloadThread).start();
										}
										else
											Log.d(DEV, DEV + ".handler -> downloadThread is null.");
									}
								}
								else{
									Log.d(DEV, "Offset download is disable.");
									if(DownloadQueue.downloadURLQueue.size() > 0){
										new DownLoader(context).startMyDownloadThread();
									}
								}
								
								
							}
						}
					}
					// In new-import mode the source archive is deleted after success, when that
					// option is on.
					if(Config.isNewImportMode){
						if(Config.isDownloadAndImportWithDeleteApa){
							if(new File(path.get(0)).exists()){
								BookEventFunction.deleteBook(path.get(0));
							}
						}
					}
					//依下載網址的page參數開啟書本
					if(removingRawUrlPath != null && removingRawUrlPath.length() > 0 
							&& Config.openBookOnUnzipped){
						// The page number is read from the raw URL, e.g. "...?id=3&page=12&x=1"
						// gives "12&x=1", cut at '&' to "12".
						Log.d(DEV, "removingRawUrlPath = " + removingRawUrlPath);
						String jumpIdxStr = "";
						try{
							jumpIdxStr = removingRawUrlPath.substring(removingRawUrlPath.indexOf("page=") + 5);
							if(jumpIdxStr.indexOf('&') != -1)
								jumpIdxStr=jumpIdxStr.substring(0, jumpIdxStr.indexOf('&'));
							
						} catch(Exception ex){
							jumpIdxStr = "1";
						}
						Bundle bundle = new Bundle(); 
						try{
						// Pages in the URL count from 1 and JumpPage counts from 0, so "12"
						// becomes 11; text that is not a number gives 0.
						bundle.putInt("JumpPage",  Integer.parseInt(jumpIdxStr) - 1);
						Log.d(DEV, "JumpPage is " + bundle.getInt("JumpPage"));
						}catch(NumberFormatException ex){
							//沒有指定頁面，故直接進第一頁
							bundle.putInt("JumpPage", 0);
							Log.e(DEV, "JumpPage parseInt exception."); 
						}
						Message msg1 = new Message();
						// Message 19 carries the book folder in obj and the page in the Bundle,
						// for ChildHandler to open.
						msg1.what = 19;
						msg1.obj = TargetDirectoryPath;	
						msg1.setData(bundle);
						CommonThread.ChildHandler.sendMessage(msg1);
						

					}
				}
				else if(msg.getData().getString("type").equals("Zipprogress")){
					//這裡會傳進來的東西是(目前解壓縮完的檔案數/總檔案數)*100
					int i=Integer.parseInt(msg.getData().getString("data"));
					// The data is already a percentage, e.g. 7 of 20 entries gives "35"; bars are
					// brought to front so they stay above the cover.
					FliperBookCase.ImgObjPackage obj=FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
					if(obj!=null){
						if(obj.progressBar!=null){
							obj.progressBar.bringToFront();
							obj.progressBar.setVisibility(View.VISIBLE);
							obj.progressBar.setProgress(i);
						}
						if(obj.progressBar_detail != null){
							obj.progressBar_detail.bringToFront();
							obj.progressBar_detail.setVisibility(View.VISIBLE);
							obj.progressBar_detail.setProgress(i);
						}
					}else{
						Log.d(DEV,"obj == null");
					}
				}
				else{
					// Any other data is taken as the number of files done for the dialog. Text
					// that is not a number is ignored, and a null dialog would throw here.
					try{
						//畫面呈現目前解壓縮的進度
						progressDialog.setProgress(Integer.parseInt(msg.getData().getString("data")));
					}catch(NumberFormatException e)
					{
					}
				}
			}
			// Passes the message to Handler's default handling after the branches above.
			super.handleMessage(msg);
		}
		

	};
	//確認解壓目標位於指定資料夾內
	private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
		// Canonical paths resolve ".." segments and symbolic links, so "Book01/../../x" is
		// compared by where it really points. Failure to resolve throws IOException to the caller.
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator keeps sibling prefixes out, e.g. base "/r/Book1" does not accept
		// "/r/Book10/a.dat", since "/r/Book10" does not start with "/r/Book1/".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	private boolean deleteOriginalFile(String fileAbsolutePath){
		// Returns whatever BookEventFunction.deleteBook reports and logs only success.
		Log.d(DEV,"fileAbsolutePath= "+fileAbsolutePath);
		if(BookEventFunction.deleteBook(fileAbsolutePath)){
			Log.d(DEV,"刪除成功");
			return true;
		}
		return false;
	}
	private void deleteBook(){
		// Each listed book is deleted, and its entry is removed from booklist.dat in the same
		// parent folder, e.g. "/r/Book01" uses "/r/booklist.dat".
		if(deleteTargetFilePath!=null){
			for(int i=0;i<deleteTargetFilePath.size();i++){
				BookEventFunction.deleteBook(deleteTargetFilePath.get(i));
				modifyBookListFile(deleteTargetFilePath.get(i).substring(0,deleteTargetFilePath.get(i).lastIndexOf("/"))+File.separator+"booklist.dat",deleteTargetFilePath.get(i));
			}
		}
	}
	private boolean downLoadBookParser(){
		// Parses the book index to get the slice list and identifier that the TinCan upload needs,
		// and sets the global cipher flags and index versions as a side effect. It returns true
		// only when an index was parsed or at least found.
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser=spf.newSAXParser();
			IndexXmlPaser IndexXmlHandler=new IndexXmlPaser(context);
			File indexFile=null;
			boolean isIndexExist=false;
			// In single-book builds without expansion files the index ships in the app's assets,
			// with index2.xml used on phones when tablet and phone are kept separate.
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
				//平板電腦、手機分開放單一書的index
				if(Config.resourceIsSingleBookTabletPhoneSeperate){
					if(Config.platForm == GlobalSetting.PlatForm.Phone){
						parser.parse(context.getAssets().open("index2.xml"), IndexXmlHandler);
					}else{
						parser.parse(context.getAssets().open("index.xml"), IndexXmlHandler);
					}
				}else{
				parser.parse(context.getAssets().open(Config.singleBookRootPath+"index.xml"), IndexXmlHandler);
				}
				Log.d(DEV,"read data from assets");
				isIndexExist=true;
			}
			else{
			//判断 index.dat 是否存在
			String indexString=TargetDirectoryPath+File.separator+"index.dat";
			indexFile=new File(indexString);
			Log.d(DEV,"index: "+indexFile.getAbsolutePath());

			// With Config.isLeadconnCipher set, opening is attempted even when index.dat is
			// missing; the FileNotFoundException then reaches the IOException catch and the method
			// returns false.
			if(indexFile.exists()||Config.isLeadconnCipher)
			{
				Log.d(DEV, "indexFile exist");
				FileInputStream inputStream= new FileInputStream(indexFile);
				try{
					// A parse error is only logged, and the index still counts as found, so
					// loadedData holds whatever the handler gathered before the error.
					parser.parse(inputStream, IndexXmlHandler);
				}
				catch(Exception ex){
					Log.e(DEV,"parse error "+ex.toString());
				}
				finally{
					inputStream.close();
				}
				//預設不加密，存在CIPHER.dat時才啟用
				GlobalSetting.isCipherEnable = false;
				// GlobalSetting.isCipherEnable is first reset to false and becomes true only if
				// CIPHER.dat exists in the Config target folder, which may differ from
				// TargetDirectoryPath. For dynamic keys of version "2", that file's content
				// becomes Config.AESKey.
				if(Config.cipherEnable){
					File cipherFile = new File(Config.getTargetDirectoryPath()+"/CIPHER.dat");
					Log.d(DEV,"cipherFile path="+cipherFile.getAbsolutePath());
					if(cipherFile.exists()){
						GlobalSetting.isCipherEnable = true;
						Log.d(DEV,"cipherFile exist isCipherEnable= true");
						if(Config.dynamicBookAESKeyEnable &&
								Config.cipherVersion.equals("2")){/*2.0*/
								Log.d(DEV,"cipherFile path="+cipherFile.getAbsolutePath());
								Config.AESKey = FileOperation.readDataFromFile(cipherFile.getAbsolutePath());
								Log.d(DEV,"cipherFile AESKey loaded");
						}
					}
				}
				Log.d(DEV,"load index.dat");
				isIndexExist=true;
			}
			else{
				Log.d(DEV,"indexFile not exist");
			}
			}
			// The versions are copied even when no index was found, in which case they come from
			// an unused handler.
			Config.indexXmlVersion = IndexXmlHandler.getVersion();
			Config.operationRecordVersion = IndexXmlHandler.getOperationRecordVersion();
			// loadedData is replaced only when an index was found; callers read it only after a
			// true result.
			if(indexFile != null && indexFile.exists() || isIndexExist)
			{
				loadedData = new LoadedData();
				loadedData.ProcedureSliceList = IndexXmlHandler.getProcedureSliceList();
	        	loadedData.Identifier = IndexXmlHandler.getIdentifier();
			}
			return isIndexExist;
		} catch (ParserConfigurationException e) {
			DebugMessage.errorLog(DEV,"downLoadBookParser","ParserConfigurationException "+e.toString());
			return false;
		} catch (SAXException e) {
			DebugMessage.errorLog(DEV,"downLoadBookParser","SAXException "+e.toString());
			return false;
		} catch (IOException e) {
			// An IOException falls through to the final return false.
			DebugMessage.errorLog(DEV,"downLoadBookParser","IOException "+e.toString());
		}
		return false;
	}
	//發送訊息(畫面更新)
	private void sendMessage(String data){
		// type "" sends the message down the Handler's data-based branches; handler.sendMessage
		// queues it on the Handler's thread, so this can be called from worker threads.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("type","");
		bundle.putString("data", data);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	private void sendMessage(String type,String data){
		// Used for the bookcase-item messages, whose data is empty or a percentage.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("data", data);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	public void setDeleteTargetFilePath(ArrayList<String> deleteTargetFilePath){
		this.deleteTargetFilePath=deleteTargetFilePath;
	}
	
	/**
	 * Reads the title, author, outline, introduction and bookmark flag from an index file into
	 * bookXmlData; a missing file clears those fields.
	 */
	public void addAllInformation(String path, BookCache.BookXmlData bookXmlData) 
	{
		Log.d(DEV, "addAllInformation book "+bookXmlData.FilePath+" load info from index.dat");
		//解析書庫資訊
		File parseFile = new File(path);
		//判断 index.dat 是否存在
		if(parseFile.exists())
		{
			Log.d(DEV,"parseFile.exists");
			try{
			    // Parser and handler are kept in fields so addAllInformationConference can reuse
			    // SaxParser right after this call.
			    SaxFactory = SAXParserFactory.newInstance();
			    SaxParser = SaxFactory.newSAXParser();
			    // 得到 SAX 解析器对象后进行解析
			    saxHandler = new SaxXmlParser();
				// Parse errors are only logged, and the getters below then return whatever
				// saxHandler collected.
				SaxParser.parse(parseFile,saxHandler);
				}
			    catch(SAXException se)
			    {
			    	Log.e(DEV, se.toString());
			    }
			    catch(IOException ie)
			    {
			    	Log.e(DEV, ie.toString());
			    } catch (ParserConfigurationException e) {
					Log.e(DEV, e.toString());
					e.printStackTrace();
				}
				bookXmlData.BookName=saxHandler.getBookName();
				bookXmlData.Author=saxHandler.getBookAuthor();
				bookXmlData.Outline=saxHandler.getBookPurpose();
				bookXmlData.Introduction=saxHandler.getBookIntroduction();
				bookXmlData.IsBookMark=saxHandler.getIsBookMark();	
		}
		else //若解析檔不存在則清空
		{
			Log.d(DEV,"parseFile null");
			// A missing file leaves empty strings and false, not nulls, so later display code gets
			// no null fields.
			bookXmlData.BookName="";
			bookXmlData.Author="";
			bookXmlData.Outline="";
			bookXmlData.Introduction="";
			bookXmlData.IsBookMark=false;
		}
	}

	/**
	 * Fetches one book's metadata from a web service and fills bookXmlData, including a folder
	 * path derived from the file name; any failure becomes an HttpException.
	 */
	public void addAllInformationByWebService(String getMetaDataServiceURL,String getMetaDataServiceMethod,String UID,String PWD,String FileName,BookCache.BookXmlData bookXmlData) throws HttpException 
	{
		Log.d(DEV, "Unzipper.addAllInformationByWebService begins");
		try
		{
		WebService ws=new WebService(getMetaDataServiceURL,getMetaDataServiceMethod);
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("UID", UID);
		map.put("PWD", PWD);
		// The service is called with an empty token and device "android" alongside the caller's
		// UID, password and file name.
		map.put("Token", "");
		map.put("Device", "android");
		map.put("FileName", FileName);
		WebServiceBookMetaDataParser wsbmdp=new WebServiceBookMetaDataParser(ws.getWebServiceReportString(map));
		
		bookXmlData.BookID=wsbmdp.getBookID();
		bookXmlData.BookName=wsbmdp.getBookName();
		bookXmlData.Author=wsbmdp.getAuthor();
		bookXmlData.Outline=wsbmdp.getOutline();
		bookXmlData.Introduction=wsbmdp.getIntro();
		bookXmlData.IsBookMark=false;
		bookXmlData.Cover = wsbmdp.getCover();
		// The folder name is the file name up to its first dot, e.g. "Book01.apa" gives
		// .../Book01.
		bookXmlData.FilePath=Config.SDCardRoot+File.separator+Config.RootDirectoryPath+File.separator+FileName.substring(0,FileName.indexOf('.'));
		Log.d(DEV, "Unzipper.addAllInformationByWebService finished -> BookName = "+bookXmlData.BookName+" Author = "+bookXmlData.Author+" Outline = "+bookXmlData.Outline+" Introduction = "+bookXmlData.Introduction+" FilePath = "+bookXmlData.FilePath+" Cover = "+bookXmlData.Cover);
		}catch(Exception e)
    	{
			Log.d(DEV, "Unzipper.addAllInformationByWebService exception occur -> "+e.getMessage());
    		// The original exception is only logged; callers see a bare HttpException.
    		throw new HttpException();
    	}
	}
	/**
	 * Extracts attribute values by string search, not by an XML parser, so attribute order does
	 * not matter, but layout does.
	 */
	private class WebServiceBookMetaDataParser
	{
		private String BookID="";
		private String BookName="";
		private String Author="";
		private String Outline="";
		private String Intro="";
		private String Cover="";
		public WebServiceBookMetaDataParser(String xmlStr)
		{
			Log.d(DEV, "WebServiceBookMetaDataParser.xmlString"+xmlStr);
			BookName=Author=Outline=Intro=Cover=BookID="";
			// A value of a single space is turned into an empty value first, so that its closing
			// quote is still followed by a space.
			xmlStr = xmlStr.replace("=\" \"", "=\"\"");
			if(xmlStr.contains("BookID=\"")){
				String tempBookID = xmlStr.substring(xmlStr.indexOf("BookID=\"") + "BookID=\"".length());
				// BookID is optional. Each value runs from after Name=" up to the first quote
				// followed by a space, e.g. BookID="B7" Name=... gives "B7".
				BookID = tempBookID.substring(0,tempBookID.indexOf("\" "));
			}
			// The other five attributes are looked up the same way and are expected to be present.
			// A value not followed by a space gives indexOf -1, and the substring throws out of
			// the constructor.
			String tempBookName = xmlStr.substring(xmlStr.indexOf("BookName=\"") + "BookName=\"".length());
			String tempAuthor = xmlStr.substring(xmlStr.indexOf("Author=\"") + "Author=\"".length());
			String tempOutline = xmlStr.substring(xmlStr.indexOf("Outline=\"") + "Outline=\"".length());
			String tempIntro = xmlStr.substring(xmlStr.indexOf("Intro=\"") + "Intro=\"".length());
			String tempCover = xmlStr.substring(xmlStr.indexOf("Cover=\"") + "Cover=\"".length());
			BookName = tempBookName.substring(0,tempBookName.indexOf("\" "));
			Author = tempAuthor.substring(0,tempAuthor.indexOf("\" "));
			Outline = tempOutline.substring(0,tempOutline.indexOf("\" "));
			Intro = tempIntro.substring(0,tempIntro.indexOf("\" "));
			Cover = tempCover.substring(0,tempCover.indexOf("\" "));
		}
		public String getBookName(){
			return BookName;
		}
		public String getBookID(){
			return BookID;
		}
		public String getAuthor(){
			return Author;
		}
		public String getOutline(){
			return Outline;
		}
		public String getIntro(){
			return Intro;
		}
		public String getCover(){
			return Cover;
		}
	}
	/**
	 * Reads room, category and attachment names from index2.dat into bookXmlData; with no file
	 * present the fields keep their values.
	 */
	public void addAllInformationConference(String path, BookCache.BookXmlData bookXmlData)
	{
		Log.d("BOOKLIST", "book "+bookXmlData.FilePath+" load info from index2.dat");
		Log.d("BOOKLIST", "path="+path);
		//書庫新增 若存在index2.dat 才處理
		File parseFile = new File(path);
			if(parseFile.exists()){
				try{						
			    saxConferenceHandler= new SaxXmlParserConference();
			    // Reuses the parser made by addAllInformation. Any failure, including a parser
			    // that was never created, is only logged, and the getters are then read from the
			    // fresh handler.
			    SaxParser.parse(parseFile, saxConferenceHandler);				
				}
			    catch(Exception ie)
			    {
			    	Log.d("BOOKLIST", "e="+ie.getMessage());
			    }
				bookXmlData.RoomName=saxConferenceHandler.getRoomName();
				bookXmlData.CategoryName=saxConferenceHandler.getCategoryName();
				bookXmlData.AttachName=saxConferenceHandler.getAttachName();
				Log.d("BOOKLIST", "bookXmlData.RoomName="+bookXmlData.RoomName+"  bookXmlData.AttachName="+bookXmlData.AttachName);
			}
			else{
				Log.d("BOOKLIST", "path="+path+"   not exist");
			}
	}
	
	/**
	 * Returns the key used to unlock per-book AES keys, read from SharedPreferences when stored
	 * and fetched from the web service otherwise.
	 */
	private String getKeyOfAESKey(String getKeyOfAESKeyServiceURL,String getKeyOfAESKeyServiceMethod,String UID,String PWD)
	{
		SharedPreferences setting= context.getSharedPreferences(Config.sharedPreferenceName, 0);
		// 已儲存KeyOfAESKey時直接使用，否則向服務取得
		if (!setting.contains("KeyOfAESKey") || setting.getString("KeyOfAESKey", "").length()==0) {
			// A stored empty string counts as missing, so a failed fetch is tried again on the
			// next call.
			Log.d(DEV, "KeyOfAESKey not exist.");
			
			String KeyOfAESKey="";
			HashMap<String, Object> map= new HashMap<String, Object>(); 
			map.put("UID", UID);
			// The password is passed through CipherUtility.getEncodePassword before it is sent;
			// web-service exceptions are swallowed and leave the response empty.
			map.put("PWD", CipherUtility.getEncodePassword(PWD));
			String response="";
			try
			{
			WebService ceWS=new WebService(getKeyOfAESKeyServiceURL,getKeyOfAESKeyServiceMethod);
				response=ceWS.getWebServiceReportString(map);
			}catch(Exception e)
			{
			}
			// Only a response that is not empty and not "Error" is decoded with XCoder.XDecode;
			// otherwise the key stays empty.
			if(response.length()!=0 && !response.equalsIgnoreCase("Error")){
				KeyOfAESKey= XCoder.XDecode(response);
			}
			else{
				Log.e(DEV, "WebService failed.");
			}
			
			// The result is saved even when empty, which the check above treats as missing next
			// time.
			SharedPreferences.Editor editor = setting.edit(); 
			editor.putString("KeyOfAESKey", KeyOfAESKey);
			editor.commit();
			return KeyOfAESKey;
		}
		else
		{
			return setting.getString("KeyOfAESKey", "");
		}
	}
	/**
	 * Requests this book's encrypted AES key by archive file name, Base64-decodes it and decrypts
	 * it with EncodePassword, which the caller passes as the KeyOfAESKey. It returns "" on any
	 * failure.
	 */
	private String getBookAESKey(String getBookAESKeyServiceURL,String getBookAESKeyServiceMethod,String UID,String PWD,String EncodePassword, String BookFileName)
	{
		String BookAESKey="";
		try
		{
		WebService bookAESKeyWS=new WebService(getBookAESKeyServiceURL,getBookAESKeyServiceMethod);
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("UID", UID);
		map.put("PWD", CipherUtility.getEncodePassword(PWD));
		map.put("eBookFileName", BookFileName);
		
			WebServiceBookAESKeyParser wsbakp=new WebServiceBookAESKeyParser(bookAESKeyWS.getWebServiceReportString(map));
			// An empty AESKEY element leaves the result empty, and UnzipThreadNonSyn then writes
			// no CIPHER.dat.
			if(wsbakp.getAESKey().length() > 0)
				BookAESKey= new String(AESEncryptor.decrpytBytes(Base64.decode(wsbakp.getAESKey(), 0), EncodePassword)); 
		}catch(Exception e){
			
		}
		return BookAESKey;
	}
	/**
	 * Reads the text of an AESKEY element that is a direct child of the response's root; AESKey
	 * stays "" when none is found or parsing fails.
	 */
	private class WebServiceBookAESKeyParser
	{
		private String AESKey="";
		public WebServiceBookAESKeyParser(String xmlStr)
		{
			xmlStr = xmlStr.replace("=\" \"", "=\"\"");
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			//不接受DOCTYPE，避免載入外部實體
			try {
				// Documents with a DOCTYPE are refused when the parser supports this feature; if
				// it does not, the exception is ignored and parsing goes on without it.
				docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
			}
			 DocumentBuilder docBuilder;
			try {
				StringReader sr = new StringReader(xmlStr);
			       InputSource is = new InputSource(sr);
				docBuilder = docFactory.newDocumentBuilder();
				 Document doc=docBuilder.parse(is);
			       
		    	 Element  XmlRootElement=doc.getDocumentElement();  
		    	 if(XmlRootElement!=null)
		    	 {
			   		 NodeList Nodes=XmlRootElement.getChildNodes();
			   		for(int i =0; i<Nodes.getLength();++i)
			   		{
			   			// Only direct children of the root are checked, and a later AESKEY
			   			// overwrites an earlier one.
			   			if(Nodes.item(i).getNodeType() == Node.ELEMENT_NODE && "AESKEY".equals(Nodes.item(i).getNodeName()))
			   				{
			   				AESKey =Nodes.item(i).getFirstChild().getNodeValue();//AESKEY的子節點為text，所以需要取FirstChild
				   			
			   				}
			   	
			   		}
		    	 }//if
				
			} catch (Exception e) {
				Log.e(DEV,e.toString());
			}
			
		}
		public String getAESKey(){
			return AESKey;
		}
	}
	//從booklist中移除指定書籍並更新書籍數
	private void modifyBookListFile(String booklistPath,String filePath)
	{
		// Removes the first Book element whose FilePath attribute equals filePath from
		// booklist.dat, lowers BookNum by one and writes the file back; a file that cannot be
		// loaded is left alone.
		XmlFile = new File(booklistPath);
		BookListDocument =FliperBookCase.loader.LoadXML(XmlFile);//創建Document
		if(BookListDocument!=null)
		{
		XmlRootElement=BookListDocument.getDocumentElement();
		// The root is detached from the document while it is edited and appended again before
		// writing.
		BookListDocument.removeChild(XmlRootElement);
		BookNodeList=XmlRootElement.getElementsByTagName("Book");
		boolean isRemoved=false;
		// Only the first match is removed, and later duplicates stay.
		for(int i=0;i<BookNodeList.getLength();i++)
		{
			if(((Element) BookNodeList.item(i)).getAttribute("FilePath").equals(filePath)){
				((Element) BookNodeList.item(i)).getParentNode().removeChild(BookNodeList.item(i));
				isRemoved=true;
				break;
				}
		}
		// BookNum is decremented only if a Book was removed, e.g. "5" becomes "4"; a value that is
		// not a number throws NumberFormatException out of this method.
		BookNum =Integer.parseInt(XmlRootElement.getAttribute("BookNum"));
		XmlRootElement.setAttribute("BookNum", String.valueOf(isRemoved ? BookNum-1 : BookNum));
		BookListDocument.appendChild(XmlRootElement);
		WriteBackXmlFile();
		}
	}
	
	/** 将XML写入xml文件的方法  */
	public  void  WriteBackXmlFile()
	{
		
		// Serializes BookListDocument as indented UTF-8 XML into a string and overwrites XmlFile
		// with it; both fields come from modifyBookListFile.
		DOMSource domSource = new DOMSource(BookListDocument);								// 将整个文档树加入到
		Transformer trans;																	// StreamResult中
		try 
			{
			trans = TransformerFactory.newInstance().newTransformer();	//建立Transformer
			trans.setOutputProperty(OutputKeys.METHOD, "xml");			//设置输出结果形式
			trans.setOutputProperty(OutputKeys.ENCODING, "utf-8");		//或输出编码
			// Uses a 4-space indent for the Apache transformer; a transformer without this
			// property leaves it out.
			trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");//格式化
			trans.setOutputProperty(OutputKeys.INDENT, "yes");		
			
				
				StringWriter stringWriter = new StringWriter();
				StreamResult result = new StreamResult(stringWriter); 
				trans.transform(domSource, result);
				// The whole document is built in memory first, so a transform error leaves the old
				// file untouched. Errors are only printed.
				String XmlData = stringWriter.toString();
					if(!XmlFile.exists())
					{
					XmlFile.createNewFile();
					}
						FileWriter fileWriter;
						fileWriter = new FileWriter(XmlFile);
						fileWriter.write(XmlData);                                        //写入目前所更改的XML档案
						fileWriter.close();		
			} catch (TransformerConfigurationException e)
			{
				e.printStackTrace();	
			} catch (TransformerException e) 
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
	}

public void unzipError(){
	// Shows a short centered toast with the localized "verifing" text.
	Toast toast=Toast.makeText(context,Utility.getString("verifing", "驗證中")+"...", Toast.LENGTH_SHORT);
	toast.setGravity(Gravity.CENTER, 0, 0);
	toast.show();
}

	/**
	 * Checks that path.get(0) is a supported book, optionally fetches the book key, extracts the
	 * index first to read OSVersion, extracts everything with renaming, places a cover, then sends
	 * "SynUnzipping complete". Zip and I/O errors send "Unzipping error".
	 */
	private class UnzipThreadNonSyn extends Thread {
		@Override
		public void run(){
			try{
			 String account="";
			 String password="";
			 // The logged-in account and password are used when not blank; otherwise Config
			 // defaults are used for the key services.
			 if(GlobalSetting.Account.trim().length()>0)
				 account=GlobalSetting.Account;
			 else
				 account=Config.defaultAccount;
			 
			  if(GlobalSetting.PassWord.trim().length()>0)
				  password=GlobalSetting.PassWord;
			 else
				 password=Config.defaultPassWord;
			    /*則建立檔案存放解壓縮後的檔案*/
				File targetDirectory = new File(TargetDirectoryPath);
				// The TEMP marker under Resource tells a resumed run that the book is still being
				// downloaded.
				String TMEP_path =  TargetDirectoryPath+"/Resource/TEMP";
				DebugMessage.informationLog(DEV,"UnzipThreadNonSyn.run","判斷要解壓的檔案是否是電子書");
				boolean isBook = false;
				boolean aca = false;
				List fileHeaders;
				try{
					// path must hold at least one archive; only index 0 is read here and below.
					fileHeaders = new ZipFile(path.get(0)).getFileHeaders();
					String fileExtension = ImportingBookOperation.getExtension(path.get(0).toString());
					// Book archives need an entry named exactly "index.dat" or "index.xml" at the
					// archive root, so "sub/index.xml" does not qualify.
					if(fileExtension.equals(Config.FinalFileExtension) || fileExtension.equals(Config.FileExtension) || fileExtension.equals(Config.OptionFileExtension)){
						for(int i=0;i<fileHeaders.size();i++){
							if(((FileHeader)fileHeaders.get(i)).getFileName().equals("index.dat") || ((FileHeader)fileHeaders.get(i)).getFileName().equals("index.xml")){
								isBook = true;
								break;
							}
						}
					}
					else if(fileExtension.equals("html5")){
						// "html5" archives need a root "index.html".
						for(int i=0;i<fileHeaders.size();i++){
							if(((FileHeader)fileHeaders.get(i)).getFileName().equals("index.html")){
								isBook = true;
								break;
							}
						}
					}
					else if(fileExtension.equals("epub") || fileExtension.equals("epubc")){
						// epub and epubc archives are accepted without checking their contents.
						isBook = true;
					}
					else if(fileExtension.equals("aca")){
						// aca archives need a root index.dat in any letter case, and set aca
						// rather than isBook, which later turns off all renaming.
						for(int i=0;i<fileHeaders.size();i++){
							if(((FileHeader)fileHeaders.get(i)).getFileName().toLowerCase().equals("index.dat")){
								aca = true;
								break;
							}
						}
					}
					// Unsupported or invalid archives send "Unzipping failed", which deletes the
					// target folder.
					if(!isBook && !aca){
						sendMessage("Unzipping failed");
						return;
					}
				}catch(ZipException checkException){
					Log.e(DEV, checkException.toString());
					sendMessage("Unzipping failed");
					return;
				}
				
				// Old books are removed only after the archive has passed the checks.
				if(Config.isNewImportMode){
					deleteBook();
				}
				
					Log.d(DEV, "TargetDirectoryPath = "+TargetDirectoryPath);
					// A new folder gets the TEMP marker when temp folders are used while
					// downloading.
					if(!targetDirectory.exists()){
							Log.d(DEV, TargetDirectoryPath+ " not exist");
							targetDirectory.mkdirs();
							if(Config.isCreateTempDirectoryOnDownloading)
								DownLoader.createTempFile(TMEP_path);
					}
					
					//動態書籍金鑰：下載書籍時產生CIPHER.dat
						if(Config.cipherEnable){
							// For version "2" dynamic keys, the book key is fetched with the
							// cached key and written to CIPHER.dat, which downLoadBookParser later
							// reads back as Config.AESKey.
							if(Config.dynamicBookAESKeyEnable && Config.cipherVersion.equals("2") /*2.0*/){
								String KeyOfAESKey = getKeyOfAESKey(Config.GetKeyOfAESKeyServiceURL, Config.GetKeyOfAESKeyServiceMethod, account, password);//取得
								Log.d(DEV,"GetKeyOfAESKeyService value length="+KeyOfAESKey.length());
								File bookFile = new File(path.get(0));
								String BookKey = getBookAESKey(Config.GetBookAESKeyServiceURL, Config.GetBookAESKeyServiceMethod, account, password,KeyOfAESKey,bookFile.getName());
								if(BookKey.length() > 0)
									FileOperation.writeStringToFile(TargetDirectoryPath + File.separator + "CIPHER.dat", BookKey);
							}
						}
					// Without a TEMP marker the archive must still exist; otherwise the thread
					// ends without sending any message.
					if(!new File(TMEP_path).exists()){
						if(path.size()>0){
							if(!new File(path.get(0)).exists()){
								return;
							}
						}else{
							return;
						}
					}
						// Switches the item's progress bars to yellow and resets them before any
						// entry is written.
						sendMessage("SynUnzipping start","");
						ZipFile zipFile;
						try{
						// An archive that cannot be opened is deleted and reported only when
						// offset download is on; otherwise the thread just ends.
						zipFile = new ZipFile(path.get(0));
						}catch(ZipException MSe){
							Log.e(DEV, MSe.toString());
							if(Config.isEnableOffsetDownload){
								File fileEpub = new File(path.get(0));
								if(fileEpub.exists())
									fileEpub.delete();
									
								sendMessage("Unzipping error");
							}
							return;
						}
						/*若設定zip壓縮檔需密碼的話*/
						if (zipFile.isEncrypted()) {
							/*則setPassword(密碼)*/
							zipFile.setPassword(Config.cipherKey);//密碼要和壓縮檔設定的密碼一樣
						}
						int m=0;//表目前已經解壓縮完的檔案數
						// max counts every header, including skipped ones, so progress can end
						// below 100.
						int max = fileHeaders.size();
						//visionOS[0]: 支援目前平台, visionOS[1]: 為HTML5
						boolean visionOS[] = {false,false};
						//先將第一個index.xml解壓為index.dat並讀取OSVersion
						for (int k = 0; k < fileHeaders.size(); k++) {
							// 取得每一個檔案
							FileHeader fileHeader = (FileHeader) fileHeaders.get(k);
							// First pass: only the first entry ending in index.xml is extracted,
							// as index.dat, and parsed to learn which platforms the book supports.
							if(fileHeader!=null){
								// 取得每一個檔案的絕對路徑，將Windows的\符號換成/符號
								String f = TargetDirectoryPath + File.separator+ fileHeader.getFileName().replace("\\", "/");
								// Backslashes in entry names are changed to "/" so archives made
								// on Windows get proper subfolders.
								if(f.endsWith("index.xml")){
									f=f.substring(0,f.lastIndexOf("."))+".dat";
									File extractedFile = new File(f);
									if (!isInsideDirectory(new File(TargetDirectoryPath), extractedFile)) {
										Log.e(DEV, "Skipping zip entry outside target directory: " + fileHeader.getFileName());
										continue;
									}
									File extractedDir = new File(extractedFile.getAbsolutePath().substring(0, extractedFile.getAbsolutePath().lastIndexOf("/")));
									if(!extractedDir.exists())
										extractedDir.mkdirs();
									ZipInputStream inputStream = zipFile.getInputStream(fileHeader);
									OutputStream outputStream = null;
									try{
									byte[] readBuff = new byte[2048]; 
									int readLen = -1; 
									outputStream = new FileOutputStream(extractedFile);
							        while ((readLen = inputStream.read(readBuff)) != -1) { 
							        	outputStream.write(readBuff, 0, readLen); 
							        }
									}finally{
										if (outputStream != null)
											outputStream.close();
										if (inputStream != null)
											inputStream.close();
									}
							        UnzipUtil.applyFileAttributes(fileHeader, extractedFile);
							        SAXParserFactory spf = SAXParserFactory.newInstance();
								    SAXParser parser;
									try {
										parser = spf.newSAXParser();
										IndexXmlPaser IndexXmlHandler = new IndexXmlPaser(context);
										// Single-book builds read the index from assets, as
										// downLoadBookParser does, instead of the file just
										// written.
										if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
											//平板電腦、手機分開放單一書的index
											if(Config.resourceIsSingleBookTabletPhoneSeperate){
												if(Config.platForm == GlobalSetting.PlatForm.Phone){
													parser.parse(context.getAssets().open("index2.xml"), IndexXmlHandler);
												}else{
													parser.parse(context.getAssets().open("index.xml"), IndexXmlHandler);
												}
											}else{
												parser.parse(context.getAssets().open(Config.singleBookRootPath+"index.xml"), IndexXmlHandler);
											}
										}
										else{
											FileInputStream indexInputStream = new FileInputStream(extractedFile);
											try{
												parser.parse(indexInputStream, IndexXmlHandler);
											}finally{
												indexInputStream.close();
											}
										}
										// Without OSVersion checking, both flags stay false, and
										// the second pass renames files as usual.
										if(Config.checkOSVersionEnable){
											if(IndexXmlHandler.getOSVersion() != null){
												// A semicolon-separated list, e.g.
												// "AndroidPhone;HTML5" on a phone gives {true,true},
												// and on a tablet {false,true}; plain "Android"
												// matches both.
												String[] strOSVersion = IndexXmlHandler.getOSVersion().split(";");
												if(strOSVersion != null && strOSVersion.length > 0){
													for(int i=0;i< strOSVersion.length;i++){
														if(Config.platForm == GlobalSetting.PlatForm.Tablet){//平板模式
															if(strOSVersion[i].equals("AndroidTablet")||strOSVersion[i].equals("Android"))
																visionOS[0] = true;
														}
														else{
															if(strOSVersion[i].equals("AndroidPhone")||strOSVersion[i].equals("Android"))
																visionOS[0] = true;
														}
														if(strOSVersion[i].toLowerCase().equals("html5"))
															visionOS[1] = true;
													}
												}
											}
										}
									} catch (ParserConfigurationException e) {
										
										e.printStackTrace();
									} catch (org.xml.sax.SAXException e) {
										
										e.printStackTrace();
									}
									// Stops after the first index.xml, whether or not it parsed.
									break;
								}
							}
						}
						// Second pass writes every entry, including index.xml again, which lands
						// on index.dat when renaming applies.
						for (int k = 0; k < fileHeaders.size(); k++) {
							// 取得每一個檔案
							FileHeader fileHeader = (FileHeader) fileHeaders.get(k);
							if(fileHeader!=null){
								// 取得每一個檔案的絕對路徑
								String f = TargetDirectoryPath + File.separator+ fileHeader.getFileName().replace("\\", "/");
								//swf/iset/fset/fset2/hamaarmap 與 index.htm(l) 以外的檔案改為.dat；不支援平台的HTML5或VR檔則不改
								if((visionOS[0] || !visionOS[1]) && f.substring(f.lastIndexOf("/")+1).contains(".")&&(f.substring(f.lastIndexOf(".")+1).compareTo("swf")!=0) && (f.substring(f.lastIndexOf(".")+1).compareTo("iset")!=0) && (f.substring(f.lastIndexOf(".")+1).compareTo("fset")!=0) && (f.substring(f.lastIndexOf(".")+1).compareTo("fset2")!=0) && (f.substring(f.lastIndexOf(".")+1).compareTo("hamaarmap")!=0) && (!f.endsWith("index.htm")) && (!f.endsWith("index.html")) && !aca){
									// Renaming is skipped for aca books and for HTML5-only books
									// on an unsupported platform. Otherwise "img/a.png" becomes
									// "img/a.dat", except for swf, iset, fset, fset2, hamaarmap
									// and index.htm(l), or names without a dot in the last
									// segment.
									try{
										f=f.substring(0,f.lastIndexOf("."))+".dat";
										}catch(Exception ex){}
								}
								File extractedFile = new File(f);
								// As in unzipThread, entries whose final path resolves outside the
								// folder are logged and skipped.
								if (!isInsideDirectory(new File(TargetDirectoryPath), extractedFile)) {
									Log.e(DEV, "Skipping zip entry outside target directory: " + fileHeader.getFileName());
									continue;
								}
								if (!fileHeader.isDirectory()) {
									File extractedDir = new File(extractedFile.getAbsolutePath().substring(0, extractedFile.getAbsolutePath().lastIndexOf("/")));
									if(!extractedDir.exists())
										extractedDir.mkdirs();
									ZipInputStream inputStream = zipFile.getInputStream(fileHeader);
									OutputStream outputStream = null;
									try{
									byte[] readBuff = new byte[2048]; 
									int readLen = -1; 
									outputStream = new FileOutputStream(extractedFile);
							        while ((readLen = inputStream.read(readBuff)) != -1) { 
							        	outputStream.write(readBuff, 0, readLen); 
							        }
									}finally{
										if (outputStream != null)
											outputStream.close();
										if (inputStream != null)
											inputStream.close();
									}
							        UnzipUtil.applyFileAttributes(fileHeader, extractedFile);
								   m++;//表示又完成一個檔案
							        // Sends a whole percentage, e.g. 7 done of 20 gives 700/20 =
							        // 35.
							        sendMessage("Zipprogress",String.valueOf(m*100/max));
								}else{
									extractedFile.mkdirs();
									m++;//表示有完成一個檔案
									sendMessage("Zipprogress",String.valueOf(m*100/max));
								}
							}
						}
						//處理書籍封面
						File epubf=new File(TargetDirectoryPath + File.separator + TargetDirectoryPath.substring(TargetDirectoryPath.lastIndexOf("/")+1)+ ".epub");
						// The cover ends up as Resource/TitlePage.dat. An epub book is detected by
						// <folder>/<folderName>.epub, e.g. ".../Book01/Book01.epub".
						File htmlf=new File(TargetDirectoryPath + File.separator + "index.html");
						// Non-epub books: an HTML5 book copies Resource/TitlePage.jpg, or writes
						// the bundled html5_cover.png as JPEG; an aca book uses its storyboard.
						if(!epubf.exists()){
							if(htmlf.exists()){
								Log.d(DEV,"html file exist, ready to copy book cover.");
								File titleFile = new File(TargetDirectoryPath+"/Resource/TitlePage.jpg");
								if (!titleFile.exists()){
									//若無則抓出共同封面
									Bitmap commonCover = LoadAssetsImage.loadBitmap("html5_cover.png", Bitmap.Config.ARGB_8888);
									// Writes into Resource without creating it, so that folder
									// must come from the archive; otherwise the exception ends in
									// "Unzipping error".
									FileOutputStream fos = new FileOutputStream(TargetDirectoryPath+"/Resource/TitlePage.dat");
									commonCover.compress(Bitmap.CompressFormat.JPEG,100,fos);
									fos.close();
									commonCover.recycle();
								}
								else{
									FileInputStream titlefi = new FileInputStream(titleFile);
									FileOutputStream titlefo = new FileOutputStream(new File(TargetDirectoryPath+"/Resource/TitlePage.dat"));
									byte[] TitleBytes = new byte[1024];
									int count_Title;
									while((count_Title=titlefi.read(TitleBytes))>0)
										titlefo.write(TitleBytes, 0, count_Title);
									titlefi.close();
									titlefo.close();
									Log.d(DEV,"HTML5 cover copy finish.");
								}
							}
							else if(aca){
								// The aca cover is the first file that listFiles returns from
								// Resources/Storyboard; File.listFiles gives no ordering
								// guarantee.
								Log.d(DEV,"VR file exist, ready to copy cover.");
								File titleFile = new File(TargetDirectoryPath+"/Resources/Storyboard");
								if (titleFile.isDirectory() && titleFile.listFiles().length > 0){
									//以Storyboard中第一個檔案作為封面
									File defPageZip = new File(TargetDirectoryPath+"/Resource");
									if(!defPageZip.exists())
										defPageZip.mkdirs();
									FileInputStream titlefi = new FileInputStream(titleFile.listFiles()[0]);
									FileOutputStream titlefo = new FileOutputStream(new File(TargetDirectoryPath+"/Resource/TitlePage.dat"));
									byte[] TitleBytes = new byte[1024];
									int count_Title;
									while((count_Title=titlefi.read(TitleBytes))>0)
										titlefo.write(TitleBytes, 0, count_Title);
									titlefi.close();
									titlefo.close();
									Log.d(DEV,"VR cover copy finish.");
								}
							}
						}
						else{
							// For epub, an existing TitlePage.dat is kept. Otherwise
							// TitlePage.png, then TitlePage.jpg, is renamed to it, then the cover
							// found by EPubUtility, then the bundled ePub_cover.png.
							File rd=new File(TargetDirectoryPath+File.separator+Config.ResourceDirectoryPath);
							if(!rd.exists())
								rd.mkdirs();
							DebugMessage.informationLog(DEV,"UnzipThreadNonSyn.run","準備複製電子書的封面");
							File datFile=new File(TargetDirectoryPath+File.separator+Config.ResourceDirectoryPath+File.separator+"TitlePage.dat");
							if (!datFile.exists()){//若無則抓書裡面的封面
								File pngFile = new File(TargetDirectoryPath+File.separator+Config.ResourceDirectoryPath+File.separator+"TitlePage.png");
								File jpgFile = new File(TargetDirectoryPath+File.separator+Config.ResourceDirectoryPath+File.separator+"TitlePage.jpg");
								if(pngFile.exists()){
									pngFile.renameTo(datFile);
								}
								else if(jpgFile.exists()){
									jpgFile.renameTo(datFile);
								}
								else{
									String coverPath = EPubUtility.getCoverPath(TargetDirectoryPath + File.separator);
									if(coverPath != null && !coverPath.equals("")){
										FileOperation.copyFile(coverPath,TargetDirectoryPath + File.separator + "Resource" + File.separator + "TitlePage.dat");
									}else{
										DebugMessage.informationLog(DEV,"UnzipThreadNonSyn.run","電子書內無封面, 代入共用封面");
										Bitmap commonCover = LoadAssetsImage.loadBitmap("ePub_cover.png", Bitmap.Config.ARGB_8888);
										FileOutputStream fos = new FileOutputStream(new File(TargetDirectoryPath+"/Resource/TitlePage.dat"));
										commonCover.compress(Bitmap.CompressFormat.JPEG,100,fos);
										fos.close();
										commonCover.recycle();
									}
								}
							}
						}
					
						//若有封面網址則下載封面
						Bitmap coverBitmap = null;
						try{
							// A cover URL from setCoverURL overrides all of the above; download
							// errors leave the existing cover.
							if(coverUrl.length()>0){
								coverBitmap = BitmapOperation.getUrlBitMap(coverUrl);
							}
							else{
								Log.d(DEV,"cover bitmap is null.");
							}
							
						}catch(Exception e){
							Log.d(DEV,"fail to get book cover by web.");
							coverBitmap = null;
						}
	        			if(coverBitmap != null){
	        				Log.d(DEV,"cover bitmap load completed.");
	        				String coverPath=TargetDirectoryPath+File.separator+"Resource"+File.separator+"TitlePage.dat";
		        				try {
				    				Bitmap bitmapResize;
				    				new File(coverPath).delete();
				    				FileOutputStream fos = new FileOutputStream(coverPath);
				    				// The downloaded cover is scaled to 166 by 166 by
				    				// BitmapOperation.zoomBitmap and written as JPEG at quality
				    				// 100.
				    				bitmapResize = BitmapOperation.zoomBitmap(coverBitmap, 166, 166);
				    				bitmapResize.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				    				fos.close();
				    			} catch (FileNotFoundException e) {
				    				Log.d(DEV,"FileNotFoundException occur.");
				    			} catch (IOException e) {
				    				Log.d(DEV,"IOException occur.");
				    			}
		        			}
							// Creates the Config.doneEditBook marker file in the book folder when
							// that bookcase mode is on.
							if(Config.IsGoEzB_BookCase){
				  				File doneEditBook =  new File(TargetDirectoryPath + File.separator + Config.doneEditBook);
				  				if(!doneEditBook.exists()){
				  					doneEditBook.createNewFile();
				  				}
				  			}
							// Sent only after every step above succeeded; the Handler then
							// rebuilds the bookcase entry and advances the queue.
							sendMessage("SynUnzipping complete","");
				}catch (ZipException e) {
					// Zip or I/O failures anywhere above, including cover writing, send "Unzipping
					// error", which drops the queue entry and deletes the folder.
					DebugMessage.errorLog(DEV,"UnzipThreadNonSyn.run","ZipException: "+e.toString());
					sendMessage("Unzipping error");
				}catch (IOException ie) {
					DebugMessage.errorLog(DEV,"UnzipThreadNonSyn.run","IOException: "+ie.toString());
					sendMessage("Unzipping error");
				}
		}
	}
}
