/*
 * Exercises YaloeApplication's contact cache and the contact look-ups against the contacts
 * provider of the test run. Each contact inserted through the content resolver sends a change
 * notification; the application reloads contactList and posts MSG_CONTACTS to the handler given to
 * RegHandler2, so the tests idle the main looper or poll with waitFor before reading the list.
 * Rows sharing a display name become one entry, a row with an empty number gets no entry, and an
 * entry carries its own photo or the shared default bitmap.
 */
package com.talroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;

import com.talroren.contacts.ContactTool;
import com.talroren.contacts.KaguPhones;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class ContactsTest extends AppTestBase {

	@Test
	public void contactCacheReloadsOnEveryChangeWithOneRowPerName() {
		YaloeApplication yaloe = YaloeApplication.getInstance();
		List<Integer> messages = new ArrayList<Integer>();
		// The handler on the main looper records each message's what, so the last notification can
		// be checked after idling.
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
		// Idling runs the queued reload and its message before the size is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, yaloe.contactList.size());
		// The order of the two names isn't fixed, so the index is chosen by name; for the merged
		// name the first inserted number is the one kept.
		assertEquals("13900002222", yaloe.contactList.get(yaloe.contactList.get(0).getDisplayName().equals("张三") ? 0 : 1).getPhoneNum());
		assertEquals(YaloeApplication.MSG_CONTACTS, (int) messages.get(messages.size() - 1));
	}

	@Test
	public void lookUpsFindTheNameForANumberAndTheContactsOwnOrTheDefaultPhoto() throws Exception {
		contact("张三", "139-0000-2222", 1);
		contact("李四", "13800001111", 2);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(5, 7, BufferedImage.TYPE_INT_RGB), "png", png);
		ContentValues v = new ContentValues();
		v.put("display_name", "王五");
		v.put("data1", "13700003333");
		v.put("sort_key", "王五");
		v.put("contact_id", 3);
		// A non-zero photo_id with data15 holding a 5x7 PNG makes this contact's own photo load;
		// the size checks prove it was decoded from these bytes and not the default.
		v.put("photo_id", 9);
		v.put("data15", png.toByteArray());
		app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
		List<KaguPhones> cache = YaloeApplication.getInstance().contactList;
		waitFor(() -> cache.size() == 3);
		KaguPhones own = cache.stream().filter(c -> c.getDisplayName().equals("王五")).findFirst().get();
		assertEquals(5, own.getHeadPhoto().getWidth());
		assertEquals(7, own.getHeadPhoto().getHeight());
		// getContactName matches a number stored with dashes against plain digits and returns an
		// empty string on no match, whereas Common.getContactNameByPhoneNumber returns null.
		assertEquals("张三", ContactTool.getContactName(app, "13900002222"));
		assertEquals("", ContactTool.getContactName(app, "13500005555"));
		assertEquals("李四", Common.getContactNameByPhoneNumber(app, "13800001111"));
		assertNull(Common.getContactNameByPhoneNumber(app, "13500005555"));
		// Index 0 is expected to be a contact inserted without a photo, so it shares the default
		// bitmap instance, 32 pixels wide.
		KaguPhones noPhoto = cache.get(0);
		assertSame(YaloeApplication.getInstance().GetDefaultContactBitmap(), noPhoto.getHeadPhoto());
		assertEquals(32, noPhoto.getHeadPhoto().getWidth());
		// Every cursor opened by the look-ups above must have been closed by now.
		assertTrue(cursorsClosed());
	}
}
