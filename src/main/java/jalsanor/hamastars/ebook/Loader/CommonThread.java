package jalsanor.hamastars.ebook.Loader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;

/**
 * The bookcase's worker thread. Work is sent to ChildHandler as messages; the worker does the slow
 * part and posts the view changes to the bookcase layout:
 * <ul>
 * <li>2, obj FliperBookCase.ImgObjPackage: load the book's cover and show it in the package's
 * images.</li>
 * <li>6, obj FliperBookCase.ImgObjPackage: the book has been downloaded and unpacked; load its cover
 * again from the book's files and show it.</li>
 * <li>16 and 18, obj BookCache.BookXmlData: a downloaded book has been added to the book list;
 * rebuild the shelves, once the bookcase has built them.</li>
 * <li>19, obj the book's folder (String), data int "JumpPage": open the book in the reader at that
 * page (counted from 0).</li>
 * </ul>
 */
public class CommonThread extends HandlerThread {

	public static Handler ChildHandler;
	private static RelativeLayout filperbookcase;

	/**
	 * Starts the worker; layout is the bookcase's root layout.
	 */
	public CommonThread(RelativeLayout layout, FliperBookCase fliperBookCase) {
		super("CommonThread");
		filperbookcase = layout;
		start();
		ChildHandler = new Handler(getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					showCover((FliperBookCase.ImgObjPackage) msg.obj);
					break;
				case 6:
					FliperBookCase.ImgObjPackage pack = (FliperBookCase.ImgObjPackage) msg.obj;
					FliperBookCase.bookCache.fastMap.remove(pack.data.FilePath);
					showCover(pack);
					break;
				case 16:
				case 18:
					filperbookcase.post(new Runnable() {
						public void run() {
							// A book that comes before the bookcase has built its shelves (and its
							// detail list, FliperBookCase.ScrollByBookImage) is shown by that build.
							if (FliperBookCase.ScrollByBookImage != null && FliperBookCase.ScrollByBookImage.getContext() == filperbookcase.getContext())
								((FliperBookCase) filperbookcase.getContext()).reFreshAllBook();
						}
					});
					break;
				case 19:
					final String bookPath = (String) msg.obj;
					final int jumpPage = msg.getData().getInt("JumpPage");
					filperbookcase.post(new Runnable() {
						public void run() {
							Config.setTargetDirectoryPath(bookPath);
							Intent intent = new Intent(filperbookcase.getContext(), Main.class);
							intent.putExtra("JumpPage", jumpPage);
							filperbookcase.getContext().startActivity(intent);
						}
					});
					break;
				}
			}
		};
	}

	/**
	 * Points the worker at a new bookcase layout, for builds where the worker outlives the
	 * bookcase.
	 */
	public static void setFilperbookCase(RelativeLayout layout) {
		filperbookcase = layout;
	}

	private static void showCover(final FliperBookCase.ImgObjPackage pack) {
		final Bitmap cover = FliperBookCase.bookCache.getImage(pack.data);
		filperbookcase.post(new Runnable() {
			public void run() {
				if (pack.img != null)
					pack.img.setImageBitmap(cover);
				if (pack.img_detail != null)
					pack.img_detail.setImageBitmap(cover);
			}
		});
	}

	/**
	 * Stops the worker; messages sent afterwards are dropped.
	 */
	public void release() {
		quit();
	}
}
