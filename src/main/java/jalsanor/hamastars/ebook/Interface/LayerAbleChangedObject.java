package jalsanor.hamastars.ebook.Interface;

/** A page object the user can move up or down among the page's layers. */
public interface LayerAbleChangedObject {
	void setLayerIndex(int layerIndex);

	int getLayerIndex();
}
