/*
 * Saves rows through MyCarService, NewsService, PeccnacyService and ProvinceService and reads them
 * back through each service's filters. The filters cover the default car, counts by terminal and
 * user, news of one type newest first, the violations of one plate, and the id a province save
 * returns. Small helpers build entities with only the fields the checks use.
 */
package com.caltaren.kessy.db.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.caltaren.kessy.Waits;
import com.caltaren.kessy.db.entity.News;
import com.caltaren.kessy.db.entity.Peccnacy;
import com.caltaren.kessy.db.entity.Province;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The services on the schema DBOpenHandler builds (a new database each test). */
@RunWith(RobolectricTestRunner.class)
public class DbServicesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void myCarDefaultAndCountsByTerminalAndUser() {
		MyCarService s = new MyCarService(ctx);
		// The checks read the last two arguments as a default flag and a user. Only T004 has "1"
		// in third place, and the "2" in fourth place keeps 浙A88888 out of user "1".
		s.save(Waits.car("粤B12345", "T001", "0", "1"));
		s.save(Waits.car("粤B66666", "T004", "1", "1"));
		s.save(Waits.car("浙A88888", "T002", "0", "2"));
		assertEquals("T004", s.findByDefault("1").getTerminalNo());
		assertEquals(1, s.getCountByIsDefault("1"));
		assertEquals(1, s.getCountByTerminalNo("T001", "1"));
		assertEquals(0, s.getCountByTerminalNo("T001", "2"));
		assertEquals("粤B12345", s.findByTerm("T001").getNumber());
		assertEquals(2, s.findAll(0, 10, "1").size());
	}

	@Test
	public void newsByTypeNewestFirst() {
		NewsService s = new NewsService(ctx);
		s.save(news("a", "2024-03-01 08:00:00", 0));
		s.save(news("b", "2024-03-09 08:00:00", 1));
		s.save(news("c", "2024-03-10 08:00:00", 0));
		s.save(news("d", "2024-02-28 23:59:59", 0));
		List<News> info = s.findAll(0, 10, 0);
		// Type 0 keeps a, c and d, which issue times in yyyy-MM-dd HH:mm:ss sort as c (03-10), a
		// (03-01), d (02-28). b is type 1 and is left out.
		assertEquals(3, info.size());
		assertEquals("c", info.get(0).getTitle());
		assertEquals("a", info.get(1).getTitle());
		assertEquals("d", info.get(2).getTitle());
		// The window starting at 1 and holding 1 row gives "a", the second of c, a, d.
		assertEquals("a", s.findAll(1, 1, 0).get(0).getTitle());
	}

	@Test
	public void violationsByPlate() {
		PeccnacyService s = new PeccnacyService(ctx);
		s.save(peccnacy("粤B12345", 3, 200));
		s.save(peccnacy("浙A88888", 6, 100));
		s.save(peccnacy("粤B12345", null, null));
		List<Peccnacy> list = s.findAll(0, 10, "粤B12345");
		assertEquals(2, list.size());
		for (Peccnacy p : list) {
			assertEquals("粤B12345", p.getNumber());
		}
		assertEquals(Integer.valueOf(3), list.get(0).getFen());
		// getCount counts the rows of every plate: 3, including the row with null fen and money.
		assertEquals(3, s.getCount());
	}

	@Test
	public void provinceSaveReturnsItsNewId() {
		ProvinceService s = new ProvinceService(ctx);
		int gd = s.save(province("GD", "广东"));
		int zj = s.save(province("ZJ", "浙江"));
		// save returns the new row's id, which is positive and differs per row.
		assertTrue(gd > 0);
		assertNotEquals(gd, zj);
		assertEquals("广东", s.find(gd).getName());
		assertEquals("ZJ", s.find(zj).getCode());
	}

	private static News news(String title, String issueTime, int type) {
		News n = new News();
		n.setTitle(title);
		n.setIssueTime(issueTime);
		n.setType(type);
		return n;
	}

	private static Peccnacy peccnacy(String number, Integer fen, Integer money) {
		Peccnacy p = new Peccnacy();
		p.setNumber(number);
		p.setFen(fen);
		p.setMoney(money);
		p.setHandled(0);
		return p;
	}

	private static Province province(String code, String name) {
		Province p = new Province();
		p.setCode(code);
		p.setName(name);
		return p;
	}
}
