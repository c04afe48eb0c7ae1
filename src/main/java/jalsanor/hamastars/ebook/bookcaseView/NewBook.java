/*
 * Builds and runs the add-or-edit form for one bookcase entry: a vertical column of labeled text
 * inputs on the left, a cover preview with a picture button on the right and a save button at the
 * bottom. Callers fill it through setNewBook or the single-field setters, and call setPicture
 * after a cover is chosen. The constructor sets no sizes, so reSize must run with the window size
 * before the form lays out properly. Save copies the inputs into a BookCache.BookXmlData and
 * either appends it to the shared FliperBookCase.bookList or, when Config.BookEdit is 1, refreshes
 * an existing entry; it then clears the form and closes the enclosing CustomWindow.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class NewBook extends RelativeLayout {
	Button BourseButton;
	Context context;
	/**
	 * Listener supplied by the creator; ImgSelect passes clicks from the picture button on to it.
	 */
	View.OnClickListener fileselect;
	LinearLayout linearLayout;
	LinearLayout linear1;
	TextView filePath;
	CustomEditText filePathInput;
	LinearLayout linear2;
	TextView categories;
	LinearLayout linear3;
	TextView bookName;
	CustomEditText bookNameInput;
	LinearLayout linear6;
	TextView author;
	CustomEditText authorInput;
	LinearLayout linear4;
	TextView outLine;
	CustomEditText outLineInput;
	LinearLayout linear5;
	TextView introduction;
	CustomEditText introductionInput;
	ImageView bookPreviewBackGround;
	RelativeLayout bookImageView;
	/**
	 * Besides showing the cover, its tag carries the cover path that Save copies into
	 * ImageIconPath; a null tag makes Save leave that field unchanged.
	 */
	ImageView bookPicture;
	Button BourseImageButton;
	Button SaveButton;
	
	/**
	 * Creates and nests the views and sets text and colours only; reSize supplies every width,
	 * height and margin.
	 */
	public NewBook(Context context,View.OnClickListener fileselect) {
		super(context);
		this.context = context;
		this.fileselect = fileselect;
		// 第一處 filePath
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linear1 = new LinearLayout(context);
		filePath  = new TextView(context);
		filePath.setText("電子書檔案：");
		filePath.setTextColor(Color.BLACK);
		linear1.addView(filePath);
		filePathInput = new CustomEditText(context);
		filePathInput.setText("");
		filePathInput.setTextColor(Color.BLACK);
		filePathInput.setSingleLine(true);
		// Disabled, so the path changes only through setPath, setFilePath or setNewBook.
		filePathInput.setEnabled(false);
		linear1.addView(filePathInput);
		linearLayout.addView(linear1);
		// 第二處 categories
		linear2 = new LinearLayout(context);
		categories = new TextView(context);
		categories.setText("分類：");
		categories.setTextColor(Color.BLACK);
		linear2.addView(categories);
		// 第三處 bookName
		linear3 = new LinearLayout(context);
		bookName = new TextView(context);
		bookName.setText("書名：");
		bookName.setTextColor(Color.BLACK);
		linear3.addView(bookName);
		bookNameInput = new CustomEditText(context);
		bookNameInput.setText("");
		bookNameInput.setTextColor(Color.BLACK);
		bookNameInput.setSingleLine(true);
		linear3.addView(bookNameInput);
		linearLayout.addView(linear3);
		// 第四處 author
		linear6 = new LinearLayout(context);
		author = new TextView(context);
		author.setText("作者：");
		author.setTextColor(Color.BLACK);
		linear6.addView(author);
		authorInput = new CustomEditText(context);
		authorInput.setText("");
		authorInput.setTextColor(Color.BLACK);
		authorInput.setSingleLine(true);
		linear6.addView(authorInput);
		linearLayout.addView(linear6);
		// 第五處 outLine
		linear4 = new LinearLayout(context);
		outLine = new TextView(context);
		outLine.setText("大綱：");
		outLine.setTextColor(Color.BLACK);
		linear4.addView(outLine);
		outLineInput = new CustomEditText(context);
		outLineInput.setText("");
		outLineInput.setTextColor(Color.BLACK);
		linear4.addView(outLineInput);
		linearLayout.addView(linear4);
		// 第六處 introduction
		linear5 = new LinearLayout(context);
		introduction = new TextView(context);
		introduction.setText("簡介：");
		introduction.setTextColor(Color.BLACK);
		linear5.addView(introduction);
		introductionInput = new CustomEditText(context);
		introductionInput.setText("");
		introductionInput.setTextColor(Color.BLACK);
		linear5.addView(introductionInput);
		linearLayout.addView(linear5);
		// Picture;
		bookPreviewBackGround = new ImageView(context);
		bookPreviewBackGround.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("bookpreviewbackground.png")));
		bookPreviewBackGround.setScaleType(ImageView.ScaleType.FIT_CENTER);
		bookPicture = new ImageView(context);
		bookPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		bookImageView = new RelativeLayout(context);
		// The background goes in first, so the cover, added second, is drawn on top of it.
		bookImageView.addView(bookPreviewBackGround);
		bookImageView.addView(bookPicture);
		addView(bookImageView);
		BourseImageButton = new Button(context);
		BourseImageButton.setBackgroundDrawable(new BitmapDrawable(
	    		LoadAssetsImage.loadBitmap("newbookbutton.png")));
		BourseImageButton.setText("選擇圖片");
		BourseImageButton.setTextColor(Color.BLACK);
		BourseImageButton.setOnClickListener(ImgSelect);
		addView(BourseImageButton);
		// Button
		SaveButton = new Button(context);
		SaveButton.setBackgroundDrawable(new BitmapDrawable(
	    		LoadAssetsImage.loadBitmap("newbookbutton.png")));
		SaveButton.setText("儲存");
		SaveButton.setTextColor(Color.BLACK);
		SaveButton.setOnClickListener(Save);
		addView(SaveButton);
		setBackgroundColor(Color.parseColor("#FFEEF0DE"));
		addView(linearLayout);
	}
	/**
	 * Sets Config.SelectPicture before delegating, so the flag is already set when the shared
	 * fileselect listener runs.
	 */
	public View.OnClickListener ImgSelect = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			Config.SelectPicture = true;
			fileselect.onClick(v);
		}
	};
	/**
	 * Works only while this form sits directly inside a CustomWindow; any other parent makes the
	 * cast throw ClassCastException.
	 */
	public void close()
	{
		((CustomWindow)this.getParent()).closeWindow();
	}
	
	/**
	 * Target cover size in pixels, passed to both LoadTitlePage and FliperBookCase.LoadGraph.
	 */
	int bookPictureWidth = 230,bookPictureHeight = 325;
	/**
	 * Nulling the tag means a later Save that picks no picture keeps the book's stored cover path.
	 */
	public void clearData()
	{
		filePathInput.setText("");
		bookNameInput.setText("");
		authorInput.setText("");
		outLineInput.setText("");
		introductionInput.setText("");
		bookPreviewBackGround.setBackgroundDrawable(new BitmapDrawable(
				LoadAssetsImage.loadBitmap("bookpreviewbackground.png")));
		bookPicture.setImageBitmap(null);
		bookPicture.setTag(null);
	}
	/**
	 * Fills the inputs from a stored book. Margin example: WindowSizeRatio 0.8 gives margin
	 * (int)(0.2*33)=6, left (int)(14.4-6)=8 and top (int)(6.4-1)=5, since margin/4 is integer
	 * division; at ratio 1 the margins are 18 and 8.
	 */
	public void setNewBook(BookCache.BookXmlData book)
	{
		int margin = (int)((1-Config.WindowSizeRatio)*33);
		filePathInput.setText(book.FilePath);
		bookNameInput.setText(book.BookName);
		authorInput.setText(book.Author);
		outLineInput.setText(book.Outline);
		introductionInput.setText(book.Introduction);
		// A missing cover path, or one equal to the book path, means the cover is the title page
		// inside the book's own directory; any other path leaves bookPicture as it was.
		if((book.ImageIconPath == null)||(book.ImageIconPath.length()==0)||
				(book.ImageIconPath.compareTo(book.FilePath)==0))
		{
			bookPicture.setImageBitmap(LoadTitlePage(book.FilePath,bookPictureWidth,bookPictureHeight));
			// An empty tag makes Save store an empty ImageIconPath, which sends the next
			// setNewBook down this same title-page branch.
			bookPicture.setTag("");
			Log.d("setBookImg",  "!!!");
		}
		else Log.d("setBookImg",  "!!!--");
		bookPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.setMargins((int)(18*Config.WindowSizeRatio-margin), (int)(8*Config.WindowSizeRatio-margin/4), 0, 0);
		bookPicture.setLayoutParams(layoutParams2);
		bookPicture.invalidate();
	}
	public void setPicture(String path)
	{
		// Decodes the chosen file at the cover size and tags it with its path, so the next Save
		// records it as the book's cover.
		bookPicture.setImageBitmap(FliperBookCase.LoadGraph(path,bookPictureWidth,bookPictureHeight));
		bookPicture.setTag(path);
		bookPicture.invalidate();
	}
	public void setPath(String path)
	{
		filePathInput.setText(path);
	}
	public void setBookName(String name)
	{
		bookNameInput.setText(name);
	}
	public void setBookAuthor(String author)
	{
		authorInput.setText(author);
	}
	public void setBookPurpose(String purpose)
	{
		outLineInput.setText(purpose);
	}
	public void setBookIntroduction(String introduction)
	{
		introductionInput.setText(introduction);
	}
	public void setFilePath(String path)
	{
		filePathInput.setText(path);
	}
	//save
	public View.OnClickListener Save = new View.OnClickListener() {	
		public void onClick(View v) {
		BookCache.BookXmlData book = new BookCache.BookXmlData();
		//編輯
		if(Config.BookEdit == 1) book = FliperBookCase.bookList.getBookByPos(Config.CurrentBookPosition-1);
		boolean valid = true;
		book.FilePath = filePathInput.getText().toString();
		// An empty path stops the save with a dialog and leaves the form open.
		if(book.FilePath == null||book.FilePath.length()==0)
		{
			AlertDialog.Builder dlog = new AlertDialog.Builder(context);
			dlog.setMessage("尚未設定書籍路徑");
			dlog.setPositiveButton(Utility.getString("okMsg", "確定"),null);
			dlog.show();
			valid = false;
		}
		else if(Config.BookEdit != 1&&FliperBookCase.bookList.isInBookCase(book.FilePath))
		{
			AlertDialog.Builder dlog = new AlertDialog.Builder(context);
			dlog.setMessage("此書籍已存在書櫃中");
			dlog.setPositiveButton(Utility.getString("okMsg", "確定"),null);
			dlog.show();
			valid = false;
		}
		else
		{
			book.BookName = bookNameInput.getText().toString();
			book.Author = authorInput.getText().toString();
			book.Outline = outLineInput.getText().toString();
			book.Introduction = introductionInput.getText().toString();
			// The picture tag is set by setPicture or setNewBook; when neither has set it, the
			// book keeps the cover path it has.
			if(bookPicture.getTag() != null) book.ImageIconPath = bookPicture.getTag().toString();
		}
		if(valid)
		{
			if(Config.BookEdit == 1)
			{
				Log.d("Edit", "in");
				// Edit mode is reset first, so the next Save on this form adds a book unless
				// something sets the flag again.
				Config.BookEdit = 0;
				book.Position = Config.CurrentBookPosition-1;
				// When the current list is not the "電子書籤" one, it is replaced by a fresh load of
				// booklist.dat under the activity's RootDirectory and refreshed a second time, so
				// the change also lands in the reloaded list; this requires context to be a
				// FliperBookCase.
				FliperBookCase.bookList.RefreshBookData(book);
				// reload the target bookcase list unless the bookmark list is shown
				if(FliperBookCase.bookList==null||!FliperBookCase.bookList.getCategories().equals("電子書籤"))
				{
					String root = ((FliperBookCase)context).RootDirectory+"/booklist.dat";
					FliperBookCase.bookList = new BookListXml(root);
					FliperBookCase.bookList.DecodeAllBook();
				}
				FliperBookCase.bookList.RefreshBookData(book);
				Config.BookCaseRefresh = 1;
				((FliperBookCase)context).initialBook();
			}
			else
			{
				FliperBookCase.bookList.AppendBook(book);
				AlertDialog.Builder dlog = new AlertDialog.Builder(context);
				dlog.setMessage("新增完成!");
				dlog.setPositiveButton(Utility.getString("okMsg", "確定"),null);
				dlog.show();
			}	
			// Both branches end by clearing the form and closing the window, so the next opening
			// starts empty.
			clearData();
			close();
			}		
		}
	};
	/**
	 * Example at width 1000, height 600, ratio 1: form column 600 wide; rows of height 60,
	 * multiline rows 120; labels 150 wide (file label 180); inputs 450 wide, multiline inputs 108
	 * high.
	 */
	public void reSize(int width,int height)
	{
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = 0;
		int inputWidth = (int)(width*3/5.0);
		layoutParams.width = inputWidth;
		linearLayout.setLayoutParams(layoutParams);   
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);		
		layoutParams2.height = (int)(height*0.1/Config.WindowSizeRatio);
		linear1.setLayoutParams(layoutParams2);
		// One LayoutParams object is shared by these four rows, so changing it changes all of
		// them.
		linear2.setLayoutParams(layoutParams2);
		linear3.setLayoutParams(layoutParams2);
		linear6.setLayoutParams(layoutParams2);
		// A new object here keeps the outline and introduction rows from altering the height of
		// the rows above.
		layoutParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.height = (int)(height*0.2*Config.WindowSizeRatio);
		linear4.setLayoutParams(layoutParams2);
		linear5.setLayoutParams(layoutParams2);
		// label width is a quarter of the form column
		int allWidth = (int) (width*3/5.0/4.0);
		this.filePath.setWidth((int)(allWidth*1.20));
		this.filePath.setTextSize(18*Config.WindowSizeRatio);
		this.filePath.setGravity(Gravity.RIGHT);
		categories.setWidth(allWidth);
		categories.setTextSize(20*Config.WindowSizeRatio);
		categories.setGravity(Gravity.RIGHT);
		bookName.setWidth(allWidth);
		bookName.setTextSize(20*Config.WindowSizeRatio);
		bookName.setGravity(Gravity.RIGHT);
		author.setWidth(allWidth);
		author.setTextSize(20*Config.WindowSizeRatio);
		author.setGravity(Gravity.RIGHT);
		outLine.setWidth(allWidth);
		outLine.setTextSize(20*Config.WindowSizeRatio);
		outLine.setGravity(Gravity.RIGHT);
		introduction.setWidth(allWidth);
		introduction.setTextSize(20*Config.WindowSizeRatio);
		introduction.setGravity(Gravity.RIGHT);
		// input width is three quarters of the form column
		inputWidth = (int)(width*3/5.0*3.0/4.0);
		filePathInput.setWidth(inputWidth);
		filePathInput.setBackgroundColor(Color.WHITE);
		filePathInput.setTextSize(20*Config.WindowSizeRatio);
		// Grey text marks the path box as the one input the user cannot type into.
		filePathInput.setTextColor(Color.GRAY);
		bookNameInput.setWidth(inputWidth);
		bookNameInput.setBackgroundColor(Color.WHITE);
		bookNameInput.setTextSize(20*Config.WindowSizeRatio);
		authorInput.setWidth(inputWidth);
		authorInput.setBackgroundColor(Color.WHITE);
		authorInput.setTextSize(20*Config.WindowSizeRatio);
		// set multiline
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);		
		layoutParams3.width = inputWidth;
		layoutParams3.height = (int) (height*0.2*0.90*Config.WindowSizeRatio);
		outLineInput.setLayoutParams(layoutParams3);
		outLineInput.setBackgroundColor(Color.WHITE);
		outLineInput.setTextSize(20*Config.WindowSizeRatio);
		introductionInput.setLayoutParams(layoutParams3);
		introductionInput.setBackgroundColor(Color.WHITE);
		introductionInput.setMaxHeight((int) (height*0.2*0.90*Config.WindowSizeRatio));
		introductionInput.setTextSize(20*Config.WindowSizeRatio);
		///image
		RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centres the cover area in the right two-fifths: with the example sizes,
		// (int)((400-265)/2)=67, so left 667, top (int)((420-368)/2)=26, size 250 by 300.
		inputWidth = (int)((2*width/5.0-265*Config.WindowSizeRatio)/2);
		layoutParams4.leftMargin = layoutParams.width+inputWidth;
		layoutParams4.topMargin = (int)((height*0.7-368*Config.WindowSizeRatio)/2);
		layoutParams4.width = width/4;
		layoutParams4.height = height/2;
		bookImageView.setLayoutParams(layoutParams4);
		///button
		layoutParams4 = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Picture button: left 600+(int)((400-70)/2)=765, top (int)(420+(60-30)/2)=435 in the
		// example.
		layoutParams4.leftMargin = layoutParams.width+(int)((2*width/5.0-70)/2);
		layoutParams4.topMargin = (int)(height*0.7+(height*0.1-30)/2);
		BourseImageButton.setLayoutParams(layoutParams4);
		layoutParams4 = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Save button sits centred on the full width: left (1000-70)/2=465, top
		// (int)(480+(120-20)/2)=530 in the example.
		layoutParams4.leftMargin = (width-70)/2;
		layoutParams4.topMargin = (int)(height*0.8+(height*0.2-20)/2);
		SaveButton.setLayoutParams(layoutParams4);
	}
	/**
	 * Reads TitlePage.dat in the book's resource directory; returns null when the file can't be
	 * read or decoded, which clears the cover when passed to setImageBitmap.
	 */
	public Bitmap LoadTitlePage(String path,int widthLimit,int heightLimit)
	{
		File inFile = new File(path+File.separator+Config.ResourceDirectoryPath+File.separator+"TitlePage.dat");
		Bitmap img = null;
		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(inFile));
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// This pass reads only the image size; the stream is reopened because this decode has
			// used it up.
			BitmapFactory.decodeStream(bis, null, opts);
			bis.close();
			bis = new BufferedInputStream(new FileInputStream(inFile));
			//// 縮放圖檔
			if(opts.outHeight >heightLimit&&opts.outWidth >widthLimit){
				double ratioX = opts.outWidth / (double)widthLimit;
				double ratioY = opts.outHeight / (double)heightLimit;
				int ratioXY = (int)Math.min(ratioY, ratioX);
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = ratioXY;
				img = BitmapFactory.decodeStream(bis,null, opts);	
			}else
				img = BitmapFactory.decodeStream(bis);
			bis.close();
		
		} catch (IOException e) {
			e.printStackTrace();
		} 	
		// The result is always stretched to exactly widthLimit by heightLimit, so its aspect ratio
		// is not kept.
		if(img!=null)
			img = Bitmap.createScaledBitmap(img, widthLimit, heightLimit, true);
		return img;
	}
}
