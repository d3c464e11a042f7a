// Stand-in for saxrssreader's RssReader: reads an RSS 2.0 feed from a URL with a SAX parser (channel description;
// each item's title, guid and content:encoded).
package nl.matshofman.saxrssreader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

public class RssReader {

	public static RssFeed read(URL url) throws SAXException, IOException {
		InputStream stream = url.openStream();
		try {
			RssHandler handler = new RssHandler();
			SAXParserFactory.newInstance().newSAXParser().parse(stream, handler);
			return handler.feed;
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		} finally {
			stream.close();
		}
	}

	private static class RssHandler extends DefaultHandler {

		final RssFeed feed = new RssFeed();
		private RssItem item;
		private final StringBuilder text = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			text.setLength(0);
			if ("item".equals(qName)) {
				item = new RssItem();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			String value = text.toString().trim();
			// Only title, guid and content:encoded are kept for each item, and only the
			// description for the channel, while the library fills more fields, such as link and
			// pubDate.
			if (item != null) {
				if ("item".equals(qName)) {
					feed.addRssItem(item);
					item = null;
				} else if ("title".equals(qName)) {
					item.setTitle(value);
				} else if ("guid".equals(qName)) {
					item.setGuid(value);
				} else if ("content:encoded".equals(qName)) {
					item.setContent(value);
				}
			} else if ("description".equals(qName)) {
				feed.setDescription(value);
			}
			text.setLength(0);
		}
	}
}
