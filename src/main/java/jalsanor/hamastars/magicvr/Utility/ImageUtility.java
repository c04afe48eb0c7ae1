/*
 * Renders multi-line text into a padded PNG in a temporary folder, predicts the size such an image
 * would have, and reads the pixel size of an existing image file. Width and height limits are in
 * scaled units where one pixel counts as 0.0025, so any line longer than the limit is rewrapped by
 * measuring ever longer substrings with a Paint. The wrapped lines then set the canvas size: the
 * widest line by the line count times the height of "yY", clamped or fixed by the limits, plus 10
 * pixels each way. createTextImage and getTextImageSize share these wrapping and sizing steps,
 * differing only in the details noted below.
 */
package jalsanor.hamastars.magicvr.Utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.UUID;

/**
 * Image related utility
 */
public class ImageUtility {

    /** Debug */
    private static final String TAG = ImageUtility.class.getSimpleName();

    /**
     * Create a image from a string text
     * @param pText {@link String} - The text to be converted to image
     * @param pSize int - Font size
     * @param pColor int - Font color
     * @param pBackgroundColor {@link String} - The image background
     * @param pOutlineColor {@link String} - The text outline color
     * @return {@link HashMap<String, Object>} - The data for image creation
     */
    public static HashMap<String, Object> createTextImage(String pText, int pSize, int pColor, String pBackgroundColor, String pOutlineColor){
        // Passing -1 for every limit leaves both limits at the 9999 sentinel, so lines are never
        // wrapped and the bitmap simply fits the text.
        return createTextImage(pText, pSize, -1, -1, -1, -1, pColor, pBackgroundColor, pOutlineColor);
    }

