/*
 * Loads each dictionary table once into a static cache keyed by name, and answers lookups and tree
 * queries from the cached list. getDictById, getTreeRoot and DictBean.getChildren all scan the
 * list that getDict returns. formatDegree walks the tree from the root and writes layout numbers
 * onto the cached beans themselves. updCache drops an entry so that the next read goes back to the
 * table.
 */
package com.prineza.dictionary;

import com.prineza.dictionary.bsd.DictBean;
import com.prineza.dictionary.bsd.DictCatalog;
import com.prineza.dyntable.pojo.Dbsource;
import com.prineza.toolkit.jdbc.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字典缓存：字典即同库中以字典id命名的表(id,label,parent,exp1)，根节点id为_JAVAMAO
 */
public class DictBuffer {
	/**
	 * The lists and their beans are shared by all callers. Spans set by formatDegree stay on them
	 * until updCache removes the entry.
	 */
	private static Map<String,List<DictBean>> cache = new HashMap<String,List<DictBean>>();

	// 字典全部条目（含根节点），表为空或不存在时为空列表
	public static List<DictBean> getDict(String dict) {
		List<DictBean> list = cache.get(dict);
		if(null == list) {
			list = new ArrayList<DictBean>();
			// The name is put into the statement text rather than bound, so it goes through
			// sqlName first. A failed query gives an empty list, and that empty list is cached
			// too.
			List<Object[]> rows = new Dbsource().getDBUtil().schData("select id,label,parent,exp1 from " + DBUtil.sqlName(dict),
					new String[]{"id","label","parent","exp1"});
			for(Object[] row : rows) {
				list.add(new DictBean((String)row[0], (String)row[1], (String)row[2], (String)row[3]));
			}
			cache.put(dict, list);
		}
		return list;
	}

	public static DictBean getDictById(String dict, String id) {
		// Linear scan that returns the first bean with a matching id, or null if none matches.
		for(DictBean bean : getDict(dict)) {
			if(bean.getId().equals(id)) {
				return bean;
			}
		}
		return null;
	}

	public static DictBean getTreeRoot(String dict) {
		return getDictById(dict, "_JAVAMAO");
	}

	// 计算每个节点的高度、横跨度（叶子数）与纵跨度
	public static void formatDegree(String dict) {
		DictBean root = getTreeRoot(dict);
		// Heights must be set first, because formatRspan reads the root height and each node's
		// height.
		formatHeight(root, dict);
		// Example: root has children all (with leaves m and f) and o. Heights are m=f=o=1, all=2,
		// root=3. Cspans are all=2 and root=3. o sits at depth 1, so its rspan is 3-1=2.
		formatRspan(root, dict, root.getRHeight(), 0);
	}

	private static void formatHeight(DictBean bean, String dict) {
		int height = 0;
		int cspan = 0;
		for(DictBean child : bean.getChildren(dict)) {
			formatHeight(child, dict);
			height = Math.max(height, child.getRHeight());
			cspan += child.getRCspan();
		}
		bean.setRHeight(height + 1);
		// A leaf spans one column. A parent spans the sum of its children's leaf columns.
		bean.setRCspan(cspan == 0 ? 1 : cspan);
	}

	// 叶子纵跨到表头底部，其他节点占一行
	private static void formatRspan(DictBean bean, String dict, int rootHeight, int depth) {
		// A leaf reaches down from its depth to the bottom row of the header. Any inner node takes
		// exactly one row.
		bean.setRRspan(bean.getRHeight() == 1 ? rootHeight - depth : 1);
		for(DictBean child : bean.getChildren(dict)) {
			formatRspan(child, dict, rootHeight, depth + 1);
		}
	}

	// dict_catalog中的字典说明，没有时为null
	public static DictCatalog getDictCatalogById(String dict) {
		List<Object[]> rows = new Dbsource().getDBUtil().schData(
				"select tabledesc from dict_catalog where tablename=?", new String[]{"tabledesc"}, dict);
		return rows.isEmpty() ? null : new DictCatalog((String)rows.get(0)[0]);
	}

	public static void updCache(String dict) {
		cache.remove(dict);
	}
}
