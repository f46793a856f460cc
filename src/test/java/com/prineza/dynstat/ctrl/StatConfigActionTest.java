/*
 * Tests the dynstat config endpoints end to end. They cover listing, saving, viewing and deleting
 * components, checking dictionary items, reading the condition pane, and forwarding to pages. Each
 * test makes its own components with save, and component files are expected under target/dynstat
 * as the key plus ".xml".
 */
package com.prineza.dynstat.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

import com.prineza.dynstat.DynstatTestBase;
import com.prineza.dynstat.pojo.StatConfig;
import com.prineza.dyntable.pojo.Dbsource;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONObject;
import org.junit.Test;

public class StatConfigActionTest extends DynstatTestBase {
	private static final String CFG = "/dynstat/config/";

	@Test
	public void schStatListsSavedComponents() throws Exception {
		// Clears component files left by earlier tests, so that the listing is expected to start
		// empty.
		FileUtils.deleteDirectory(new File("target/dynstat"));
		assertEquals("[]", fetch(CFG + "schStat.action"));
		String key = save("name", "列表");
		String list = fetch(CFG + "schStat.action");
		assertTrue(list.contains("\"key\":\"" + key + "\"") && list.contains("列表"));
	}

	@Test
	public void updStatGivesNewKeyAndFile() throws Exception {
		String key = save();
		// A new key is 32 lowercase hex characters.
		assertTrue(key.matches("[0-9a-f]{32}"));
		assertTrue(new File("target/dynstat/" + key + ".xml").exists());
	}

	@Test
	public void updStatKeepsConfigOnlyOfUnchangedDict() throws Exception {
		String key = save();
		// Both dictionaries get a checked item list. The component is then saved again with only
		// its collect dictionary changed.
		fetch(CFG + "cfgDict.action?key=" + key + "&type=classify&dictConfig=m,f");
		fetch(CFG + "cfgDict.action?key=" + key + "&type=collect&dictConfig=c1");
		save("key", key, "collectDict", "dict_other");
		StatConfig sc = StatUtil.getConfig(key, new Dbsource());
		// The classify list survives because its dictionary did not change. The collect list is
		// reset to empty because its dictionary did change.
		assertEquals("m,f", sc.getClassifyDictConfig());
		assertEquals("", sc.getCollectDictConfig());
	}

	@Test
	public void vieStatShowsComponent() throws Exception {
		// The name and the SQL contain &, < and ${}, to show that they come back unchanged through
		// save and view.
		String key = save("name", "查看&", "sql", "select 1 <if>where a<${a}</if>");
		JSONObject cfg = (JSONObject) json(CFG + "vieStat.action?key=" + key);
		assertEquals("查看&", cfg.get("name"));
		assertEquals("select 1 <if>where a<${a}</if>", cfg.get("sql"));
		assertEquals("dict", cfg.get("type"));
		// Without a key, vieStat still returns an object, but one with no key.
		assertNull(((JSONObject) json(CFG + "vieStat.action")).get("key"));
	}

	@Test
	public void delStatDeletesFilesAndCatalogRows() throws Exception {
		String key = save();
		String key2 = save();
		String left = save();
		// Two ids are sent in one request. Both are removed while the third component stays.
		mvc.perform(post(CFG + "delStat.action").param("ids[]", key, key2));
		assertFalse(new File("target/dynstat/" + key + ".xml").exists());
		String list = fetch(CFG + "schStat.action");
		assertFalse(list.contains(key) || list.contains(key2));
		assertTrue(list.contains(left));
		File outside = new File("target/outside.xml");
		FileUtils.touch(outside);
		try {
			// A key with a path segment must not reach a file outside the component directory. Any
			// exception from the action is ignored; only the file's survival is checked.
			mvc.perform(post(CFG + "delStat.action").param("ids[]", "../outside"));
		} catch (Exception e) {
			// 标识不是目录下的文件名时拒绝
		}
		assertTrue(outside.exists());
	}

	@Test
	public void schCfgDictGivesTree() throws Exception {
		String key = save();
		JSONObject res = (JSONObject) json(CFG + "schCfgDict.action?key=" + key + "&type=classify");
		// Items come back nested as a tree, with m and f under all, and each text is the item's
		// label.
		assertEquals("[{\"id\":\"all\",\"text\":\"全部\" ,\"children\":[{\"id\":\"m\",\"text\":\"男\" },"
				+ "{\"id\":\"f\",\"text\":\"女\" }]},{\"id\":\"o\",\"text\":\"其他\" }]", res.get("data"));
		res = (JSONObject) json(CFG + "schCfgDict.action?key=" + key + "&type=collect");
		assertEquals("[{\"id\":\"c1\",\"text\":\"一班\" },{\"id\":\"c2\",\"text\":\"二班\" }]", res.get("data"));
		key = save("classifyDict", "dict_root", "collectDict", "dict_none");
		// Both of these other dictionaries give an empty data array.
		assertEquals("[]", ((JSONObject) json(CFG + "schCfgDict.action?key=" + key + "&type=classify")).get("data"));
		assertEquals("[]", ((JSONObject) json(CFG + "schCfgDict.action?key=" + key + "&type=collect")).get("data"));
	}

	@Test
	public void cfgDictChecksItems() throws Exception {
		String key = save();
		fetch(CFG + "cfgDict.action?key=" + key + "&type=classify&dictConfig=o,m");
		JSONObject res = (JSONObject) json(CFG + "schCfgDict.action?key=" + key + "&type=classify");
		// The config is echoed in the order given. Every listed item gets checked:true in the
		// tree, whatever its depth.
		assertEquals("o,m", res.get("config"));
		assertEquals("[{\"id\":\"all\",\"text\":\"全部\" ,\"children\":[{\"id\":\"m\",\"text\":\"男\" ,\"checked\":true},"
				+ "{\"id\":\"f\",\"text\":\"女\" }]},{\"id\":\"o\",\"text\":\"其他\" ,\"checked\":true}]", res.get("data"));
	}

	@Test
	public void schConditionPaneGivesText() throws Exception {
		String key = save("conditionPane", "年龄");
		// The condition pane text is returned as raw text, not as JSON.
		assertEquals("年龄", fetch(CFG + "schConditionPane.action?key=" + key));
	}

	@Test
	public void pageForwardsToViewOrError() throws Exception {
		// Each known page name forwards to its JSP. The unlisted name "report" forwards to the
		// error page.
		for(String page : new String[]{"index", "stat_wizard", "cfg_dict", "cfg_qualify"}) {
			mvc.perform(get(CFG + "page.action?page=" + page)).andExpect(forwardedUrl("/WEB-INF/jsp/dynstat/" + page + ".jsp"));
		}
		mvc.perform(get(CFG + "page.action?page=report")).andExpect(forwardedUrl("/WEB-INF/jsp/error.jsp"));
	}
}