    /**
     * Create a image from a string text
     * @param pText {@link String} - The text to be converted to image
     * @param pSize int - Font size
     * @param pMaxWidth float - Maximum width of the text image
     * @param pMaxHeight float - Maximum height of the text image
     * @param pMinWidth float - Minimum width of the text image
     * @param pMinHeight float - Minimum height of the text image
     * @param pColor int - Font color
     * @param pBackgroundColor {@link String} - The image background
     * @param pOutlineColor {@link String} - The text outline color
     * @return {@link HashMap<String, Object>} - The data for image creation
     */
    public static HashMap<String, Object> createTextImage(String pText, int pSize, float pMaxWidth, float pMaxHeight, float pMinWidth, float pMinHeight, int pColor, String pBackgroundColor, String pOutlineColor){
        // One Paint both measures and draws the text, so its size must be set before any
        // measurement is taken.
        Paint textPaint = new Paint();
        textPaint.setColor(pColor);
        textPaint.setTextSize(pSize);
        textPaint.setStyle(Paint.Style.FILL);
        // The wrapped result is rebuilt in text with "\n" between lines but none after the last,
        // and is split again for sizing.
        String[] textArray = pText.split("\n");
        String text = "";
        // 9999 means no limit and is tested again when sizing; any value of -1 or less counts as
        // unset. When both minimum and maximum are given the smaller wins, e.g. min 0.8 and max
        // 0.6 give 0.6, while min 0.8 alone gives 0.8.
        float maxWidth = 9999;
        if(pMinWidth > -1){
            maxWidth = pMinWidth;
        }
        if(pMaxWidth > -1 && pMaxWidth < maxWidth){
            maxWidth = pMaxWidth;
        }
        // The height limit is chosen by the same rule as the width limit.
        float maxHeight = 9999;
        if(pMinHeight > -1){
            maxHeight = pMinHeight;
        }
        if(pMaxHeight > -1 && pMaxHeight < maxHeight){
            maxHeight = pMaxHeight;
        }
        for(int count = 0; count < textArray.length; count++){
            // measureText returns pixels; multiplying by 0.0025 converts to the limit's units, so
            // a limit of 0.5 allows about 200 pixels.
            float lineLength = textPaint.measureText(textArray[count]) * 0.0025f;
            if(lineLength > maxWidth){
                String startLine = "";
                int start = 0;
                int end = 0;
                float currentLineLength = 0;
                boolean isInEnglish = false;
                boolean isOver = false;
                int loopCount = 0;
                // Each pass grows the segment by four characters, steps its end back by one, or
                // emits it as a finished line. Example with 20-pixel characters, a 15-character
                // line and a limit of 0.52: end goes 4, 8, 12 (13 characters, 0.65), then back to
                // 11, 10, 9 (10 characters, 0.5); the first ten characters are emitted, and the
                // rest start at index 10 and fit in one step.
                while(true){
                    boolean isAppendMode = false;
                    // Once past the limit, or while the segment ends in a Latin letter, the end
                    // moves back one character; end is kept at or above start, so the substring
                    // always holds at least one character.
                    if(currentLineLength > maxWidth || isInEnglish){
                        end--;
                        end = Math.max(end, 1);
                        end = Math.max(end, start);
                        startLine = textArray[count].substring(start, end+1);
                        // Stepping back continues while the last kept character is an ASCII
                        // letter, so breaks inside English words are avoided; a segment made only
                        // of letters shrinks to one character and stays in this branch until the
                        // loop cap below ends it.
                        isInEnglish = startLine.substring(startLine.length()-1, startLine.length()).matches("[a-zA-Z]");
                        currentLineLength = textPaint.measureText(startLine) * 0.0025f;
                        isOver = true;
                    } else if(!(currentLineLength < maxWidth) || isOver){
                        isAppendMode = true;
                    } else if(end < textArray[count].length()-1){
                        end = end + 4;
                        end = Math.min(end, textArray[count].length()-1);
                        startLine = textArray[count].substring(start, end + 1);
                        currentLineLength = textPaint.measureText(startLine) * 0.0025f;
                    }else if(end == textArray[count].length()-1){
                        if(startLine.equals("")){
                            startLine = textArray[count].substring(end, end + 1);
                        }
                        isAppendMode = true;
                    } else {
                        isAppendMode = true;
                    }
                    if(isAppendMode){
                        text += startLine;
                        // The end of the source line was reached: finish it, adding a separator
                        // only if more source lines follow.
                        if(end >= textArray[count].length()-1){
                            if(count < textArray.length-1) {
                                text += "\n";
                            }
                            break;
                        } else {
                            // Otherwise a new wrapped line begins right after the emitted segment,
                            // and all per-segment state is reset.
                            text += "\n";
                            startLine = "";
                            start = end + 1;
                            end = start;
                            currentLineLength = 0;
                            isInEnglish = false;
                            isOver = false;
                        }
                    }
                    // loopCount is counted over the whole source line, not per segment; after 101
                    // passes the not yet emitted rest of the line, from start, is appended
                    // unwrapped.
                    loopCount = loopCount + 1;
                    if(loopCount > 100){
                        text += textArray[count].substring(start);
                        if(count < textArray.length-1) {
                            text += "\n";
                        }
                        break;
                    }
                }
            } else {
                text += textArray[count];
                if(count < textArray.length-1){
                    text += "\n";
                }
            }
        }
        // Width is measured on the wrapped lines, in pixels.
        textArray = text.split("\n");
        int width = 0;
        for(int count = 0; count < textArray.length; count++){
            width = Math.max(width, (int)textPaint.measureText(textArray[count]));
        }
        Rect rectText = new Rect();
        // The bounds of "yY" span both ascent and descent, giving one line's height; the total
        // height is that times the line count.
        textPaint.getTextBounds("yY", 0, 2, rectText);
        int height = rectText.height() * textArray.length;
        // With a limit set, width is cut down to the limit in pixels (0.5 gives 200); narrower
        // text is widened only when a maximum was given, so a maximum fixes the width while a
        // minimum alone only caps it.
        if(maxWidth != 9999){
            float pixelWidth = maxWidth/0.0025f;
            if(width > pixelWidth){
                width = (int)(pixelWidth);
            } else if(pMaxWidth > -1){
                width = (int)(pMaxWidth/0.0025f);
            }
        }
        // Height is clamped or fixed the same way as width.
        if(maxHeight != 9999){
            float pixelHeight = maxHeight/0.0025f;
            if(height > pixelHeight){
                height = (int)(pixelHeight);
            } else if(pMaxHeight > -1){
                height = (int)(pMaxHeight/0.0025f);
            }
        }
        // Ten pixels of padding are added after clamping, so the bitmap ends up slightly larger
        // than the limit.
        width = width + 10;
        height = height + 10;
        // ARGB_4444 keeps an alpha channel, needed for the default transparent background.
        Bitmap textImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(textImage);
        // A null or empty background leaves the canvas transparent; any other value must be a
        // format Color.parseColor accepts, or it throws.
        if(pBackgroundColor == null || pBackgroundColor.equals("")) {
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            canvas.drawColor(Color.parseColor(pBackgroundColor));
        }
        canvas.drawBitmap(textImage, 0, 0, textPaint);
        float lineDiff = rectText.height();
        // Each line's baseline sits at (lineCount + 1) times the line height, so the first
        // baseline is one line height below the top.
        for(int lineCount = 0; lineCount < textArray.length; lineCount++) {
            // The outline is four copies of the line offset one pixel diagonally in the outline
            // colour, drawn first so the fill colour covers their centre.
            if(pOutlineColor != null && !pOutlineColor.equals("")) {
                textPaint.setColor(Color.parseColor(pOutlineColor));
                canvas.drawText(textArray[lineCount], -1, (lineCount + 1) * lineDiff - 1, textPaint);
                canvas.drawText(textArray[lineCount], -1, (lineCount + 1) * lineDiff + 1, textPaint);
                canvas.drawText(textArray[lineCount], 1, (lineCount + 1) * lineDiff - 1, textPaint);
                canvas.drawText(textArray[lineCount], 1, (lineCount + 1) * lineDiff + 1, textPaint);
            }
            // The colour is reset on every line because the outline step changes it.
            textPaint.setColor(pColor);
            canvas.drawText(textArray[lineCount], 0, (lineCount + 1) * lineDiff, textPaint);
        }
        try {
            File tempImagePath = new File(ConstantValue.TEMP_IMAGE_FOLDER_PATH);
            if(!tempImagePath.exists()){
                tempImagePath.mkdirs();
            }
            // A random UUID file name keeps images from overwriting each other; the folder is
            // created above if it is missing.
            String tempFileString =  tempImagePath.getAbsolutePath() + File.separator +
                    UUID.randomUUID() + ".png";
            FileOutputStream fos = new FileOutputStream(new File(tempFileString));
            textImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // Callers read the results under the keys filePath, width and height, the last two in
            // pixels.
            HashMap<String, Object> returnData = new HashMap<String, Object>();
            returnData.put("filePath", tempFileString);
            returnData.put("width", textImage.getWidth());
            returnData.put("height", textImage.getHeight());
            return returnData;
        } catch (IOException e) {
            LogUtility.errorLog(TAG, "createTextImage", "IOException: " + e.toString());
        }
        return null;
    }

