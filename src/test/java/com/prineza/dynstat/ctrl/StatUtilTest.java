package com.prineza.dynstat.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prineza.dynstat.pojo.StatConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class StatUtilTest {

	@Test
	public void mainPrintsFilledSql() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			StatUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("select banji as collect,1 as classify,count(1) as amount from students where age>20 and age<=25 "
				+ "and dob>'2017/10/10'  group by banji", buf.toString().trim());
	}

	@Test
	public void fillSqlEscapesQuotesLiterally() {
		Map<String,String> map = new HashMap<String,String>();
		map.put("name", "o'k $1");
		assertEquals("select 1 where name='o''k $1'", StatUtil.fillSql("select 1 <if>where name='${name}'</if>", map));
	}

	@Test
	public void getGroupJoinsParams() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		StatConfig user = new StatConfig();
		user.setName("u1");
		request.getSession().setAttribute("user", user);
		request.getSession().setAttribute("dept", "d1");
		StatConfig sc = new StatConfig();
		sc.setGroup("${STATIC_a}${SEQUENCE}${SESSION.dept}${SESSION.user.name}");
		assertEquals("ad1u1", StatUtil.getGroup(sc, request));
		sc.setGroup("${TIME}");
		assertTrue(StatUtil.getGroup(sc, request).matches("\\d{14}"));
		sc.setGroup("");
		assertNull(StatUtil.getGroup(sc, request));
	}
}
