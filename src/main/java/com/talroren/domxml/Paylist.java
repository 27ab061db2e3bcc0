/*
 * One payment method: its title and type attributes plus its items. A parcel holds title, type,
 * then the item list as one Serializable, and CREATOR reads them back in that order, which relies
 * on PItem being Serializable.
 */
package com.talroren.domxml;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 一种充值方式及其充值项
 */
public class Paylist implements Parcelable {
	public String title;
	public String type;
	public ArrayList<PItem> items = new ArrayList<PItem>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(type);
		dest.writeSerializable(items);
	}

	public static final Parcelable.Creator<Paylist> CREATOR = new Parcelable.Creator<Paylist>() {
		@SuppressWarnings("unchecked")
		public Paylist createFromParcel(Parcel in) {
			Paylist pl = new Paylist();
			pl.title = in.readString();
			pl.type = in.readString();
			// The unchecked cast matches the ArrayList that writeToParcel stored.
			pl.items = (ArrayList<PItem>) in.readSerializable();
			return pl;
		}

		public Paylist[] newArray(int size) {
			return new Paylist[size];
		}
	};
}
