package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.Config;

public class FliperBookCase extends Activity
{
	private enum loadingThreadAction{
        DO_NOTHING,BUILD_BOOK_CASE,
        SHOW_PROGRESS_DIALOG,HIDE_PROGRESS_DIALOG,REBUILD_BOOK_CASE_WITH_KEYWORD,SET_PROGRESS_DIALOG_MESSAGE,SET_PROGRESS_DIALOG_TITLE
    	,START_INITIAL_DETAIL_THREAD,INITIAL_BOOK,CLEAN_ALL_BOOK,REQUEST_FLIPPER_DETAIL_LAYOUT,REBUILD_BOOK_CASE_WITHOUT_KEYWORD
    };
	public static int layerHeight;
	private int layerBookNum;
	private boolean bookMovable;
	private boolean bookLongClickable;
	private boolean isNewtonCase;
	private boolean isAllsearch;
	
	public static BookCache bookCache;
	
	public static BookListXml bookList;
	public BookCaseDetailView bookcaseDetailLayout;
	public ArrayList<BookCache.BookXmlData> XmlList;
	public ArrayList<BookCache.BookXmlData> XmlListBack;
	private ArrayList<CategoryXmlData> categoryXmlDataList;
	ProgressDialog pd;
	
	public Handler loadingThread;
	public static Hashtable<String, ImgObjPackage> ImgObjDic = new Hashtable<String, ImgObjPackage>();
	public class CategoryXmlData
	{
		public String categoryName = "";
		public String categoryID = "";
		public String parentID = "";
	}
	public static class ImgObjPackage
	{
		String DEV = "ImgObjPackage";
		public ImageView img;
		public ImageView img_detail;
		public BookCache.BookXmlData data;
		public ImageView stateImg;
		public ImageView stateImg_detail;
		public View.OnClickListener pauseDownloadListener;
		public View.OnClickListener resumeDownloadListener;
		public View.OnClickListener pauseDownloadListener_detail;
		public View.OnClickListener resumeDownloadListener_detail;
		public String downloadingPath;
		public RelativeLayout imageLayout;
		public ProgressBar progressBar;
		public ProgressBar progressBarInverse;
		public ProgressBar progressBar_detail;
		public ProgressBar progressBarInverse_detail;
		public RelativeLayout imageLayout_detail;
		public Button downloadBtn_detail;
		public RelativeLayout markLayout = null;
		public TextView bookName = null;
		public boolean longClickable =true;
		public ImgObjPackage(ImageView img, BookCache.BookXmlData data)
		{
			this.img = img;
			this.data = data;
		}
		/**
		 * Entries in ImgObjDic are keyed by FilePath, so there is one entry per book path. If one
		 * exists, that entry is updated and this object only copies its fields. The copy does not
		 * follow later changes, and this object is not stored.
		 */
		public ImgObjPackage(ImageView img, BookCache.BookXmlData data, ProgressBar progressBar,
				Button downloadBtn_detail, View.OnClickListener pauseDownloadListener_detail, View.OnClickListener resumeDownloadListener_detail)
		{
			if (ImgObjDic.containsKey(data.FilePath) == true)
			{
				ImgObjPackage iop = ImgObjDic.get(data.FilePath);
				iop.img = img;
				iop.img_detail = img;
				iop.progressBar_detail = progressBar;
				iop.downloadBtn_detail = downloadBtn_detail;
				iop.pauseDownloadListener_detail = pauseDownloadListener_detail;
				iop.resumeDownloadListener_detail = resumeDownloadListener_detail;
				
				this.img = iop.img;
				this.img_detail = iop.img_detail;
				this.data = iop.data;
				this.progressBar_detail = iop.progressBar_detail;
				this.downloadBtn_detail = iop.downloadBtn_detail;
				this.pauseDownloadListener_detail = iop.pauseDownloadListener_detail;
				this.resumeDownloadListener_detail = iop.resumeDownloadListener_detail;
			}
			else
			{
				this.img = img;
				this.img_detail = img;
				this.data = data;
				this.progressBar_detail = progressBar;
				this.downloadBtn_detail = downloadBtn_detail;
				this.pauseDownloadListener_detail = pauseDownloadListener_detail;
				this.resumeDownloadListener_detail = resumeDownloadListener_detail;

				ImgObjDic.put(data.FilePath, this);
			}


		}

