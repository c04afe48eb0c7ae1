/*
 * Builds one shelf row of the bookcase as a RelativeLayout: a horizontal strip holds a narrow left
 * edge, a middle body and a narrow right edge, each with an image background loaded from assets.
 * Books are added only to the middle body, and each book's own layout parameters decide where it
 * sits. Config.ScreenWidth must already hold the screen width before construction, because the
 * body's width is derived from it.
 */
package wellero.mathteaching;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * Class for the bookcase level.
 * The file structure is like this.
 *
 *                                   ----------------| baseLayout |----------------
 *                                  |                 |                           |
 *                             | leftEdge |   | middleLayer |   | rightEdge |
 *                                               |      |      |
 *                                         | book |  | book | | book |
 *
 */
public class BookcaseLayer extends RelativeLayout {

    private LinearLayout baseLayout = null;
    private RelativeLayout leftEdge = null;
    private RelativeLayout middleLayer = null;
    private RelativeLayout rightEdge = null;

    private float scaledRatio = 1;

    /**
     * Constructor function.
     * Let us show the bookcase background.
     *
     * @param context
     */
    public BookcaseLayer(Context context){
        super(context);

        // Every size below is a base value multiplied by this density ratio and truncated to int,
        // so a shelf row is 210 scaled units tall on any screen.
        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

        // set the background
        baseLayout = new LinearLayout(context);
        baseLayout.setOrientation(LinearLayout.HORIZONTAL);
        baseLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(baseLayout);

        leftEdge = new RelativeLayout(context);
        // Both edges are 14 scaled units wide, which is why the body subtracts 28 units from the
        // screen width.
        leftEdge.setLayoutParams(new RelativeLayout.LayoutParams((int)(14 * scaledRatio), (int)(210 * scaledRatio)));
        leftEdge.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcaseBg" + File.separator + "type1" + File.separator + "leftEdge.jpg")));
        baseLayout.addView(leftEdge);

        middleLayer = new RelativeLayout(context);
        // The body takes the screen width minus the two edges, so the three pieces span the full
        // width; for example, with ScreenWidth 1280 and ratio 1 the body is 1280 - 28 = 1252
        // pixels wide, the same width MainActivity uses to space the covers.
        middleLayer.setLayoutParams(new RelativeLayout.LayoutParams(Config.ScreenWidth - (int)(28 * scaledRatio), (int)(210 * scaledRatio)));
        middleLayer.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcaseBg" + File.separator + "type1" + File.separator + "body.jpg")));
        baseLayout.addView(middleLayer);

        rightEdge = new RelativeLayout(context);
        rightEdge.setLayoutParams(new RelativeLayout.LayoutParams((int)(14 * scaledRatio), (int)(210 * scaledRatio)));
        rightEdge.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcaseBg" + File.separator + "type1" + File.separator + "rightEdge.jpg")));
        baseLayout.addView(rightEdge);
    }

    /**
     * Insert a book into the bookcase layer.
     * @param book
     */
    public void insertBook(ImageView book){
        // The caller's RelativeLayout parameters (bottom alignment and left margin) place the book
        // on the shelf; nothing here spaces books apart, so overlapping margins would overlap
        // covers.
        middleLayer.addView(book);
    }
}
