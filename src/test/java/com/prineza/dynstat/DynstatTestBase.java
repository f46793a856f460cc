/*
 * Base for controller tests that send requests through MockMvc into the full Spring context from
 * spring.xml. dict.sql is run before each test method. Subclasses read responses with fetch and
 * json, and create a statistic component through the config endpoints with save.
 */
package com.prineza.dynstat;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;

/**
 * 通过真实的spring.xml运行动作，测试字典见dict.sql
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:spring.xml")
@Sql("/dict.sql")
public abstract class DynstatTestBase {
	@Autowired
	private WebApplicationContext wac;
	protected MockMvc mvc;

	@Before
	public void setUp() {
		// MockMvc is rebuilt before each test. The filter forces UTF-8 on both request and
		// response, so Chinese parameters and bodies stay intact.
		mvc = MockMvcBuilders.webAppContextSetup(wac).addFilters(new CharacterEncodingFilter("UTF-8", true)).build();
	}

	// GET请求，返回响应文本
	protected String fetch(String url) throws Exception {
		return mvc.perform(get(url)).andReturn().getResponse().getContentAsString();
	}

	// GET请求，解析JSON响应
	protected Object json(String url) throws Exception {
		// The parsed result may be a JSONObject, a JSONArray or a plain value, so callers cast it
		// to the type they expect.
		return JSONValue.parse(fetch(url));
	}

	// 通过updStat保存统计组件（按班级、性别计数，fields覆盖其中字段），返回其key
	protected String save(String... fields) throws Exception {
		// The LinkedHashMap keeps the default field order. A later put with the same name replaces
		// the value in place, which is how fields override the defaults.
		Map<String,String> form = new LinkedHashMap<String,String>();
		String[] defaults = {"name", "学生统计", "type", "dict", "enrol", "students", "classify", "sex",
				"classifyDict", "dict_sex", "collect", "banji", "collectInfo", "班级", "collectDict", "dict_banji",
				"caculate", "count", "sumcol", "", "sql", "", "group", "", "conditionPane", ""};
		for(int i=0;i<defaults.length;i+=2) {
			form.put(defaults[i], defaults[i+1]);
		}
		// fields is read as name/value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for(int i=0;i<fields.length;i+=2) {
			form.put(fields[i], fields[i+1]);
		}
		MockHttpServletRequestBuilder req = post("/dynstat/config/updStat.action");
		for(Map.Entry<String,String> field : form.entrySet()) {
			req.param(field.getKey(), field.getValue());
		}
		mvc.perform(req);
		JSONArray list = (JSONArray) json("/dynstat/config/schStat.action");
		// When a key is given, that component is updated and the same key comes back. Otherwise
		// the new key is taken from the last entry of the listing, which relies on schStat listing
		// the newest component last.
		return form.containsKey("key") ? form.get("key") : (String) ((JSONObject) list.get(list.size() - 1)).get("key");
	}
}