		/**
		 * Keeps the stored entry in step with this object, which may only be a copy of it.
		 */
		public void set_imageLayout_detail(RelativeLayout imageLayout_detail)
		{
			this.imageLayout_detail = imageLayout_detail;
			if (ImgObjDic.containsKey(data.FilePath) == true)
				ImgObjDic.get(data.FilePath).imageLayout_detail = imageLayout_detail;
		}
		public ImgObjPackage(ImageView img, BookCache.BookXmlData data, ProgressBar progressBar,
				ProgressBar progressBarInverse, String type, ImageView stateImg, View.OnClickListener pauseDownloadListener, View.OnClickListener resumeDownloadListener)
		{
			if (ImgObjDic.containsKey(data.FilePath) == true)
			{

				ImgObjPackage iop = ImgObjDic.get(data.FilePath);
				
				// Only the exact type "normal" fills the shelf views. Any other value fills the
				// detail views.
				if (type.equals("normal"))
				{
					iop.img = img;
					iop.stateImg = stateImg;
					iop.progressBar = progressBar;
					iop.progressBarInverse = progressBarInverse;
					iop.pauseDownloadListener = pauseDownloadListener;
					iop.resumeDownloadListener = resumeDownloadListener;
				}
				else
				{
					iop.img_detail = img;
					iop.stateImg_detail = stateImg;
					iop.progressBar_detail = progressBar;
					iop.progressBarInverse_detail = progressBarInverse;
					iop.pauseDownloadListener_detail = pauseDownloadListener;
					iop.resumeDownloadListener_detail = resumeDownloadListener;
				}
				this.img = iop.img;
				this.img_detail = iop.img_detail;
				this.stateImg = iop.stateImg;
				this.stateImg_detail = iop.stateImg_detail;
				this.data = iop.data;
				this.progressBar = iop.progressBar;
				this.progressBar_detail = iop.progressBar_detail;
				this.progressBarInverse = iop.progressBarInverse;
				this.progressBarInverse_detail = iop.progressBarInverse_detail;
				this.pauseDownloadListener = iop.pauseDownloadListener;
				this.pauseDownloadListener_detail = iop.pauseDownloadListener_detail;
				this.resumeDownloadListener = iop.resumeDownloadListener;
				this.resumeDownloadListener_detail = iop.resumeDownloadListener_detail;
			}
			else
			{
				if (type.equals("normal"))
				{
					this.img = img;
					this.stateImg = stateImg;
					this.data = data;
					this.progressBar = progressBar;
					this.progressBarInverse = progressBarInverse;
					this.pauseDownloadListener = pauseDownloadListener;
					this.resumeDownloadListener = resumeDownloadListener;
				}
				else
				{
					this.img_detail = img;
					this.stateImg_detail = stateImg;
					this.data = data;
					this.progressBar_detail = progressBar;
					this.progressBarInverse_detail = progressBarInverse;
					this.pauseDownloadListener_detail = pauseDownloadListener;
					this.resumeDownloadListener_detail = resumeDownloadListener;
				}
				ImgObjDic.put(data.FilePath, this);

				Log.d(DEV, "ImgObjPackage is add to hash, FilePath key = " + data.FilePath);
			}
		}
	}

