/*
 * Holds one statistic's configuration as a paged form: identity and display fields, the classify
 * and collect dimensions with their dictionary-table settings, the calculation switch and sum
 * column, the query text and grouping. Most getters turn a null field into an empty string, but
 * key, name, type, classify, sql and classifyDict return null as stored. getJson exports only nine
 * of the fields, read raw.
 */
package com.prineza.dynstat.pojo;

import com.prineza.common.PageForm;

import org.json.simple.JSONObject;

public class StatConfig extends PageForm {
	private String key;
	private String name;
	private String type;
	private String enrol;  // 数据源（用于区分根据表名获取的统计分组，作用于c_enrol或者pathname字段）
	private String classify;
	private String classifyDict;  // 分类表名判定（key，from）
	private String classifyDictConfig;  // 分类表名判定(config)（isComm或pathname. 0或文件路径，对config配置可有可无）
	private String collect;
	/**
	 * When this is null or empty, getCollectInfo returns collect in its place.
	 */
	private String collectInfo;
	private String collectDict;  // 维度表名（key，name）
	private String collectDictConfig;  // 维度表名(config)（isComm或pathname. 0或文件路径，对config配置可有可无）
	private String caculate;  // 是否需要计算（0否 1是）
	private String sumcol;  // 计算列名
	private String sql;
	private String group;
	
	private String conditionPane;  // 条件栏显示（0不显示 1显示）
	private String path;  // 路径
	
	// 构造器
	public StatConfig() {}
	public StatConfig(String key) {
		
	}
	/**
	 * Fills the nine fields that getJson exports; enrol, the four dictionary fields, collectInfo,
	 * conditionPane and path stay null until set.
	 */
	public StatConfig(
			String key,
			String name,
			String type,
			String classify,
			String collect,
			String caculate,
			String sumcol,
			String sql,
			String group
			) {
		this.key = key;
		this.name = name;
		this.type = type;
		this.classify = classify;
		this.collect = collect;
		this.caculate = caculate;
		this.sumcol = sumcol;
		this.sql = sql;
		this.group = group;
	}

	// 属性访问器
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getClassify() {
		return classify;
	}
	public void setClassify(String classify) {
		this.classify = classify;
	}
	public String getCollect() {
		// Null becomes "" so callers can compare or concatenate without a null check; the other
		// getters that call notNull follow the same rule.
		return notNull(collect);
	}
	public void setCollect(String collect) {
		this.collect = collect;
	}
	public String getCaculate() {
		return notNull(caculate);
	}
	public void setCaculate(String caculate) {
		this.caculate = caculate;
	}
	public String getSumcol() {
		return notNull(sumcol);
	}
	public void setSumcol(String sumcol) {
		this.sumcol = sumcol;
	}
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
	public String getClassifyDict() {
		return classifyDict;
	}
	public void setClassifyDict(String classifyDict) {
		this.classifyDict = classifyDict;
	}
	public String getCollectDict() {
		return notNull(collectDict);
	}
	public void setCollectDict(String collectDict) {
		this.collectDict = collectDict;
	}
	public String getClassifyDictConfig() {
		return notNull(classifyDictConfig);
	}
	public void setClassifyDictConfig(String classifyDictConfig) {
		this.classifyDictConfig = classifyDictConfig;
	}
	public String getCollectDictConfig() {
		return notNull(collectDictConfig);
	}
	public void setCollectDictConfig(String collectDictConfig) {
		this.collectDictConfig = collectDictConfig;
	}
	public String getEnrol() {
		return notNull(enrol);
	}
	public void setEnrol(String enrol) {
		this.enrol = enrol;
	}
	public String getPath() {
		return notNull(path);
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getGroup() {
		return notNull(group);
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public String getConditionPane() {
		// Applies the notNull rule inline.
		return conditionPane==null ? "" : conditionPane; 
	}
	public void setConditionPane(String conditionPane) {
		this.conditionPane = conditionPane;
	}
	public String getCollectInfo() {
		// An empty string also counts as unset. For example, collectInfo "" with collect "dept"
		// returns "dept". If collect is also null the result is null, because collect is read
		// directly and not through getCollect.
		if(collectInfo == null || collectInfo.length() == 0) {
			return collect;
		}
		else {
			return collectInfo;
		}
	}
	public void setCollectInfo(String collectInfo) {
		this.collectInfo = collectInfo;
	}
	
	//其他
	public JSONObject getJson() {
		// Reads the fields directly rather than through the getters, so unset values are written
		// as null, not "".
		JSONObject obj = new JSONObject();
		obj.put("key",this.key);
		obj.put("name",this.name);
		obj.put("type",this.type);
		obj.put("classify",this.classify);
		obj.put("collect",this.collect);
		obj.put("caculate",this.caculate);
		obj.put("sumcol",this.sumcol);
		obj.put("sql",this.sql);
		obj.put("group",this.group);
		return obj;
	}
	
	/**
	 * A non-null value, even an empty one, is returned unchanged.
	 */
	private String notNull(String val) {
		return val == null ? "" : val;
	}
}
