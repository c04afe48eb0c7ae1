package jalsanor.hamastars.ebook.ToolBar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsanor.hamastars.ebook.EventFunction.ToolBarButtonClickFunction;
import jalsanor.hamastars.ebook.Loader.BookmarkMenuAdapter;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ButtonSide;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;
import jalsanor.hamastars.ebook.view.TextImageButton;

/**
 * The reader's tool bar buttons, held in Main.controller.buttonController. Config.buttonOrder
 * names them by id: 2 previous page, 3 next page, 5 one or two pages, 6 page thumbnails,
 * 9 bookmark this page, 10 bookmark list, 12 gallery, 22 hide page; the notes' tools 17 to 20
 * (pen, palette, eraser), 30 to 35 (sticky note, text box, mark, mask, imported picture,
 * audio memo) and 37 (link). An id that is a group of its own in the order opens that group in
 * the sub tool bar.
 */
public class ButtonController {
	static final String DEV = "ButtonController";

	private Context context;
	public TextImageButton prevPageButton, nextPageButton, changeModeButton, thumbnailButton;
	public TextImageButton bookmarkImageButton, bookmarkListButton, galleryButton, hidePageButton;
	// notes' buttons
	public TextImageButton drawButton, drawButton_red, paletteButton, eraserButton;

	// notes' buttons
	public TextImageButton stickyNoteButton, textBoxButton, markButton, maskButton;

	// notes' buttons
	public TextImageButton importPictureButton, audioMemoButton;
	// the sync lobby's button
	public TextImageButton syncButton;


	public ButtonController(Context context) {
		this.context = context;
	}

	/** Makes a button for each id in GlobalSetting.toolBarButtonArrays, with its listener. */
	public void initToolBarButtons(ToolBarButtonClickFunction clickFunction) {
		GlobalSetting.toolBarButtonId.clear();
		for (List<Integer> buttons : GlobalSetting.toolBarButtonArrays.values())
			for (int id : buttons)
				createButton(id, clickFunction);
	}

	private void createButton(int id, ToolBarButtonClickFunction clickFunction) {
		TextImageButton button;
		switch (id) {
		case 2: button = prevPageButton = button("prevPage", clickFunction.PrevPage); break;
		case 3: button = nextPageButton = button("nextPage", clickFunction.NextPage); break;
		case 5: button = changeModeButton = button("changeMode", clickFunction.ChangeMode); break;
		case 6: button = thumbnailButton = button("thumbnail", clickFunction.Thumbnail); break;
		case 9: button = bookmarkImageButton = button("bookmark", clickFunction.BookMark); break;
		case 10: button = bookmarkListButton = button("bookmarkList", clickFunction.BookMarkList); break;
		case 12: button = galleryButton = button("gallery", clickFunction.Gallery); break;
		case 22: button = hidePageButton = button("hidePage", clickFunction.HidePage); break;
		// notes: pen, palette, eraser
		case 17: button = drawButton = button("draw", clickFunction.Draw); break;
		case 18: button = drawButton_red = button("drawRed", clickFunction.DrawRed); break;
		case 19: button = paletteButton = button("palette", clickFunction.Palette); break;
		case 20: button = eraserButton = button("eraser", clickFunction.Eraser); break;

		// notes: sticky note, text box, mark, mask
		case 30: button = stickyNoteButton = button("stickyNote", clickFunction.StickyNote); break;
		case 31: button = textBoxButton = button("textBox", clickFunction.TextBox); break;
		case 32: button = markButton = button("mark", clickFunction.Mark); break;
		case 33: button = maskButton = button("mask", clickFunction.Mask); break;

		// notes: imported picture, audio memo
		case 34: button = importPictureButton = button("importPicture", clickFunction.ImportPicture); break;
		case 35: button = audioMemoButton = button("audioMemo", clickFunction.AudioMemo); break;
		// notes: the user's hyperlink
		case 37: button = addHyperlinkButton = button("addHyperlink", clickFunction.AddHyperlink); break;
		// the sync lobby
		case 40: button = syncButton = button("sync", clickFunction.Sync); break;

		default:
			if (!GlobalSetting.toolBarButtonArrays.containsKey(id)) {
				DebugMessage.errorLog(DEV, "createButton", "no button " + id);
				return;
			}
			// The default order's drawing tools (52) and notes (53) show their own pictures.
			button = button(id == 52 ? "drawTools" : id == 53 ? "noteTools" : "subToolBar", clickFunction.SubToolBar);
		}
		GlobalSetting.toolBarButtonId.put(button, id);
	}

