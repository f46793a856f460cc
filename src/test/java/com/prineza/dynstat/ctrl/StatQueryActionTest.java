/*
 * Tests the dynstat query endpoints and the IDynstatService beneath them: header layout,
 * calculation into stored rows, paged data, the HTML report, config refresh and page forwarding.
 * Components come from save with the base defaults, which count students by banji and sex. Results
 * are compared with fixed expected values.
 */
package com.prineza.dynstat.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

import com.prineza.dynstat.DynstatTestBase;
import com.prineza.dynstat.pojo.StatData;
import com.prineza.dynstat.serdao.IDynstatService;
import com.prineza.dyntable.pojo.Dbsource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MvcResult;

public class StatQueryActionTest extends DynstatTestBase {
	private static final String CFG = "/dynstat/config/";
	private static final String Q = "/dynstat/query/";

	@Autowired
	private IDynstatService dynstatService;

	// 组件已存的数据：条数与 collect_classify=amount
	private String amounts(String key) {
		// Builds stable text from the stored rows: the row count, then a TreeMap so that the
		// collect_classify keys are sorted whatever order the query returns. For example, "3
		// {c1_f=1.0, c1_m=1.0, c2_m=2.0}" means three rows.
		StatData query = new StatData();
		query.setStatid(key);
		List<StatData> datas = dynstatService.schData(query);
		Map<String,Double> map = new TreeMap<String,Double>();
		for(StatData data : datas) {
			map.put(data.getCollect() + "_" + data.getClassify(), data.getAmount());
		}
		return datas.size() + " " + map;
	}

	@Test
	public void getHeadGivesSpansAndHiddenItems() throws Exception {
		String key = save();
		// With all and m checked, o and f are marked hidden. all spans 2 columns because it has
		// two leaves. o is a leaf at depth 1 of a three-level tree, so it spans 3-1=2 rows.
		fetch(CFG + "cfgDict.action?key=" + key + "&type=classify&dictConfig=all,m");
		assertEquals("{frozen:'班级',head:[[{title:'全部',rowspan:1,colspan:2},"
				+ "{field:'o',title:'其他',rowspan:2,colspan:1,hidden:true}],[{field:'m',title:'男',rowspan:1,colspan:1},"
				+ "{field:'f',title:'女',rowspan:1,colspan:1,hidden:true}]]}", fetch(Q + "getHead.action?key=" + key));
		// A component with an empty classify dictionary gives an empty header.
		assertEquals("", fetch(Q + "getHead.action?key=" + save("classifyDict", "")));
	}

	@Test
	public void caculateReplacesOldRows() throws Exception {
		String key = save();
		fetch(Q + "caculate.action?key=" + key);
		// Calculating twice still leaves three rows, so each calculation replaces the component's
		// earlier rows.
		fetch(Q + "caculate.action?key=" + key);
		assertEquals("3 {c1_f=1.0, c1_m=1.0, c2_m=2.0}", amounts(key));
		// With sum over score, each amount becomes the score total for its class and sex.
		key = save("caculate", "sum", "sumcol", "score");
		fetch(Q + "caculate.action?key=" + key);
		assertEquals("3 {c1_f=90.0, c1_m=80.0, c2_m=130.0}", amounts(key));
		// An enrol value that is not a plain name is rejected. The exception is ignored here, and
		// no rows are stored.
		key = save("enrol", "students where age>21");
		try {
			fetch(Q + "caculate.action?key=" + key);
		} catch (Exception e) {
			// 表名不是名称时拒绝计算
		}
		assertEquals("0 {}", amounts(key));
		// Type sql with the group ${STATIC_g} and the minage request parameter gives four rows,
		// including classify all for each class.
		key = save("type", "sql", "group", "${STATIC_g}");
		fetch(Q + "caculate.action?key=" + key + "&minage=21");
		assertEquals("4 {c1_all=1.0, c1_f=1.0, c2_all=2.0, c2_m=2.0}", amounts(key));
	}

	@Test
	public void schDataGivesConfiguredCollectRows() throws Exception {
		String key = save();
		// Only c2 is checked for collect, so schData returns one row. Its collect is the label 二班
		// and its m column holds the count.
		fetch(CFG + "cfgDict.action?key=" + key + "&type=collect&dictConfig=c2");
		fetch(Q + "caculate.action?key=" + key);
		JSONObject res = (JSONObject) json(Q + "schData.action?key=" + key);
		assertEquals(1L, res.get("total"));
		JSONObject row = (JSONObject) ((JSONArray) res.get("rows")).get(0);
		assertEquals("二班", row.get("collect"));
		assertEquals(2.0, row.get("m"));
	}

