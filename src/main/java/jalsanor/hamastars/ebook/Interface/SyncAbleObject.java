package jalsanor.hamastars.ebook.Interface;

/** A page object whose changes are sent to the other synced readers and replayed from theirs. */
public interface SyncAbleObject {
	void sendBookSyncMessage(String state);

	void startSync(String state);

	/** The Identifier that the messages of this object carry (an introduction pop-up passes them on by it). */
	String getIdentifier();
}
