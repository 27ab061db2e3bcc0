/*
 * doParse fills code and payList from the answer's DOM. The object can then be passed as a
 * Parcelable: writeToParcel writes code and then the Paylist list, and CREATOR reads them back in
 * that order. An attribute missing from an element is read as an empty string, as DOM getAttribute
 * returns.
 */
package com.talroren.domxml;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The pay-list answer, read with the DOM parser:
 * Root > ret > code, then paylist (title, type) elements each holding item (title, type, money,
 * destmoney, url) elements. A null or broken answer leaves code null.
 */
public class PayListXml implements Parcelable {
	/**
	 * Stays null until a parsed answer has a code element.
	 */
	public String code = null;
	/**
	 * doParse appends to this list, so parsing twice into one object keeps the first answer's
	 * lists.
	 */
	public ArrayList<Paylist> payList = new ArrayList<Paylist>();

	public void doParse(String xml) {
		if (xml == null) {
			return;
		}
		try {
			// A malformed answer throws here, before anything is added, so code stays null, as the
			// truncated case in AnswersTest checks.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			// Finds paylist elements anywhere in the document, not only under Root or ret.
			NodeList lists = doc.getElementsByTagName("paylist");
			for (int i = 0; i < lists.getLength(); i++) {
				Element e = (Element) lists.item(i);
				Paylist pl = new Paylist();
				pl.title = e.getAttribute("title");
				pl.type = e.getAttribute("type");
				// Searches all descendants, so an item nested deeper inside a paylist still
				// belongs to it.
				NodeList items = e.getElementsByTagName("item");
				for (int j = 0; j < items.getLength(); j++) {
					Element it = (Element) items.item(j);
					PItem item = new PItem();
					item.title = it.getAttribute("title");
					item.type = it.getAttribute("type");
					item.money = it.getAttribute("money");
					item.destmoney = it.getAttribute("destmoney");
					item.url = it.getAttribute("url");
					pl.items.add(item);
				}
				payList.add(pl);
			}
			NodeList codes = doc.getElementsByTagName("code");
			// Only the first code element in document order is read.
			if (codes.getLength() > 0) {
				code = codes.item(0).getTextContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		// Written with writeTypedList, which pairs with createTypedArrayList in CREATOR.
		dest.writeTypedList(payList);
	}

	public static final Parcelable.Creator<PayListXml> CREATOR = new Parcelable.Creator<PayListXml>() {
		public PayListXml createFromParcel(Parcel in) {
			PayListXml xml = new PayListXml();
			// Reads in the order writeToParcel wrote: code first, then the list.
			xml.code = in.readString();
			xml.payList = in.createTypedArrayList(Paylist.CREATOR);
			return xml;
		}

		public PayListXml[] newArray(int size) {
			return new PayListXml[size];
		}
	};
}
