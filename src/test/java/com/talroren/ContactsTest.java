package com.talroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talroren.contacts.ContactTool;
import com.talroren.contacts.KaguPhones;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ContactsTest extends AppTestBase {

	@Test
	public void contactCacheReloadsOnEveryChangeWithOneRowPerName() {
		YaloeApplication yaloe = YaloeApplication.getInstance();
		List<Integer> messages = new ArrayList<Integer>();
		yaloe.RegHandler2(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
		assertEquals(0, yaloe.contactList.size());
		contact("张三", "13900002222", 1);
		contact("张三", "13700003333", 1);
		contact("李四", "13800001111", 2);
		contact("王五", "", 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, yaloe.contactList.size());
		assertEquals("13900002222", yaloe.contactList.get(yaloe.contactList.get(0).getDisplayName().equals("张三") ? 0 : 1).getPhoneNum());
		assertEquals(YaloeApplication.MSG_CONTACTS, (int) messages.get(messages.size() - 1));
	}

	@Test
	public void lookUpsFindTheNameForANumberAndTheDefaultPhoto() {
		contact("张三", "139-0000-2222", 1);
		contact("李四", "13800001111", 2);
		assertEquals("张三", ContactTool.getContactName(app, "13900002222"));
		assertEquals("", ContactTool.getContactName(app, "13500005555"));
		assertEquals("李四", Common.getContactNameByPhoneNumber(app, "13800001111"));
		assertNull(Common.getContactNameByPhoneNumber(app, "13500005555"));
		KaguPhones noPhoto = YaloeApplication.getInstance().contactList.get(0);
		assertSame(YaloeApplication.getInstance().GetDefaultContactBitmap(), noPhoto.getHeadPhoto());
		assertEquals(32, noPhoto.getHeadPhoto().getWidth());
	}
}
