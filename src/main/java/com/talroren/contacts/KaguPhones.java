/*
 * A serializable value for one contact's phone entry that loads its photo on demand. getHeadPhoto
 * reads the contact's photo stream through the application's content resolver when a photo id is
 * set, and otherwise returns the application's default bitmap. Equality and hashing use only the
 * contact id, so entries with the same id count as duplicates in sets and maps whatever their name
 * or number.
 */
package com.talroren.contacts;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.talroren.YaloeApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class KaguPhones implements Serializable{
	private static final long serialVersionUID = 1L;
	private long id;
	private String displayName;//姓名
	private String phoneNum;//电话号码
	private String sort_key;//拼音首字母
	private long photoid;//图片ID
	private String nickName;//电话号码名字
	
	private String pinYin;

	public KaguPhones(){
	}
	
	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getSort_key() {
		return sort_key;
	}

	public void setSort_key(String sort_key) {
		this.sort_key = sort_key;
	}

	/**
	 * headPhoto becomes the photo id and contactid becomes the id that equality and the photo
	 * lookup use.
	 */
	public KaguPhones(String displayName, String nickName, String phoneNum, String sortKey, String pinYin, long headPhoto, long contactid){
		super();
		this.displayName = displayName;
		this.nickName = nickName;
		this.phoneNum = phoneNum;
		this.sort_key = sortKey;
		this.pinYin = pinYin;
		this.photoid = headPhoto;
		this.id = contactid;
	}
	public Bitmap getHeadPhoto() {
		Bitmap bitmap = null;
		// A photo id of zero or below means the contact has no photo, so the default bitmap is
		// returned instead.
		if (photoid > 0) {
			// The photo is looked up by contact id, not by photo id; the photo id only decides
			// whether to try.
			Uri uri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, id);
			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(YaloeApplication.getInstance()
							.getContentResolver(), uri);
			bitmap = BitmapFactory.decodeStream(input);
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
		} else {
			bitmap = YaloeApplication.getInstance().GetDefaultContactBitmap();
		}
		return bitmap;
	}

	/**
	 * The int is widened to the long photo id; getHeadPhoto only checks whether it is above zero.
	 */
	public void setHeadPhoto(int headPhoto) {
		this.photoid = headPhoto;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof KaguPhones)) {
			return false;
		}
		KaguPhones newObject = (KaguPhones)o;
		// Only ids are compared, which agrees with hashCode below, so equal objects hash alike.
		return this.id == newObject.getId();
	}

	@Override
	public int hashCode() {
		return Long.valueOf(id).hashCode();
	}
}
