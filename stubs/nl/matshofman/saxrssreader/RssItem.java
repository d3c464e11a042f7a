// Stand-in for saxrssreader's RssItem: one <item> of a feed, as RssReader's SAX parse fills it.
package nl.matshofman.saxrssreader;

public class RssItem {

	private String title;
	private String guid;
	private String content;

	public String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}

	public String getGuid() {
		return guid;
	}

	void setGuid(String guid) {
		this.guid = guid;
	}

	/** The item's content:encoded. */
	public String getContent() {
		return content;
	}

	void setContent(String content) {
		this.content = content;
	}
}
