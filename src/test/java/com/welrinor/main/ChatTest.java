/*
 * Checks that the chat's contact list, filled at login, shows only the company's other accounts
 * that have a username, each under a header letter. The first test signs in, adds four accounts
 * with different gaps and an outsider, logs in through the form, then reads the list rows from the
 * chat screen. The second test feeds nicknames straight into the login screen's header method.
 */
package com.welrinor.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.domain.User;
import com.welrinor.TestApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The chat, joined at login: its contacts are the company's other accounts. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@Test
	public void chatListsTheCompanysOtherAccountsUnderTheirHeaderLetters() throws Exception {
		com.welrinor.util.User me = TestApp.signIn();
		String noName = TestApp.unique("c");
		TestApp.post("Staff.ashx", "sql", "1", "username", TestApp.unique("z"), "password", "1", "name", "张三", "BelongID", me.getBeLong());
		// An empty name makes the row show the username, and its header comes from that username's
		// first letter.
		TestApp.post("Staff.ashx", "sql", "1", "username", noName, "password", "1", "name", "", "BelongID", me.getBeLong());
		// An account without a username or password is left out of the contacts.
		TestApp.post("Staff.ashx", "sql", "1", "username", "", "name", "王五", "BelongID", me.getBeLong());
		// No BelongID puts this account outside the company, so it must not appear.
		TestApp.post("Staff.ashx", "sql", "1", "username", TestApp.unique("x"), "password", "1", "name", "赵六");

		LoginActivity login = AccountTest.logIn(me.getUser(), "123456");
		// the contacts reach the chat's application on the login's own thread
		TestApp.waitFor(() -> ReflectionHelpers.getField(DemoApplication.getInstance(), "contactList") != null);
		MainActivity main = AccountTest.open(login, MainActivity.class);
		AccountTest.click(main, "即时通讯");
		ListView list = listIn(AccountTest.open(main, com.easemob.chatuidemo.activity.MainActivity.class).getWindow().getDecorView());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getItem(i).toString());
		// Each row's text is the header, two spaces, then the shown name; the signed-in account
		// itself is absent.
		assertEquals(Arrays.asList("C  " + noName, "Z  张三"), rows);
	}

	@Test
	public void headerLetterIsHashForADigitOrSignElseThePinyinInitial() {
		// The activity is built without setup, so the header method runs without the login
		// lifecycle.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).get();
		assertEquals("#", header(login, "8号"));
		assertEquals("#", header(login, "@home"));
		assertEquals("Z", header(login, "张三"));
		assertEquals("L", header(login, "lisi"));
	}

	private static String header(LoginActivity login, String nick) {
		User user = new User();
		user.setUsername("u");
		user.setNick(nick);
		// The method sets the header on the passed user, and that header is what the test reads
		// back.
		login.setUserHearder(nick, user);
		return user.getHeader();
	}

	/**
	 * Searches the view tree depth-first and returns the first ListView found, or null.
	 */
	private static ListView listIn(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = listIn(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}
}
