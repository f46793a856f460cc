/*
 * Holds one dictionary row plus the header layout numbers computed for it. Only exp1 goes into the
 * extension map, so getExp returns null for any other name. The three r-fields stay zero until
 * DictBuffer.formatDegree sets them. The bean keeps no child links; getChildren looks them up in
 * the cached dictionary.
 */
package com.prineza.dictionary.bsd;

import com.prineza.dictionary.DictBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictBean {
	private String id;
	private String label;
	private String parent;
	private Map<String,String> exp = new HashMap<String,String>();  // 扩展列（exp1）
	private int rHeight;  // 高度（叶子为1）
	private int rCspan;  // 横跨度（叶子数）
	private int rRspan;  // 纵跨度

	public DictBean(String id, String label, String parent, String exp1) {
		this.id = id;
		this.label = label;
		this.parent = parent;
		exp.put("exp1", exp1);
	}

	public String getId() {
		return id;
	}
	public String getLabel() {
		return label;
	}
	public String getExp(String name) {
		return exp.get(name);
	}
	public int getRHeight() {
		return rHeight;
	}
	public void setRHeight(int rHeight) {
		this.rHeight = rHeight;
	}
	public int getRCspan() {
		return rCspan;
	}
	public void setRCspan(int rCspan) {
		this.rCspan = rCspan;
	}
	public int getRRspan() {
		return rRspan;
	}
	public void setRRspan(int rRspan) {
		this.rRspan = rRspan;
	}

	// 字典dict中的下级条目
	public List<DictBean> getChildren(String dict) {
		List<DictBean> list = new ArrayList<DictBean>();
		// Each call scans the whole cached list, so the call must pass the same dict name the bean
		// was loaded from.
		for(DictBean bean : DictBuffer.getDict(dict)) {
			// Rows with a null parent never match. This bean's own id must not be null.
			if(id.equals(bean.parent)) {
				list.add(bean);
			}
		}
		return list;
	}
}
