/*
 * Spring MVC controller under /dynstat/query that computes, stores and shows statistic results for
 * a configured component. caculate deletes the stored rows for the component and the caller's
 * group, then recomputes them in one of two ways. For type "dict" it runs a single grouped SQL
 * over the configured table. For any other type it runs one SQL per classify-dictionary entry,
 * filled from the request parameters. Each row is saved through IDynstatService. schData reads
 * those rows back as JSON grid rows, getHead turns the classify dictionary tree into grid header
 * rows, and report builds an HTML table from the same data. Results exist only after caculate has
 * run for the key and group. Header spans come from DictBuffer.formatDegree, which must run before
 * they are read.
 */
package com.prineza.dynstat.ctrl;

import com.prineza.common.BaseController;
import com.prineza.dictionary.DictBuffer;
import com.prineza.dictionary.bsd.DictBean;
import com.prineza.dictionary.bsd.DictCatalog;
import com.prineza.dynstat.pojo.StatConfig;
import com.prineza.dynstat.pojo.StatData;
import com.prineza.dynstat.serdao.IDynstatService;
import com.prineza.dyntable.ctrl.DynTableConstant;
import com.prineza.dyntable.pojo.Dbsource;
import com.prineza.toolkit.jdbc.DBUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 统计数据查询-用于界面处理
 * 
 */
@Controller
@RequestMapping("/dynstat/query")
public class StatQueryAction extends BaseController {
    /**
     * Persists and queries StatData rows by statistic id and group.
     */
    @Autowired
    private IDynstatService dynstatService;

    /**
     * 获得领域查询头
     * 
     * @param key
     * @param request
     * @param response
     * @throws IOException
     */
    @RequestMapping("/getHead.action")
    public void getHead(String key, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        noCache(response);
        Dbsource dbs = DynTableConstant.getCurr(request);
        StatConfig sc = StatUtil.getConfig(key, dbs);
        String classifyDict = sc.getClassifyDict();
        // With no usable classify dictionary, the response body stays empty.
        if (classifyDict == null || classifyDict.equals("")
                || DictBuffer.getDict(classifyDict) == null
                || DictBuffer.getDict(classifyDict).size() <= 0) {
            return;
        }
        /** 计算出每个节点的横纵跨度 */
        DictBuffer.formatDegree(classifyDict);
        // The root is fetched after formatDegree so the recursive builder reads span values that
        // have already been computed.
        DictBean root = DictBuffer.getTreeRoot(classifyDict);
        StringBuffer head = new StringBuffer();
        String dictconfig = "";
        if (sc.getClassifyDictConfig() != null
                && sc.getClassifyDictConfig().length() > 0) {
            // An empty config hides nothing; otherwise ids are matched inside the comma-wrapped
            // list.
            dictconfig = "," + sc.getClassifyDictConfig() + ",";
        }
        getHead(root, classifyDict, head, dictconfig);
        String headres = head.toString();
        // Each call of the recursive builder appends one array followed by a comma. The last comma
        // is cut, and the arrays are wrapped into a list of header rows.
        if (headres.length() > 0) {
            headres = "[" + headres.substring(0, headres.length() - 1) + "]";
        }
        // The output is a JavaScript object literal with unquoted keys and single-quoted values,
        // not strict JSON. frozen carries the component's collectInfo.
        headres = "{frozen:'" + sc.getCollectInfo() + "',head:" + headres
                + "}";
        response.getWriter().print(headres);
    }

    /**
     * Emits one header array for the direct children of root, then recurses into each child that
     * has children. For a root with children A(A1,A2) and B(B1), the arrays are [A,B], [A1,A2] and
     * [B1]. Only leaves carry a field, and that field is their dictionary id.
     */
    private void getHead(DictBean root, String dictid, StringBuffer head,
            String dictconfig) {
        String res = "";
        String hide = "";
        for (DictBean one : root.getChildren(dictid)) {
            hide = "";
            res += "{";
            if (one.getChildren(dictid).size() == 0) {
                res += "field:'" + one.getId() + "',";
            }
            // A column gets hidden:true only when a subset is configured and its id is not in it.
            if (dictconfig != null && dictconfig.length() > 0
                    && dictconfig.indexOf("," + one.getId() + ",") < 0) {
                hide = ",hidden:true";
            }
            res += "title:'" + one.getLabel() + "',rowspan:" + one.getRRspan()
                    + ",colspan:" + one.getRCspan() + hide;
            res += "},";
        }
        if (res.length() > 0) {
            res = "[" + res.substring(0, res.length() - 1) + "],";
        }
        head.append(res);
        for (DictBean one : root.getChildren(dictid)) {
            if (one.getChildren(dictid).size() > 0) {
                getHead(one, dictid, head, dictconfig);
            }
        }
    }

