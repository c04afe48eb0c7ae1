package jalsanor.hamastars.ebook.Interface;

/** A page object that runs an action (a page, a clip) when started and stops it. */
public interface ActionObject {
	void startAction();

	void stopAction();
}
