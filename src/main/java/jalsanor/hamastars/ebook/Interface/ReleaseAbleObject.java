package jalsanor.hamastars.ebook.Interface;

/** A page object that holds pictures, media or threads, let go when its page leaves. */
public interface ReleaseAbleObject {
	void release();
}