	/**
	 * Decodes only the header first to read the size, then reopens the file because that pass
	 * consumes the stream.
	 */
	public   static Bitmap LoadGraph(String strPath,  int width, int height)
	{
		File   file = new File(strPath);
		Bitmap image = null;
        InputStream in;
        try
        {     
            in = new BufferedInputStream(new FileInputStream(file));
            BitmapFactory.Options options =new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            
            in = new BufferedInputStream(new FileInputStream(file));
            // Subsampling applies only when both sides exceed the target. For example, 1200x1600
            // into 300x400 gives ratios 4 and 4, so inSampleSize is 4.
            if (options.outHeight > height && options.outWidth > width)
            {
            	   double heightRatio = (double)options.outHeight / (double)height;
                   double widthRatio = (double)options.outWidth / (double)width;                    
                   // Taking the smaller ratio, truncated, keeps the decoded bitmap at least as
                   // large as the target on both sides, so the final scale only shrinks it.
                   options.inSampleSize = (int)Math.min(heightRatio, widthRatio);
                   options.inJustDecodeBounds = false;
                   image = BitmapFactory.decodeStream(in, null, options);
            }
            else
            {
                image = BitmapFactory.decodeStream(in);        
            }
            in.close();         
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        // The result is always stretched to exactly width x height, so the aspect ratio is not
        // kept. Null is returned if decoding or reading fails.
        if (image != null)
        {
            return Bitmap.createScaledBitmap(image, width, height, true);
        }
        else
        {
            return image;
        }
	}
	
	public void updateDetailArea(BookCache.BookXmlData data,final boolean isDownloading,boolean isBookExist)
	{
			this.bookcaseDetailLayout.updateDetailArea(data,isDownloading, isBookExist);
	}
	
	/**
	 * Searches one directory level below the root, skipping "Download", and returns the first file
	 * whose name matches. The order depends on listFiles. Returns null when nothing matches or the
	 * root does not exist.
	 */
	public String getBookPathByBookName( String bookName) {
        File temp = new File(Config.SDCardRoot + '/' + Config.ModifyRootDirectoryPath);
       
       

        if (temp.exists()) {
            File[] file = temp.listFiles();
      

            for (int i = 0; i < file.length; i++) {
                String str = file[i].getAbsolutePath();
                str = str.substring(str.lastIndexOf('/') + 1, str.length());
                if (str.equals("Download"))
                    continue;
              
                if (!file[i].isDirectory())
                    continue;
                File bookDirectory = new File(file[i].getAbsolutePath());
                File[] bookFile = bookDirectory.listFiles();
                if (bookFile == null) {
                    continue;
                }
                for (int j = 0; j < bookFile.length ; j++) {
                    String filepath = bookFile[j].getAbsolutePath();
                    String filename = filepath.substring(filepath.lastIndexOf('/') + 1, filepath.length());
                  
                    if (filename.equals(bookName)) {
                        String path = bookFile[j].getAbsolutePath();
                        return path;

                    }
                }

            }
        }
        else {
            Log.d("FliperBookCase", "getBookPathByBookName  temp not exist");
        }

        return null;
    }
	 public void buildSearchedBook(final String keyword)
	    {
		 // A null or empty keyword leaves the shelf and the flags unchanged.
		 if (keyword == null || keyword.equals(""))
			 return;
		 	bookMovable = false;
       		
	        bookLongClickable = false;
	        Log.d("FliperBookCase", "FliperBookCase.buildSearchedBook start");
	        pd.setMessage("搜尋中，請稍候！");
	        // Filtering runs off the UI thread. The handler receives show, rebuild, hide in that
	        // order, so the dialog closes only after the rebuild has been posted.
	        new Thread(new Runnable(){

				@Override
				public void run() {
					loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
					
					ArrayList<BookCache.BookXmlData> tempXmlList = new ArrayList<BookCache.BookXmlData>();
		            for (int i = 0; i < XmlListBack.size(); i++)
		            {
		                BookCache.BookXmlData xmlData = XmlListBack.get(i);

		                if (xmlData.BookName.contains(keyword) || xmlData.Author.contains(keyword) ||
		                        xmlData.Introduction.contains(keyword) || xmlData.Outline.contains(keyword))
		                {
		                    // This rewrites FilePath on the same object held in XmlListBack, so
		                    // the full list sees the new path too.
		                    if (isNewtonCase)
		                        xmlData.FilePath = Config.lcde.mycp_data_dir + xmlData.FilePath.substring(xmlData.FilePath.indexOf("/wellero/Enewton"));
		                    tempXmlList.add(xmlData);
		                }
		            }
		            XmlList = tempXmlList;
		            
		            Message message = new Message();
		            // Message codes are enum ordinals, so reordering loadingThreadAction changes
		            // what the handler receives.
		            message.what = loadingThreadAction.REBUILD_BOOK_CASE_WITH_KEYWORD.ordinal();
		            message.obj = keyword;
		            loadingThread.sendMessage(message);
		            loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
				}
	        }).start() ;
	       

	    }
	 public void removeSearchedBook()
	    {
	        // Books can only be dragged outside the Newton case.
	        if (!isNewtonCase)
	        {
	            bookMovable = true;
	          
	            	bookLongClickable = true;
	        }

	        if (XmlList != null)
	            XmlList.clear();
	        if (categoryXmlDataList != null)
		        	categoryXmlDataList.clear();
	        // With isAllsearch set, XmlList is left empty instead of being restored.
	        // ArrayList.clone copies the list but shares the BookXmlData objects.
	        if (!isAllsearch)
	        	XmlList = (ArrayList<BookCache.BookXmlData>) XmlListBack.clone();
	        
	      

	        new Thread(new Runnable(){
				@Override
				public void run() {
					loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
					loadingThread.sendEmptyMessage(loadingThreadAction.REBUILD_BOOK_CASE_WITHOUT_KEYWORD.ordinal());
					loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
				}
			}).start();
	      

	    }
	 
	 public void setBookMovable(boolean bookMovable)
	 {
		 this.bookMovable = bookMovable;
	 }

	 @Override
	 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	 {
	 }
	
	/**
	 * This is the translucent copy of a book that follows the finger while dragging. It is
	 * invisible until shown and is sized to one book.
	 */
	public class MovingBook extends RelativeLayout
	{
		public BookCache.BookXmlData beginData;
		public float BeginX, BeginY;
		public float EndX, EndY;
		public ImageView img;
		public RelativeLayout.LayoutParams param;
		public RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		public MovingBook(Context context){
			super(context);

			img = new ImageView(context);
			img.setLayoutParams(imgParam);
			// An alpha of 168 out of 255 lets the shelf show through the dragged image.
			img.setAlpha(168);

			param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			param.width = bookCache.bookWidth;
			param.height = bookCache.bookHeight;
			this.setLayoutParams(param);
			this.addView(img);
			this.setVisibility(View.INVISIBLE);
		}

		public void setBeginPos(float x, float y)
		{
			this.BeginX = x;
			this.BeginY = y;
		}
		public void updateXY(int x, int y){
			// Offsets by half the book size so the image is centred on the touch point.
			param.leftMargin = x- bookCache.bookWidth/2;
			param.topMargin  = y- bookCache.bookHeight/2;
			this.requestLayout();
		}
		/**
		 * Converts a drag distance into whole cells. It rounds up once the remainder reaches four
		 * fifths of a cell. With size 100, a distance of 85 gives (85+20)/100 = 1 cell, while 75
		 * gives 0. The sign follows the direction.
		 */
		public int calMovingGrid(float from, float to, int size)
		{
			if (from > to) {
				return -(int) ( (from - to + size/5) / (float)size);
			}
			else {
	            return (int) ( (to - from +  size/5) / (float)size);
			}
		}
		public void setImage(BookCache.BookXmlData data)
		{
			beginData = data;
			img.setImageBitmap(bookCache.getImage(data));
		}
		public void finishMoving(float x, float y)
		{
			this.EndX= x;
			this.EndY= y;
            // A horizontal cell is one book plus the gap on each side.
            int moving_X = calMovingGrid(this.BeginX, this.EndX, bookCache.bookWidth + bookCache.imageGap*2);

            int moving_Y = calMovingGrid(this.BeginY, this.EndY, layerHeight);
            
            

            // Turns the row and column offset into a list offset. For example, with 5 books per
            // layer, one row down and one column left gives 5 - 1 = 4. Zero means the book was
            // dropped back in place.
            int EndIndex = moving_Y * layerBookNum + moving_X;
            if (EndIndex == 0)
                return;
  
            // The offset is relative to the book's position in bookList, which must match its
            // position in XmlList.
            int BeginIndex = bookList.findIndexByFilePath(beginData.FilePath);
            EndIndex += BeginIndex;


            if (EndIndex < 0 || EndIndex >= XmlList.size())
                return;

            // A book that is still downloading cannot be moved onto.
            BookCache.BookXmlData endBookXmlData = XmlList.get(EndIndex);
            if(endBookXmlData.isDownloading == true)
            {
                Log.d("finishMoving","endBookXmlData is Downloading.... can not move");
                return;
            }

            Log.d("finishMoving", "BeginIndex " + BeginIndex);
            Log.d("finishMoving", "EndIndex " + EndIndex);
            if (EndIndex < 0) {
                return; // Return Just do nothing
            }
            else if (EndIndex >= bookList.BookNumber()) {
                // Each step swaps the same pair in bookList and XmlList so both keep the same
                // order. The moved book shifts one slot at a time and the books in between slide
                // over by one.
                for (int i = BeginIndex ; i < bookList.BookNumber() - 1; i++) {
                    bookList.SwapElement(i, i + 1);
                    BookCache.BookXmlData tempXmlData = XmlList.get(i);
                    XmlList.set(i, XmlList.get(i+1));
                    XmlList.set(i + 1, tempXmlData);
                }
            }
            else if (BeginIndex > EndIndex) {
                for (int i = BeginIndex; i > EndIndex; i--) {
                    bookList.SwapElement(i, i - 1);
                    BookCache.BookXmlData tempXmlData = XmlList.get(i);
                    XmlList.set(i, XmlList.get(i-1));
                    XmlList.set(i - 1, tempXmlData);
                }
            }
            else {
                for (int i = BeginIndex; i < EndIndex; i++) {
                    bookList.SwapElement(i, i + 1);
                    BookCache.BookXmlData tempXmlData = XmlList.get(i);
                    XmlList.set(i, XmlList.get(i+1));
                    XmlList.set(i + 1, tempXmlData);
                }
            }


            if (EndIndex > XmlList.size())
                EndIndex = XmlList.size() - 1;

            // Only the range between the old and new positions is redrawn, then the order is
            // optionally saved before a full refresh.
            initialBook(BeginIndex, EndIndex);

            if (Config.isWriteBackBookListXML == true)
                bookList.WriteBackXmlFile();
            
            reFreshAllBook();
		}
	}
	

}
