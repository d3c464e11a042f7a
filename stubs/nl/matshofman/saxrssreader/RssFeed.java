// Stand-in for saxrssreader's RssFeed: a channel's description and items, as RssReader's SAX parse fills them.
package nl.matshofman.saxrssreader;

import java.util.ArrayList;

public class RssFeed {

	private String description;
	private final ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

	public String getDescription() {
		return description;
	}

	void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<RssItem> getRssItems() {
		return rssItems;
	}

	void addRssItem(RssItem item) {
		rssItems.add(item);
	}
}
