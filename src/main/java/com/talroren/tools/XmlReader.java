/*
 * Holds one pull parser over the given reader. Callers step with next, check their position with
 * require and getName, and take an element's text with readText.
 */
package com.talroren.tools;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;

/**
 * Wraps Android's XmlPullParser. next() skips whitespace-only text, so indented answers parse
 * the same as compact ones.
 */
public class XmlReader {
	private XmlPullParser mParser;

	public XmlReader(Reader reader) throws XmlPullParserException {
		mParser = Xml.newPullParser();
		mParser.setInput(reader);
	}

	public int next() throws XmlPullParserException, IOException {
		int type = mParser.next();
		// Loops so that several whitespace-only text events in a row are all skipped; text with
		// any other character is returned.
		while (type == XmlPullParser.TEXT && mParser.isWhitespace()) {
			type = mParser.next();
		}
		return type;
	}

	public void require(int type, String name) throws XmlPullParserException, IOException {
		// The namespace is passed as null, so only the event type and name are checked; a mismatch
		// throws XmlPullParserException.
		mParser.require(type, null, name);
	}

	public String getName() {
		return mParser.getName();
	}

	// 当前为文本时返回文本并前进一步，否则返回 ""
	public String readText() throws XmlPullParserException, IOException {
		if (mParser.getEventType() != XmlPullParser.TEXT) {
			return "";
		}
		String text = mParser.getText();
		// Steps with this class's next, so whitespace after the text is skipped too; after the 0
		// in <code>0</code> the parser lands on the end tag.
		next();
		return text;
	}
}
