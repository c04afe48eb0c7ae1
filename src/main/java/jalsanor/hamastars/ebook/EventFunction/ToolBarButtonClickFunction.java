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

	// notes: pen, palette, eraser
	/**
	 * The pen (17), and the pen the red pen and the palette's OK choose: the page's touches draw.
	 * The pen draws in black until the palette has set a pen, then with the palette's pen; called
	 * with another button it keeps the colour chosen. Tapping the pen while it draws in its colour
	 * puts it down.
	 */
	public OnClickListener Draw = new OnClickListener() {
		@Override
		public void onClick(View v) {
			jalsanor.hamastars.ebook.MainController controller = Main.controller;
			if (v == controller.buttonController.drawButton) {
				GlobalSetting.DrawColor color = controller.drawPaint.fontSize == -1 || controller.drawColor == GlobalSetting.DrawColor.black ? GlobalSetting.DrawColor.black : GlobalSetting.DrawColor.userDefined;
				if (controller.currentTouchState == GlobalSetting.CurrentTouchState.draw && controller.drawColor == color) {
					chooseTool(GlobalSetting.CurrentTouchState.none, null, null);
					return;
				}
				controller.drawColor = color;
			}
			// The line being drawn is as wide as the palette's pen.
			if (controller.drawPaint.fontSize == -1)
				controller.drawPaint.setDefaultPalettePen();
			chooseTool(GlobalSetting.CurrentTouchState.draw, new DrawingEventFunction(context), (TextImageButton) v);
		}
	};

	/** The red pen (18); tapping it while it draws puts it down. */
	public OnClickListener DrawRed = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.draw && Main.controller.drawColor == GlobalSetting.DrawColor.red) {
				chooseTool(GlobalSetting.CurrentTouchState.none, null, null);
				return;
			}
			Main.controller.drawColor = GlobalSetting.DrawColor.red;
			Draw.onClick(v);
		}
	};

	/** Opens the pen's palette (19) over the reader. */
	public OnClickListener Palette = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Main.controller.paletteView != null)
				Main.mainLayout.removeView(Main.controller.paletteView);
			Main.controller.paletteView = new jalsanor.hamastars.ebook.view.PaletteView(context);
			Main.mainLayout.addView(Main.controller.paletteView, new android.widget.RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		}
	};

	/** The eraser (20): a drag on the page erases the notes it spans; tapped again, it is put down. */
	public OnClickListener Eraser = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.erase)
				chooseTool(GlobalSetting.CurrentTouchState.none, null, null);
			else
				chooseTool(GlobalSetting.CurrentTouchState.erase, jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection.eraserTouchListener, (TextImageButton) v);
		}
	};

	/** Makes state the page's tool, its touches going to listener, with only button pressed. */
	private void chooseTool(GlobalSetting.CurrentTouchState state, View.OnTouchListener listener, TextImageButton button) {
		jalsanor.hamastars.ebook.ToolBar.ButtonController buttons = Main.controller.buttonController;
		Main.controller.currentTouchState = state;
		Main.controller.setPageTouchListener(listener);
		for (TextImageButton tool : new TextImageButton[] { buttons.drawButton, buttons.drawButton_red, buttons.eraserButton })
			if (tool != null && tool != button)
				tool.changeToUnPressedImage();
		if (button != null)
			button.changeToPressedImage();
	}

	// notes: sticky note, text box, mark, mask
	/** Chooses the sticky note tool: the next tap on the page makes a sticky note there. */
	public OnClickListener StickyNote = noteTool(GlobalSetting.CurrentTouchState.sticky);
	/** Chooses the text box tool: the next tap on the page asks for a text box's text. */
	public OnClickListener TextBox = noteTool(GlobalSetting.CurrentTouchState.editText);
	/** Chooses the mark tool: the next tap on the page makes a mark there to type in. */
	public OnClickListener Mark = noteTool(GlobalSetting.CurrentTouchState.mark);
	/** Chooses the mask tool: the next tap on the page starts a mask's rectangle there. */
	public OnClickListener Mask = noteTool(GlobalSetting.CurrentTouchState.mask);
	/** Chooses the link tool: the next tap on the page asks for a hyperlink note's address there. */
	public OnClickListener AddHyperlink = noteTool(GlobalSetting.CurrentTouchState.hyperlink);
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
				Main.controller.setPageTouchListener(userCreateObjectEventFunction);
			}
		};
	}

	/** No note tool is chosen any more; the note tools' buttons show up. */
	public void putDownNoteTool() {
		Main.controller.currentTouchState = GlobalSetting.CurrentTouchState.none;
		TextImageButton[] buttons = { Main.controller.buttonController.stickyNoteButton, Main.controller.buttonController.textBoxButton,
				Main.controller.buttonController.markButton, Main.controller.buttonController.maskButton, Main.controller.buttonController.addHyperlinkButton };
		for (TextImageButton button : buttons)
			if (button != null)
				button.changeToUnPressedImage();
	}

	// notes: imported picture, audio memo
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

	// the sync lobby
	/** Opens the sync lobby: the rooms to join, or the console of the room the reader is in. */
	public OnClickListener Sync = new OnClickListener() {
		@Override
		public void onClick(View v) {
			context.startActivity(new android.content.Intent(context, jalsanor.hamastars.ebook.synchronism.lobby.LobbyActivity.class));
		}
	};
}
