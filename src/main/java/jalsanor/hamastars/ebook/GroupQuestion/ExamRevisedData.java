package jalsanor.hamastars.ebook.GroupQuestion;

/**
 * A question group (a page) answered wrong in the group exam, as its review window lists it.
 */
public class ExamRevisedData {
	/** The group's page, 0-based. */
	public int page;
	/** The page's GroupName; "" when it has none. */
	public String groupName;

	public ExamRevisedData(int page, String groupName) {
		this.page = page;
		this.groupName = groupName;
	}
}