    /**
     * 查询统计数据
     * 
     * @param key
     * @param request
     * @param response
     * @throws IOException
     */
    @RequestMapping("/schData.action")
    public void schData(String key, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        noCache(response);
        Dbsource dbs = DynTableConstant.getCurr(request);
        StatConfig sc = StatUtil.getConfig(key, dbs);
        String collectDict = sc.getCollectDict();
        // 计算数据用户组
        String group = StatUtil.getGroup(sc, request);
        StatData sqlBean = new StatData();
        sqlBean.setStatid(key);
        sqlBean.setGroup(group);
        // The query filters by statistic id and the caller's group, so each user group sees only
        // the rows that caculate stored for that group.
        sqlBean.setPagesize(0);
        List<StatData> datas = dynstatService.schData(sqlBean);
        JSONArray resarr = new JSONArray();
        // collect字典没有条目时，只有一个collect数据域
        if (collectDict != null && !collectDict.equals("")
                && DictBuffer.getDict(collectDict).size() == 0) {
            // With an empty collect dictionary there is one row, labelled with the component name.
            // Each stored row sets the column named by its classify id, and a later row with the
            // same classify overwrites an earlier one.
            JSONObject line = new JSONObject();
            line.put("collect", sc.getName());
            for (StatData onedata : datas) {
                line.put(onedata.getClassify(), onedata.getAmount());
            }
            resarr.add(line);
        } else {
            // Otherwise there is one row per top-level collect entry, skipping entries left out of
            // the configured subset. Amounts are matched by collect id and keyed by classify id,
            // matching the leaf field names from getHead.
            DictBean collectRoot = DictBuffer.getTreeRoot(collectDict);
            String dictconfig = "";
            if (sc.getCollectDictConfig() != null
                    && sc.getCollectDictConfig().length() > 0) {
                dictconfig = "," + sc.getCollectDictConfig() + ",";
            }
            for (DictBean collect : collectRoot.getChildren(collectDict)) {
                if (dictconfig != null && dictconfig.length() > 0
                        && dictconfig.indexOf("," + collect.getId() + ",") < 0) {
                    continue;
                }
                JSONObject line = new JSONObject();
                line.put("collect", collect.getLabel());
                for (StatData onedata : datas) {
                    if (collect.getId().equals(onedata.getCollect())) {
                        line.put(onedata.getClassify(), onedata.getAmount());
                    }
                }
                resarr.add(line);
            }
        }
        JSONObject res = new JSONObject();
        // All matching rows are returned in one response, so total equals the row count.
        res.put("total", resarr.size());
        res.put("rows", resarr);
        response.getWriter().print(res.toJSONString());
    }
    
