/*
 * Unit tests for StatUtil that run without a Spring context. They cover the demo main, SQL
 * template filling and building the group key.
 */
package com.prineza.dynstat.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prineza.dynstat.pojo.StatConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class StatUtilTest {

	@Test
	public void mainPrintsFilledSql() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so later tests get normal
		// output. The output is trimmed and stripped of \r so the check does not depend on the
		// platform's line ending.
		System.setOut(new PrintStream(buf));
		try {
			StatUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("select banji as collect,1 as classify,count(1) as amount from students where age>20 and age<=25 "
				+ "and dob>?  group by banji\n[2017/10/10]", buf.toString().trim().replace("\r", ""));
	}

	@Test
	public void fillSqlBindsValues() {
		Map<String,String> map = new HashMap<String,String>();
		map.put("name", "o'k \\ $1");
		map.put("age", "20");
		List<Object> args = new ArrayList<Object>();
		// A value becomes a ? placeholder with its surrounding quotes removed, and is appended to
		// args in order. The dob block is dropped because ftm is missing from the map.
		assertEquals("select 1 where name=? and age>? ", StatUtil.fillSql(
				"select 1 <if>where name='${name}'</if> <if>and age>${age}</if> <if>and dob>'${ftm}'</if>", map, args));
		// The quote, backslash and $ reach args unchanged, since values are bound rather than
		// spliced in.
		assertEquals(Arrays.asList("o'k \\ $1", "20"), args);
	}

	@Test
	public void getGroupJoinsParams() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		StatConfig user = new StatConfig();
		user.setName("u1");
		request.getSession().setAttribute("user", user);
		request.getSession().setAttribute("dept", "d1");
		StatConfig sc = new StatConfig();
		// STATIC_a gives its literal "a", SEQUENCE adds nothing here, and SESSION reads
		// attributes, including a dotted property path. The pieces are joined into "ad1u1".
		sc.setGroup("${STATIC_a}${SEQUENCE}${SESSION.dept}${SESSION.user.name}");
		assertEquals("ad1u1", StatUtil.getGroup(sc, request));
		sc.setGroup("${TIME}");
		// TIME gives 14 digits, the same shape as DateTransfer's timestamp.
		assertTrue(StatUtil.getGroup(sc, request).matches("\\d{14}"));
		sc.setGroup("");
		// An empty group gives null rather than an empty string.
		assertNull(StatUtil.getGroup(sc, request));
	}
}