	@Test
	public void reportBuildsTable() throws Exception {
		String key = save();
		fetch(Q + "caculate.action?key=" + key);
		MvcResult res = mvc.perform(get(Q + "report.action?key=" + key))
				.andExpect(forwardedUrl("/WEB-INF/jsp/dynstat/stat_report.jsp")).andReturn();
		// Header cells take rowspan and colspan from the dictionary layout. Classes become rows,
		// and a class and sex pair with no stored row shows 0, as for 二班 and 女.
		assertEquals("<table><tr><th rowspan='2'>班级</th><th  rowspan='1' colspan='2'>全部</th>"
				+ "<th  rowspan='2' colspan='1'>其他</th></tr><tr><th  rowspan='1' colspan='1'>男</th>"
				+ "<th  rowspan='1' colspan='1'>女</th></tr><tr><td collect>一班</td><td>1</td><td>1</td><td>0</td></tr>"
				+ "<tr><td collect>二班</td><td>2</td><td>0</td><td>0</td></tr>", res.getRequest().getAttribute("tableHTML"));
	}

	@Test
	public void reportAndSchDataOfEmptyCollectDictGiveOneRow() throws Exception {
		String key = save("name", "总数", "type", "sql", "classifyDict", "dict_total", "collectDict", "dict_none");
		fetch(Q + "caculate.action?key=" + key);
		MvcResult res = mvc.perform(get(Q + "report.action?key=" + key)).andReturn();
		// With an empty collect dictionary there is no 班级 header cell. The single data row is
		// labelled with the component name, 总数.
		assertEquals("<table><tr><th  rowspan='1' colspan='1'>人数</th></tr><tr><td collect>总数</td><td>4</td></tr>",
				res.getRequest().getAttribute("tableHTML"));
		JSONObject row = (JSONObject) ((JSONArray) ((JSONObject) json(Q + "schData.action?key=" + key)).get("rows")).get(0);
		assertEquals("总数", row.get("collect"));
		assertEquals(4.0, row.get("cnt"));
	}

	@Test
	public void refreshCfgRereadsFile() throws Exception {
		String key = save("name", "旧名");
		assertTrue(fetch(CFG + "vieStat.action?key=" + key).contains("旧名"));
		Path xml = new File("target/dynstat/" + key + ".xml").toPath();
		// The XML file is edited directly. vieStat keeps showing the old name until refreshCfg
		// rereads the file, so configs are held in memory per key.
		Files.write(xml, new String(Files.readAllBytes(xml), StandardCharsets.UTF_8).replace("旧名", "新名")
				.getBytes(StandardCharsets.UTF_8));
		assertTrue(fetch(CFG + "vieStat.action?key=" + key).contains("旧名"));
		fetch(Q + "refreshCfg.action?key=" + key);
		assertTrue(fetch(CFG + "vieStat.action?key=" + key).contains("新名"));
	}

	@Test
	public void pageForwardsToViewOrError() throws Exception {
		mvc.perform(get(Q + "page.action?page=index")).andExpect(forwardedUrl("/WEB-INF/jsp/dynstat/index.jsp"));
		mvc.perform(get(Q + "page.action?page=stat_wizard")).andExpect(forwardedUrl("/WEB-INF/jsp/dynstat/stat_wizard.jsp"));
		// The query controller serves index and stat_wizard, while cfg_dict forwards to the error
		// page here.
		mvc.perform(get(Q + "page.action?page=cfg_dict")).andExpect(forwardedUrl("/WEB-INF/jsp/error.jsp"));
	}

	@Test
	public void serviceStoresAndPagesData() throws Exception {
		for(int i=1;i<=3;i++) {
			// Service-level test: three rows for statid svc with amounts 1 to 3.
			dynstatService.addData(new StatData("c" + i, "m", (double) i, "svc", "g"));
		}
		// An update with the same collect, classify and statid changes c1 to 9.0 without adding a
		// row.
		dynstatService.updData(new StatData("c1", "m", 9.0, "svc", "g"));
		StatData query = new StatData();
		query.setStatid("svc");
		query.setPage(1);
		query.setPagesize(2);
		// Page 1 of size 2 returns two rows, while datasize reports the full count of 3.
		assertEquals(2, dynstatService.schData(query).size());
		assertEquals(3, query.getDatasize());
		assertEquals("3 {c1_m=9.0, c2_m=2.0, c3_m=3.0}", amounts("svc"));
		// The highest id is the last row added, c3.
		String id = (String) new Dbsource().getDBUtil().schData("select max(id) as id from stat_data", new String[]{"id"}).get(0)[0];
		assertEquals("c3", dynstatService.schDataById(Integer.valueOf(id)).getCollect());
		// delData with the paged query still removes all three svc rows.
		dynstatService.delData(query);
		assertEquals("0 {}", amounts("svc"));
	}
}
