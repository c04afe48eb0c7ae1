package jalsanor.hamastars.ebook.Interface;

/** A page object whose changes are sent to the other synced readers and replayed from theirs. */
public interface SyncAbleObject {
	void sendBookSyncMessage(String state);

	void startSync(String state);
}