    /**
     * 执行数据统计：清除旧数据后重新统计并写入数据表
     * 
     * @param key
     * @param request
     * @param response
     * @throws IOException
     */
    @RequestMapping("/caculate.action")
    public void caculate(String key, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        noCache(response);
        Dbsource dbs = DynTableConstant.getCurr(request);
        StatConfig sc = StatUtil.getConfig(key, dbs);
        StatData sqlBean = new StatData();
        sqlBean.setStatid(key);
        String group = StatUtil.getGroup(sc, request);
        sqlBean.setGroup(group);
        // Old rows for this key and group are deleted first so a recalculation replaces earlier
        // results instead of adding to them.
        dynstatService.delData(sqlBean);
        if ("dict".equals(sc.getType())) {
            String cac = "";
            // A caculate setting of "count" produces count(1); any other value sums the sumcol
            // column. For example, collect=dept, classify=sex with count gives one amount per
            // (dept, sex) pair.
            if (sc.getCaculate().equals("count")) {
                cac = "count(1)";
            } else {
                cac = "sum(" + DBUtil.sqlName(sc.getSumcol()) + ")";
            }
            String sql = "select " + DBUtil.sqlName(sc.getCollect()) + " as collect,"
                    + DBUtil.sqlName(sc.getClassify()) + " as classify," + cac
                    + " as amount from " + DBUtil.sqlName(sc.getEnrol()) + " group by "
                    + sc.getCollect() + "," + sc.getClassify();
            List<Object[]> datas = dbs.getDBUtil().schData(sql,
                    new String[] { "collect", "classify", "amount" });
            // Columns come back in the order collect, classify, amount, and each result row is
            // stored with this key and group.
            for (Object[] data : datas) {
                dynstatService.addData(new StatData((String) data[0],
                        (String) data[1], _parseDouble(data[2]), key, group));
            }
        } else {
            // Each entry of the classify dictionary carries its own query in expression exp1.
            // fillSql fills it from the request parameters and collects bind values in args, and
            // each query must return collect, classify and amount columns.
            List<DictBean> dlist = DictBuffer.getDict(sc.getClassifyDict());
            for (DictBean dict : dlist) {
                if (dict.getId().equals("_JAVAMAO")) {
                    continue;// 根节点
                }
                String sql = dict.getExp("exp1");
                List<Object> args = new ArrayList<Object>();
                sql = StatUtil.fillSql(sql, collectParameter(request), args);
                List<Object[]> datas = dbs.getDBUtil().schData(sql,
                        new String[] { "collect", "classify", "amount" }, args.toArray());
                for (Object[] data : datas) {
                    dynstatService.addData(new StatData((String) data[0],
                            (String) data[1], _parseDouble(data[2]), key, group));
                }
            }
        }
    }

    /**
     * Keeps only the first value of each request parameter and drops names that have no values.
     */
    private Map<String, String> collectParameter(HttpServletRequest request) {
        Map<String, String> resmap = new HashMap<String, String>();
        Map<String, String[]> map = request.getParameterMap();
        Iterator<String> keys = map.keySet().iterator();
        while (keys.hasNext()) {
            String onekey = keys.next();
            String[] val = map.get(onekey);
            if (val != null && val.length > 0) {
                resmap.put(onekey, val[0]);
            }
        }
        return resmap;
    }
    
    @RequestMapping("/refreshCfg.action")
    public void refreshCfg(String key, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        noCache(response);
        Dbsource dbs = DynTableConstant.getCurr(request);
        StatConfig sc = StatUtil.getConfig(key, dbs);
        // Drops the cached state that StatUtil holds for this component, so later reads reflect
        // what is now stored.
        StatUtil.clearCache(sc);
    }

    private double _parseDouble(Object d) {
        double v;
        if (d == null) {
            v = 0.0D;
        } else {
            // A non-null amount is cast to String, so the query layer must return amounts as
            // strings. Text that is not numeric makes Double.parseDouble throw a
            // NumberFormatException.
            v = Double.parseDouble((String) d);
        }
        return v;
    }

