package jalsanor.hamastars.ebook.Record;

/**
 * One question object's answer record, kept by RectangleObject.recordDictionary under the
 * object's identifier. It has no fields yet: they come with the question objects that write and
 * read the record.
 */
public class RecordData {
}
