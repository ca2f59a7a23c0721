/*
 * Tests the framework layer the app's screens are built on: the activity base class that loads
 * terminal data through a factory named in a properties file, the application's record of open
 * activities, the web-service client, the protocol parser and the SQLite DAOs. A nested activity
 * carries the annotation that points the base class at the properties file. Each terminal test
 * rewrites or deletes that file before building the activity, so the file's content chooses the
 * data source. The DAO test writes one row per table and reads it back, in places through a fresh
 * DAO instance.
 */
package com.fenreren.ars.sharedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.fenreren.ars.sharedcar.dao.ChongzhiDBDao;
import com.fenreren.ars.sharedcar.dao.ContactDBDao;
import com.fenreren.ars.sharedcar.dao.CreditDBDao;
import com.fenreren.ars.sharedcar.dao.FapiaoDBDao;
import com.fenreren.ars.sharedcar.dao.JifenDBDao;
import com.fenreren.ars.sharedcar.dao.UserDynamicDBDao;
import com.fenreren.ars.sharedcar.dao.ZhangdanDBDao;
import com.fenreren.ars.sharedcar.entity.Chongzhi;
import com.fenreren.ars.sharedcar.entity.Contact;
import com.fenreren.ars.sharedcar.entity.Credit;
import com.fenreren.ars.sharedcar.entity.Fapiao;
import com.fenreren.ars.sharedcar.entity.Jifen;
import com.fenreren.ars.sharedcar.entity.UserDynamic;
import com.fenreren.ars.sharedcar.entity.Zhangdan;
import com.fenreren.ars786.AlignmentApplication;
import com.fenreren.ars786.activity.AlignmentActivity;
import com.fenreren.ars786.annotation.LocalDataAnnotation;
import com.fenreren.ars786.util.webservice.WsClient;
import com.fenreren.ars786.util.webservice.dataparser.impl.Protocol1ParserFactory;

import java.io.File;
import java.io.FileWriter;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The framework, web service client, parser and DAOs (JOBS.md G1-G4). */
public class FrameworkTest extends BackendTestBase {

	/**
	 * The path is relative to the working directory. The annotation and writeConfig both use this
	 * constant, so they always name the same file.
	 */
	static final String CONFIG = "target/local_data.properties";

	@LocalDataAnnotation(CONFIG)
	public static class TerminalActivity extends AlignmentActivity {
		/**
		 * Hands the base class this nested class's name. getClass() returns the runtime class, so
		 * a further subclass would pass its own name.
		 */
		public TerminalActivity() {
			setSubClassName(getClass().getName());
		}
	}

	/**
	 * Rewrites the whole file on each call: the factory class, the name of its instance getter and
	 * the name of the create method, one property per line. Only the create method changes between
	 * cases.
	 */
	private static void writeConfig(String createMethod) throws Exception {
		FileWriter w = new FileWriter(CONFIG);
		w.write("telematics_data_factory=com.fenreren.ars786.telematics.factory.impl.Ars786DataFactory\n"
				+ "get_instance=getInstance\ncreate_Data=" + createMethod + "\n");
		w.close();
	}

	@Test
	public void annotatedActivityReadsTerminalDataThroughConfiguredFactory() throws Exception {
		writeConfig("createFileData");
		// setup() takes the activity through create, start and resume, and the terminal id is
		// already readable right after it.
		TerminalActivity file = Robolectric.buildActivity(TerminalActivity.class).setup().get();
		assertEquals("ARS1110161A0123", file.getSysProperties().get(AlignmentActivity.SYS_TERMINAL_ID));
		writeConfig("createSqliteData");
		TerminalActivity sqlite = Robolectric.buildActivity(TerminalActivity.class).setup().get();
		// The SQLite source gives no terminal id but still gives a data object. A null id alone
		// therefore does not mean the config file was missing.
		assertNull(sqlite.getSysProperties().get(AlignmentActivity.SYS_TERMINAL_ID));
		assertTrue(sqlite.getLocalTelematicsData() != null);

		// Finishing all activities through one of them also finishes the other activity built in
		// this test, so the list of open activities is kept by the application and shared.
		sqlite.finishAllActivity();
		assertTrue(file.isFinishing());
		assertTrue(sqlite.isFinishing());
	}

	@Test
	public void destroyedActivityLeavesTheApplicationDeque() {
		ActivityController<TerminalActivity> controller = Robolectric.buildActivity(TerminalActivity.class).setup();
		Deque<Activity> deque = ((AlignmentApplication) controller.get().getApplication()).arrayDeque;
		assertTrue(deque.contains(controller.get()));
		// Destroying the activity removes it from the application's deque. This test does not
		// write the config file, and building the activity works whether or not the file exists.
		controller.destroy();
		assertFalse(deque.contains(controller.get()));
	}

