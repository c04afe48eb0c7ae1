package jalsanor.hamastars.ebook.Interface;

/** An object of a page, named in the book by its Identifier and stacked by its LayerIndex. */
public interface WhiteboardObject {
	String getIdentifier();

	int getLayerIndex();
}
