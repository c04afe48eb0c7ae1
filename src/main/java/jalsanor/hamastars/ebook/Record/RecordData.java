package jalsanor.hamastars.ebook.Record;

/**
 * The record of one question object on a page (what the reader answered). Page objects keep
 * these by identifier; the record's fields come with the question objects.
 */
public class RecordData {
}
