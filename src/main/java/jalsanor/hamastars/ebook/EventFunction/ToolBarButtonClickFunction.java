package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.HashMap;

import jalsanor.hamastars.ebook.ImageViewer.GalleryViewPager;
import jalsanor.hamastars.ebook.Loader.BookmarkMenuAdapter;
import jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.ToolBar.SubToolBarView;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;
import jalsanor.hamastars.ebook.view.GalleryContainer;
import jalsanor.hamastars.ebook.view.TextImageButton;

/**
 * What the reader's tool bar buttons do, one listener each, held in
 * Main.controller.toolBarButtonClickFunction.
 */
public class ToolBarButtonClickFunction {
	private Context context;

	public ToolBarButtonClickFunction(Context context) {
		this.context = context;
	}

	public OnClickListener PrevPage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Main.controller.prevPageWithCustomBehavior();
			Main.controller.buttonController.buttonImageControl(v);
		}
	};

	public OnClickListener NextPage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Main.controller.nextPageWithCustomBehavior();
			Main.controller.buttonController.buttonImageControl(v);
		}
	};

	/** One page, or two side by side. */
	public OnClickListener ChangeMode = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Main.controller.InitialChangeMode(Main.controller.playMode == PlayMode.doublePage ? PlayMode.singlePage : PlayMode.doublePage);
			Main.controller.buttonController.buttonImageControl(v);
		}
	};

	/** Bookmarks the page on screen, or takes its bookmark away. */
	public OnClickListener BookMark = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Main.bookSettingController.changeBookMark(Main.controller.CurrentSlice);
			Main.controller.buttonController.buttonImageControl(v);
		}
	};

	public OnClickListener HidePage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Main.bookSettingController.changeHiddenPage(Main.controller.CurrentSlice);
			Main.controller.buttonController.buttonImageControl(v);
		}
	};

	/** Opens the row of all pages, or closes it. */
	public OnClickListener Thumbnail = new OnClickListener() {
		@Override
		public void onClick(View v) {
			GalleryContainer gallery = Main.controller.galleryContainer;
			if (gallery.getVisibility() == View.VISIBLE && gallery.adapter instanceof SingleRowMenuAdapter)
				gallery.hide(true);
			else
				gallery.show(new SingleRowMenuAdapter(context, Main.controller.getThumbnails(), new HashMap<String, View>()));
		}
	};

	/** Opens the row of bookmarked pages, or closes it. */
	public OnClickListener BookMarkList = new OnClickListener() {
		@Override
		public void onClick(View v) {
			GalleryContainer gallery = Main.controller.galleryContainer;
			if (gallery.getVisibility() == View.VISIBLE && gallery.adapter instanceof BookmarkMenuAdapter)
				gallery.hide(true);
			else
				gallery.show(new BookmarkMenuAdapter(context, Main.controller.getThumbnails(), new HashMap<String, View>()));
		}
	};

	/** Shows the pages' pictures full screen, from the page on screen. */
	public OnClickListener Gallery = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Main.controller.galleryViewPager = new GalleryViewPager(context);
			Main.controller.galleryViewPager.open(Main.controller.CurrentSlice);
		}
	};

	/** Opens the button's group in the sub tool bar, or closes it. */
	public OnClickListener SubToolBar = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SubToolBarView subToolBarView = Main.controller.subToolBarView;
			if (subToolBarView.getParentButton() == v) {
				subToolBarView.hide();
			} else {
				subToolBarView.setParentButton((TextImageButton) v);
				subToolBarView.build(GlobalSetting.toolBarButtonArrays.get(GlobalSetting.toolBarButtonId.get(v)));
				subToolBarView.show();
			}
			Main.controller.buttonController.buttonImageControl(v);
		}
	};

	// notes: pen, palette, eraser (D)

	// notes: sticky note, text box, mark, mask (E)
	/** Chooses the sticky note tool: the next tap on the page makes a sticky note there. */
	public OnClickListener StickyNote = noteTool(GlobalSetting.CurrentTouchState.sticky);
	/** Chooses the text box tool: the next tap on the page asks for a text box's text. */
	public OnClickListener TextBox = noteTool(GlobalSetting.CurrentTouchState.editText);
	/** Chooses the mark tool: the next tap on the page makes a mark there to type in. */
	public OnClickListener Mark = noteTool(GlobalSetting.CurrentTouchState.mark);
	/** Chooses the mask tool: the next tap on the page starts a mask's rectangle there. */
	public OnClickListener Mask = noteTool(GlobalSetting.CurrentTouchState.mask);
	/** Makes the note of the chosen tool where a page is tapped; set on the pages' sections. */
	private UserCreateObjectEventFunction userCreateObjectEventFunction = null;

	/**
	 * Chooses tool, its button pressed, or puts it down when it is chosen already. The pages made
	 * so far (those on screen among them) then make the tool's note where they are tapped.
	 */
	private OnClickListener noteTool(final GlobalSetting.CurrentTouchState tool) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean choose = Main.controller.currentTouchState != tool;
				putDownNoteTool();
				if (!choose)
					return;
				Main.controller.currentTouchState = tool;
				((TextImageButton) v).changeToPressedImage();
				if (userCreateObjectEventFunction == null)
					userCreateObjectEventFunction = new UserCreateObjectEventFunction(context);
				for (jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice slice : Main.controller.ProcedureSliceList)
					if (slice.motherboard != null)
						slice.motherboard.imageSection.setOnTouchListener(userCreateObjectEventFunction);
			}
		};
	}

	/** No note tool is chosen any more; the note tools' buttons show up. */
	public void putDownNoteTool() {
		Main.controller.currentTouchState = GlobalSetting.CurrentTouchState.none;
		TextImageButton[] buttons = { Main.controller.buttonController.stickyNoteButton, Main.controller.buttonController.textBoxButton,
				Main.controller.buttonController.markButton, Main.controller.buttonController.maskButton };
		for (TextImageButton button : buttons)
			if (button != null)
				button.changeToUnPressedImage();
	}

	// notes: imported picture, audio memo (F)
	/**
	 * Chooses the import picture tool (the next tap on a page opens the picture picker for
	 * there), or puts it down.
	 */
	public OnClickListener ImportPicture = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.importPic) {
				Main.controller.currentTouchState = GlobalSetting.CurrentTouchState.none;
				Main.controller.setPageTouchListener(null);
				((TextImageButton) v).changeToUnPressedImage();
				return;
			}
			if (Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.audioMemo)
				Main.controller.buttonController.audioMemoButton.changeToUnPressedImage();
			Main.controller.currentTouchState = GlobalSetting.CurrentTouchState.importPic;
			Main.controller.setPageTouchListener(new ImportPictureEventFunction(context));
			((TextImageButton) v).changeToPressedImage();
		}
	};

	/**
	 * Chooses the audio memo tool: the next tap on a page starts recording a memo there, and the
	 * button stays pressed while it records; pressed then, it ends the recording. Pressed while
	 * the tool waits for its tap, it puts the tool down.
	 */
	public OnClickListener AudioMemo = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final TextImageButton button = (TextImageButton) v;
			if (Main.controller.audioMemoRecorder != null || Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.audioMemo) {
				Main.controller.stopAudioMemo();
				if (Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.audioMemo) {
					Main.controller.currentTouchState = GlobalSetting.CurrentTouchState.none;
					Main.controller.setPageTouchListener(null);
				}
				button.changeToUnPressedImage();
				return;
			}
			if (Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.importPic)
				Main.controller.buttonController.importPictureButton.changeToUnPressedImage();
			Main.controller.currentTouchState = GlobalSetting.CurrentTouchState.audioMemo;
			Main.controller.setPageTouchListener(new View.OnTouchListener() {
				private View page;
				private GestureDetector tap = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						((ImageSection) page).startAudioMemo((int) e.getX(), (int) e.getY());
						if (Main.controller.audioMemoRecorder == null)
							button.changeToUnPressedImage();
						return true;
					}
				});

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					page = v;
					return tap.onTouchEvent(event);
				}
			});
			button.changeToPressedImage();
		}
	};


}