	@Test
	public void missingTerminalConfigLeavesNoData() {
		// The return value is ignored, so the test behaves the same whether or not an earlier test
		// left the file behind.
		new File(CONFIG).delete();
		TerminalActivity activity = Robolectric.buildActivity(TerminalActivity.class).setup().get();
		// Building the activity still succeeds without the file. The failure comes only when the
		// system properties are asked for.
		RuntimeException e = assertThrows(RuntimeException.class, () -> activity.getSysProperties());
		assertTrue(e.getMessage().startsWith("如要获取系统信息"));
	}

	@Test
	public void wsClientCallsTheConfiguredService() throws Exception {
		// An empty map sends the call with no parameters. A LinkedHashMap keeps its parameters in
		// insertion order whenever there are any.
		String rs = WsClient.getInstance().initWsClient(context())
				.soapGetInfo("getCitys", new LinkedHashMap<String, String>());
		// The reply is searched as plain text. Passing rs as the message prints the whole reply if
		// the status is not "1".
		assertTrue(rs, rs.contains("\"status\":\"1\""));
		assertTrue(rs.contains("烟台"));
	}

	@Test
	public void protocol1ParserReadsStateAndContent() {
		HashMap map = Protocol1ParserFactory.getInstance().getResultParser()
				.parseResult("state:0&content:{a#1,b#}");
		assertEquals("1", map.get("a"));
		assertEquals("", map.get("b"));
		// With state 1 and no content the parser returns null, not an empty map.
		assertNull(Protocol1ParserFactory.getInstance().getResultParser().parseResult("state:1"));
	}

	@Test
	public void daosKeepRowsInTheAppDatabase() {
		Context c = context();
		Contact contact = new Contact();
		contact.setUserId(3);
		contact.setName("王五");
		contact.setTel("13800000000");
		ContactDBDao contacts = new ContactDBDao(c);
		contacts.add(contact);
		// find only tells whether a row with that user id exists.
		assertTrue(contacts.find(3));
		// get(0) relies on the table holding just the row added above in this test.
		Contact saved = contacts.findAll().get(0);
		saved.setTel("13900000000");
		// The update is made on the row that was read back, not on the object that was passed to
		// add.
		contacts.update(saved);
		assertEquals("13900000000", contacts.findAll().get(0).getTel());
		contacts.delete(3);
		assertFalse(contacts.find(3));

		Credit bound = new Credit();
		bound.setId(1);
		bound.setState("1");
		Credit unbound = new Credit();
		unbound.setId(2);
		unbound.setState("0");
		CreditDBDao credits = new CreditDBDao(c);
		credits.add(bound);
		credits.add(unbound);
		// Of the two cards, only the one whose state is "0" comes back.
		List<Credit> found = credits.findByState("0");
		assertEquals(1, found.size());
		assertEquals(2, found.get(0).getId());

		Chongzhi recharge = new Chongzhi();
		recharge.setId(5);
		recharge.setMoney("100");
		recharge.setCategoryDetail("支付宝充值");
		ChongzhiDBDao recharges = new ChongzhiDBDao(c);
		recharges.add(recharge);
		assertEquals("支付宝充值", recharges.findAll().get(0).getCategoryDetail());

		Fapiao invoice = new Fapiao();
		invoice.setId(8);
		invoice.setInvoiceTitle("公司");
		// A second DAO instance reads what the first one wrote, so the rows live in the app
		// database and not in the DAO object.
		new FapiaoDBDao(c).add(invoice);
		assertEquals("公司", new FapiaoDBDao(c).findAll().get(0).getInvoiceTitle());

		Jifen points = new Jifen();
		points.setId(9);
		points.setPoints(20);
		new JifenDBDao(c).add(points);
		assertTrue(new JifenDBDao(c).find(9));

		UserDynamic dynamic = new UserDynamic();
		dynamic.setUserId(3);
		dynamic.setJoinStatus("8");
		new UserDynamicDBDao(c).add(dynamic);
		assertEquals("8", new UserDynamicDBDao(c).findAll().get(0).getJoinStatus());

		Zhangdan bill = new Zhangdan();
		bill.setInfoId(4);
		bill.setAmount("30");
		ZhangdanDBDao bills = new ZhangdanDBDao(c);
		bills.add(bill);
		assertEquals("30", bills.findAll().get(0).getAmount());
	}
}