    /**
     * 展示单次数据
     * 
     * @param key
     * @param request
     * @param response
     * @throws IOException
     */
    @RequestMapping("/report.action")
    public String report(String key, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        noCache(response);
        Dbsource dbs = DynTableConstant.getCurr(request);
        StatConfig sc = StatUtil.getConfig(key, dbs);
        String collectDict = sc.getCollectDict();
        StatData sqlBean = new StatData();
        sqlBean.setStatid(key);
        sqlBean.setPagesize(0);
        List<StatData> datas = dynstatService.schData(sqlBean);
        // getTHead fills this list with the leaf classify entries, and their order sets the order
        // of the data cells in each row.
        List<DictBean> leaves = new ArrayList<DictBean>();
        String res = "<table>";
        res += getTHead(key, dbs, leaves);
        // Amounts are looked up by "collectId_classifyId". The single-row case below uses a key
        // with an empty collect part.
        Map<String, Double> map = hashAmount(datas);
        // collect字典没有条目时，只有一个collect数据域
        if (collectDict != null && !collectDict.equals("")
                && DictBuffer.getDict(collectDict).size() == 0) {
            res += "<tr>";
            res += "<td collect>" + sc.getName() + "</td>";
            for (DictBean classify : leaves) {
                res += "<td>"
                        + StatUtil.autoDecimal(map.get("_" + classify.getId())) + "</td>";
            }
            res += "</tr>";
        } else {
            DictBean collectRoot = DictBuffer.getTreeRoot(collectDict);
            // Every top-level collect entry gets a row, and a missing amount is passed to
            // autoDecimal as null.
            for (DictBean collect : collectRoot.getChildren(collectDict)) {
                res += "<tr>";
                res += "<td collect>" + collect.getLabel() + "</td>";
                for (DictBean classify : leaves) {
                    res += "<td>"
                            + StatUtil.autoDecimal(map.get(collect.getId() + "_" + classify
                                    .getId())) + "</td>";
                }
                res += "</tr>";
            }
        }
        // The finished HTML goes into the request attribute tableHTML for the stat_report view to
        // render.
        request.setAttribute("tableHTML", res);
        return "/dynstat/stat_report";
    }
    
    /**
     * Keys join collect and classify with an underscore. If two rows produce the same key, the
     * later amount wins.
     */
    private Map<String, Double> hashAmount(List<StatData> datas) {
        Map<String, Double> map = new HashMap<String, Double>();
        for (StatData stat : datas) {
            map.put(stat.getCollect() + "_" + stat.getClassify(), stat
                    .getAmount());
        }
        return map;
    }

    private String getTHead(String key, Dbsource dbs,
            List<DictBean> leaves) throws IOException {
        StatConfig sc = StatUtil.getConfig(key, dbs);
        String classifyDict = sc.getClassifyDict();
        if (classifyDict == null || classifyDict.equals("")
                || DictBuffer.getDict(classifyDict) == null
                || DictBuffer.getDict(classifyDict).size() <= 0) {
            // With no classify dictionary the header is empty and leaves stays empty, so each row
            // has only its label cell.
            return "";
        }
        /** 计算出每个节点的横纵跨度 */
        DictBuffer.formatDegree(classifyDict);
        DictBean root = DictBuffer.getTreeRoot(classifyDict);
        StringBuffer head = new StringBuffer();
        // The collect dictionary's catalog is passed only at the top level. That way only the
        // first header row gets the extra leading cell, which spans the classify root's height
        // minus one.
        getTHead(root, classifyDict, head, leaves, DictBuffer
                .getDictCatalogById(sc.getCollectDict()));
        return head.toString();
    }

    /**
     * Writes one <tr> with the children of root, then walks them in order. It recurses into
     * non-leaf children and adds leaves to the list as they are met, giving depth-first order: for
     * children A(A1,A2) and B, the rows are [A,B] and [A1,A2], and the leaves are A1, A2, B.
     */
    private void getTHead(DictBean root, String dictid, StringBuffer head,
            List<DictBean> leaves, DictCatalog once) {
        String res = "";
        if (once != null) {// 本身是collect字典，生成collect分组表头
            res += "<th rowspan='" + (root.getRHeight() - 1) + "'>"
                    + once.getTabledesc() + "</th>";
        }
        for (DictBean one : root.getChildren(dictid)) {
            res += "<th ";
            res += " rowspan='" + one.getRRspan() + "' colspan='"
                    + one.getRCspan() + "'>";
            res += one.getLabel() + "</th>";
        }
        head.append("<tr>" + res + "</tr>");
        for (DictBean one : root.getChildren(dictid)) {
            if (one.getChildren(dictid).size() > 0) {
                getTHead(one, dictid, head, leaves, null);
            } else {
                leaves.add(one);
            }
        }
    }

    
    /**
     * 转向对应页面
     * 
     * @param page
     *            当前转向页面 index stat_wizard，其他转向错误页面
     * @return 页面路径
     */
    @RequestMapping("/page.action")
    public String goPage(String page) {
        // 容错
        if (!("index".equals(page) || "stat_wizard".equals(page))) {
            // Only index and stat_wizard are served here. Any other value, including null, goes to
            // the error view.
            return "/error";
        }
        return "/dynstat/" + page;
    }
}
