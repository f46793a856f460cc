/*
 * Carries one statistic value: the amount for a pair of collect (dimension) and classify
 * (category), tagged with the statid of its configuration and a group, plus the paging fields
 * inherited from PageForm. The service uses it both as the search argument and as a result row.
 */
package com.prineza.dynstat.pojo;

import com.prineza.common.PageForm;

import org.json.simple.JSONObject;

public class StatData extends PageForm {
	private String collect;  // 维度
	private String classify;  // 分类
	/**
	 * Boxed, so a row with no amount stays null and getJson writes a null value for it.
	 */
	private Double amount;  // 统计
	private String statid;  // 统计配置id
	private String group;

	public StatData() {}
	public StatData(
			String collect,
			String classify,
			Double amount,
			String statid,
			String group) {
		this.collect = collect;
		this.classify = classify;
		this.amount = amount;
		this.statid = statid;
		this.group = group;
	}
	
	public String getCollect() {
		return collect;
	}
	public void setCollect(String collect) {
		this.collect = collect;
	}
	public String getClassify() {
		return classify;
	}
	public void setClassify(String classify) {
		this.classify = classify;
	}
	public Double getAmount() {
		return amount;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	public String getStatid() {
		return statid;
	}
	public void setStatid(String statid) {
		this.statid = statid;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	
	public JSONObject getJson() {
		JSONObject obj = new JSONObject();
		obj.put("collect",this.collect);
		obj.put("classify",this.classify);
		obj.put("amount",this.amount);
		obj.put("statid",this.statid);
		obj.put("group",this.group);
		return obj;
	}
	
	public JSONObject getJsonInDict() {
		// Currently builds exactly the same five entries as getJson.
		JSONObject obj = new JSONObject();
		obj.put("collect",this.collect);
		obj.put("classify",this.classify);
		obj.put("amount",this.amount);
		obj.put("statid",this.statid);
		obj.put("group",this.group);
		return obj;
	}
}