    /**
     * Get size of a text when convert to image
     * @param pText {@link String} - The text to be converted to image
     * @param pSize int - Font size
     * @return {@link float[]} - The data for image creation
     */
    public static float[] getTextImageSize(String pText, int pSize){
        // 9999 for both minimums sets the limits to the sentinel itself, so nothing is wrapped or
        // clamped.
        return getTextImageSize(pText, pSize, 9999, 9999);
    }

    /**
     * Get size of a text when convert to image
     * @param pText {@link String} - The text to be converted to image
     * @param pSize int - Font size
     * @param pMinWidth float - Minimum width of the text image
     * @param pMinHeight float - Minimum height of the text image
     * @return {@link float[]} - The data for image creation
     */
    public static float[] getTextImageSize(String pText, int pSize, float pMinWidth, float pMinHeight){
        // Measures as createTextImage does but draws nothing; unlike it, there is no step-back for
        // Latin letters, end is only kept at 1 or more, and a limit only caps the size, never
        // widens it.
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(pSize);
        textPaint.setStyle(Paint.Style.FILL);
        String[] textArray = pText.split("\n");
        String text = "";
        // Only minimums are taken here, and each one acts as the limit directly.
        float maxWidth = 9999;
        if(pMinWidth > -1){
            maxWidth = pMinWidth;
        }
        float maxHeight = 9999;
        if(pMinHeight > -1){
            maxHeight = pMinHeight;
        }
        for(int count = 0; count < textArray.length; count++){
            float lineLength = textPaint.measureText(textArray[count]) * 0.0025f;
            if(lineLength > maxWidth){
                String startLine = "";
                int start = 0;
                int end = 0;
                float currentLineLength = 0;
                boolean isOver = false;
                int loopCount = 0;
                while(true){
                    boolean isAppendMode = false;
                    if(currentLineLength > maxWidth){
                        end--;
                        end = Math.max(end, 1);
                        startLine = textArray[count].substring(start, end+1);
                        currentLineLength = textPaint.measureText(startLine) * 0.0025f;
                        isOver = true;
                    } else if(!(currentLineLength < maxWidth) || isOver){
                        isAppendMode = true;
                    } else if(end < textArray[count].length()-1){
                        end = end + 4;
                        end = Math.min(end, textArray[count].length()-1);
                        startLine = textArray[count].substring(start, end + 1);
                        currentLineLength = textPaint.measureText(startLine) * 0.0025f;
                    }else if(end == textArray[count].length()-1){
                        if(startLine.equals("")){
                            startLine = textArray[count].substring(end, end + 1);
                        }
                        isAppendMode = true;
                    } else {
                        isAppendMode = true;
                    }
                    if(isAppendMode){
                        text += startLine;
                        if(end >= textArray[count].length()-1){
                            if(count < textArray.length-1) {
                                text += "\n";
                            }
                            break;
                        } else {
                            text += "\n";
                            startLine = "";
                            start = end + 1;
                            end = start;
                            currentLineLength = 0;
                            isOver = false;
                        }
                    }
                    loopCount = loopCount + 1;
                    if(loopCount > 100){
                        text += textArray[count].substring(start);
                        if(count < textArray.length-1) {
                            text += "\n";
                        }
                        break;
                    }
                }
            } else {
                text += textArray[count];
                if(count < textArray.length-1){
                    text += "\n";
                }
            }
        }
        // Sizing matches createTextImage: widest line, "yY" height times line count, capped by the
        // limits, plus 10 pixels.
        textArray = text.split("\n");
        int width = 0;
        for(int count = 0; count < textArray.length; count++){
            width = Math.max(width, (int)textPaint.measureText(textArray[count]));
        }
        Rect rectText = new Rect();
        textPaint.getTextBounds("yY", 0, 2, rectText);
        int height = rectText.height() * textArray.length;
        if(maxWidth != 9999){
            float pixelWidth = maxWidth/0.0025f;
            if(width > pixelWidth){
                width = (int)(pixelWidth);
            }
        }
        if(maxHeight != 9999){
            float pixelHeight = maxHeight/0.0025f;
            if(height > pixelHeight){
                height = (int)(pixelHeight);
            }
        }
        width = width + 10;
        height = height + 10;
        return new float[]{width, height};
    }

    /**
     * Get the dimension of an image file
     * @param pFile {@link File} - The file to be checked
     * @return {@link float[]} - The data for image creation
     */
    public static float[] getImageDimension(File pFile){
        float imageWidth = 0;
        float imageHeight = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixel memory is allocated; width and height come back
        // in the options.
        options.inJustDecodeBounds = true;
        InputStream inStream;
        try {
            inStream = new FileInputStream(pFile.getAbsolutePath());
            BitmapFactory.decodeStream(inStream, null, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
            inStream.close();
            // The result is {width, height} in pixels; null is returned if the file cannot be
            // opened or closed.
            float[] returnData = new float[2];
            returnData[0] = imageWidth;
            returnData[1] = imageHeight;
            return returnData;
        } catch (FileNotFoundException ex) {
            LogUtility.errorLog(TAG, "getImageDimension", "FileNotFoundException: " + ex.toString());
        } catch (IOException ex) {
            LogUtility.errorLog(TAG, "getImageDimension", "IOException: " + ex.toString());
        }
        return null;
    }

}
