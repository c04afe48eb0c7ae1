package jalsanor.hamastars.ebook.MotherBoardContainer;

import android.graphics.PointF;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;

/**
 * The view that holds the pages on screen (Main.controller.motherBoardContainer): one page, or a
 * left and a right page, in two layers that take turns as the page turns, with zoom.
 */
public interface MotherBoardContainer {

	int getParamsLeft();

	/** Adds the layers and sets the first play mode (Main.controller.InitialChangeMode). */
	void initial();

	void updateByConfigurationChanged(boolean isLandscape);

	void ChangeModeUpdate(PlayMode playMode, boolean isLandscape);

	int getMotherboardWidth();

	int getMotherboardHeight();

	int getContainHeight();

	int getContainWidth();

	/** Builds the page holders of the mode. */
	void ChangeMode(PlayMode playMode);

	void addPage(MotherBoard newPage);

	void addLeftPage(MotherBoard newPage);

	void addRightPage(MotherBoard newPage);

	void removeLeftPage();

	void removeAllViews();

	/** Back to zoom 1. */
	void reStore();

	double getScaleRatio();

	void setVisibility(int visibility);

	void setPageVisibility(int visibility);

	/** Shows the layer filled last and empties the other. */
	void animationEnd();

	/** Shows both layers while the page turns. */
	void animationStart();

	/** Empties both layers before a jump. */
	void jumpPageReset();

	void adjustTouchState();

	RelativeLayout getPageLayer();

	void clearBackgroundImage();

	void loadExpireDayPicture();

	CrossPageMotherBoard getCrossPageMotherBoard();

	/** The point between the fingers where a pinch began. */
	void setStarMidPoint(PointF point);

	void reSizeStart();

	void videoReSizeStart();

	/** Zoom relative to the unzoomed size. */
	void reSizeBook(double scaleRatio);

	/** Pinch zoom that keeps the pinch point under the fingers. */
	void reSizeBook(double scaleRatio, int focusX, int focusY);

	void loadThumbImage();

	void loadOriginImage();

	void releaseOriginImage();

	void synScrollTo(double x, double y);

	void reSizeBookAndOffset(int x, int y, float offset);

	void reSizeEnd();
}