	private TextImageButton button(String name, View.OnClickListener listener) {
		TextImageButton button = new TextImageButton(context, name);
		button.setOnClickListener(listener);
		return button;
	}

	/**
	 * Puts the main bar's buttons (group -1) in the top bar, in a row, or in the side bar, in
	 * Config.buttonColumnNum columns, each Config.buttonSize square.
	 */
	public void setToolBarButtonSize(RelativeLayout topToolBar, RelativeLayout toolBar) {
		int size = Config.buttonSize, gap = (int) (size * 0.1);
		boolean top = Config.buttonSide == ButtonSide.top;
		List<Integer> mainButtons = GlobalSetting.toolBarButtonArrays.get(-1);
		for (Map.Entry<TextImageButton, Integer> entry : GlobalSetting.toolBarButtonId.entrySet()) {
			int i = mainButtons.indexOf(entry.getValue());
			if (i < 0)
				continue;
			TextImageButton button = entry.getKey();
			if (top)
				button.setLayout(gap + (size + gap) * i, gap, size, size, button.isPressedImageShowed());
			else
				button.setLayout(i % Config.buttonColumnNum * size, gap + (size + gap) * (i / Config.buttonColumnNum), size, size, button.isPressedImageShowed());
			button.setButtonImage();
			if (button.getParent() != null)
				((ViewGroup) button.getParent()).removeView(button);
			(top ? topToolBar : toolBar).addView(button);
		}
		toolBar.getLayoutParams().width = size * Config.buttonColumnNum;
		topToolBar.getLayoutParams().height = size + 2 * gap;
	}

	/**
	 * Shows each button that stands for a state pressed while the state holds: the page's
	 * bookmark, its being hidden, two pages, the open sub tool bar or page list.
	 */
	public void buttonImageControl(View clickedButton) {
		int page = Main.controller.CurrentSlice;
		HashMap<TextImageButton, Boolean> pressed = new HashMap<TextImageButton, Boolean>();
		pressed.put(bookmarkImageButton, Main.bookSettingController.isBookMarkPageExist(page));
		pressed.put(hidePageButton, Main.bookSettingController.isHiddenPage(page));
		pressed.put(changeModeButton, Main.controller.playMode == PlayMode.doublePage);
		boolean listShowed = Main.controller.galleryContainer.getVisibility() == View.VISIBLE;
		pressed.put(thumbnailButton, listShowed && Main.controller.galleryContainer.adapter instanceof SingleRowMenuAdapter);
		pressed.put(bookmarkListButton, listShowed && Main.controller.galleryContainer.adapter instanceof BookmarkMenuAdapter);
		for (TextImageButton button : GlobalSetting.toolBarButtonId.keySet())
			if (GlobalSetting.toolBarButtonArrays.containsKey(GlobalSetting.toolBarButtonId.get(button)))
				pressed.put(button, Main.controller.subToolBarView.getParentButton() == button);
		for (Map.Entry<TextImageButton, Boolean> entry : pressed.entrySet()) {
			if (entry.getKey() == null)
				continue;
			if (entry.getValue())
				entry.getKey().changeToPressedImage();
			else
				entry.getKey().changeToUnPressedImage();
		}
	}

	// notes: the user hyperlink's button
	/** The button (37) that makes a hyperlink note. */
	public TextImageButton addHyperlinkButton;

	/**
	 * Sets the pages' touch state to the tool of button (a tool bar button that is pressed);
	 * null, the only one asked for yet: no tool.
	 */
	public void setBookStateByToolBarButtonState(View button) {
		if (button == null)
			jalsanor.hamastars.ebook.utility.Utility.clearBookTouchState();
	}
}
