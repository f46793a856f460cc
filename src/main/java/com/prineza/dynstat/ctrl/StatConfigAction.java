/*
 * Spring MVC controller under /dynstat/config that keeps statistic component settings as XML files
 * on disk, one directory per current data source with a _catalog.xml index. The handlers list the
 * catalog, create or update a component, return its JSON, delete components, and serve the
 * dictionary-subset dialog: schCfgDict builds a checkable entry tree and cfgDict saves the chosen
 * ids. Each handler first resolves the request's Dbsource, and StatUtil turns it into file paths,
 * so reads and writes for one data source share a directory. The class holds no state of its own
 * between requests.
 */
package com.prineza.dynstat.ctrl;

import com.prineza.common.BaseController;
import com.prineza.dictionary.DictBuffer;
import com.prineza.dictionary.bsd.DictBean;
import com.prineza.dynstat.pojo.StatConfig;
import com.prineza.dyntable.ctrl.DynTableConstant;
import com.prineza.dyntable.pojo.Dbsource;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 统计导航-用于界面处理
 * 
 */
@Controller
@RequestMapping("/dynstat/config")
public class StatConfigAction extends BaseController {
    /**
     * 查询所有统计组件
     */
    @RequestMapping("/schStat.action")
    public void schStat(String key, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        Dbsource dbs = DynTableConstant.getCurr(request);
        String path = StatUtil.getPath(dbs);
        File dir = new File(path);
        // The catalog is read from _catalog.xml in the data source's directory, with entries
        // identified by their "key" element and the file read as UTF-8.
        XmlCatalog catalog = new XmlCatalog(dir + "/_catalog.xml", "key",
                "UTF-8");
        Element root = catalog.sch();
        @SuppressWarnings("unchecked")
        List<Element> datas = root.getChildren("data");
        JSONArray arr = new JSONArray();
        // Only the key and name of each catalog entry reach the client; any other child elements
        // are not sent.
        for (Element data : datas) {
            JSONObject json = new JSONObject();
            json.put("key", data.getChildText("key"));
            json.put("name", data.getChildText("name"));
            arr.add(json);
        }
        response.getWriter().print(arr.toJSONString());
    }
    
    /**
     * 保存统计组件配置
     */
    @RequestMapping("/updStat.action")
    public void updStat(StatConfig statBean, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        noCache(response);
        String key = statBean.getKey();
        Dbsource dbs = DynTableConstant.getCurr(request);
        // A null or empty key means a new component, which gets a random UUID with its hyphens
        // removed, a 32-character hex string.
        if (key == null || key.equals("")) {
            key = UUID.randomUUID().toString().replaceAll("-", "");
            statBean.setKey(key);
        } else {
            // On update, the stored config is loaded so a saved dictionary subset carries over
            // when the same dictionary is still selected; if the dictionary changed, the subset
            // sent with the request is kept.
            StatConfig old = StatUtil.getConfig(statBean.getKey(), dbs);
            if (statBean.getClassifyDict().equals(old.getClassifyDict())) {
                statBean.setClassifyDictConfig(old.getClassifyDictConfig());
            }
            if (statBean.getCollectDict().equals(old.getCollectDict())) {
                statBean.setCollectDictConfig(old.getCollectDictConfig());
            }
        }
        // The file path comes from the key and the data source, so the component lands in the same
        // directory the catalog lists.
        statBean.setPath(StatUtil.getXmlPath(key, dbs));
        StatUtil.addXml(statBean);
    }

    /**
     * 查看统计组件详细信息
     * 
     * @param statBean
     * @param toL
     * @param request
     * @param response
     * @throws IOException
     */
    @RequestMapping("/vieStat.action")
    public void vieStat(StatConfig statBean, Boolean toL,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        noCache(response);
        Dbsource dbs = DynTableConstant.getCurr(request);
        // When toL is true and no key is given, nothing is written. Otherwise a missing key
        // returns the JSON of a new, empty StatConfig to serve as a blank form.
        if (toL != null && toL) {
            if (statBean.getKey() != null && statBean.getKey().length() > 0) {
                statBean = StatUtil.getConfig(statBean.getKey(), dbs);
                response.getWriter().print(statBean.getJson());
            }
        } else {
            if (statBean.getKey() != null && statBean.getKey().length() > 0) {
                statBean = StatUtil.getConfig(statBean.getKey(), dbs);
                response.getWriter().print(statBean.getJson());
            } else {
                StatConfig ds = new StatConfig();
                response.getWriter().print(ds.getJson());
            }
        }
    }
    
    /**
     * 删除统计组件
     * 
     * @param ids
     * @param request
     * @param response
     */
    @RequestMapping("/delStat.action")
    public void delStat(@RequestParam("ids[]") String[] ids,
            HttpServletRequest request, HttpServletResponse response) {
        noCache(response);
        Dbsource dbs = DynTableConstant.getCurr(request);
        String path = StatUtil.getPath(dbs);
        File dir = new File(path);
        XmlCatalog catalog = new XmlCatalog(dir + "/_catalog.xml", "key",
                "UTF-8");
        // Each id's file is removed if it exists, and its catalog entry is removed either way, so
        // an entry whose file is already gone is still cleared. The result of delete() is not
        // checked.
        for (String id : ids) {
            // 删除每个统计组建文件
            File xml = new File(StatUtil.getXmlPath(id, dbs));
            if (xml.exists()) {
                xml.delete();
            }
            // 清除目录
            catalog.del(id);
        }
    }

    @RequestMapping("/schCfgDict.action")
    public void schCfgDict(String key, String type, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        noCache(response);
        Dbsource dbs = DynTableConstant.getCurr(request);
        StatConfig sc = StatUtil.getConfig(key, dbs);
        String dictid;
        String config;
        // A type of "classify" selects the classify dictionary; any other value, including null,
        // selects the collect dictionary.
        if ("classify".equals(type)) {
            dictid = sc.getClassifyDict();
            config = sc.getClassifyDictConfig();
        } else {
            dictid = sc.getCollectDict();
            config = sc.getCollectDictConfig();
        }
        String tjson;
        if (dictid == null || dictid.length() == 0) {
            tjson = "[]";
        } else {
            DictBean root = DictBuffer.getDictById(dictid, "_JAVAMAO");
            // The saved subset is wrapped in commas so getTreeCode can match whole ids. For
            // example, "a,b" becomes ",a,b,", which contains ",a," but not ",ab,". A null root
            // yields "", which the next step turns into "[]". The substring(12) drops the
            // 12-character prefix ,"children": that getTreeCode puts on a non-empty result.
            tjson = root == null ? "" : getTreeCode(root, dictid, "," + config + ",");
            // 去掉开头的 ,"children":（字典没有条目时为[]）
            tjson = tjson.length() > 0 ? tjson.substring(12) : "[]";
        }
        // data is stored as a Java string, so it reaches the client as a quoted JSON string
        // holding the tree array, not as a nested array.
        JSONObject obj = new JSONObject();
        obj.put("data", tjson);
        obj.put("config", config);
        response.getWriter().print(obj.toJSONString());
    }

    /**
     * Recursive: for each child it emits {"id":…,"text":…}, adds "checked":true when the id is in
     * the comma-wrapped config, and appends the child's own subtree. A node with no children
     * returns "", so leaf objects get no children key.
     */
    private String getTreeCode(DictBean root, String dictId, String config) {
        String res = "";
        List<DictBean> list = root.getChildren(dictId);
        if (list.size() > 0) {
            String checked = "";
            for (DictBean dict : list) {
                checked = "";
                if (config.indexOf("," + dict.getId() + ",") >= 0) {
                    checked = ",\"checked\":true";
                }
                res += "{\"id\":\"" + dict.getId() + "\",\"text\":\""
                        + dict.getLabel() + "\" " + checked
                        + getTreeCode(dict, dictId, config) + "},";
            }
            // The list is non-empty here, so res always ends with a comma, and that comma is
            // removed.
            if (res.length() > 0) {
                res = res.substring(0, res.length() - 1);
            }
            res = ",\"children\":[" + res + "]";
            return res;
        } else {
            return res;
        }
    }

    /**
     * Stores the submitted comma-separated id list as given on the classify or collect side,
     * chosen by the same rule as schCfgDict, and rewrites the component's XML.
     */
    @RequestMapping("/cfgDict.action")
    public void cfgDict(String key, String type, String dictConfig,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        noCache(response);
        Dbsource dbs = DynTableConstant.getCurr(request);
        StatConfig sc = StatUtil.getConfig(key, dbs);
        if ("classify".equals(type)) {
            sc.setClassifyDictConfig(dictConfig);
        } else {
            sc.setCollectDictConfig(dictConfig);
        }
        StatUtil.saveXml(sc);
    }
    
    @RequestMapping("/schConditionPane.action")
    public void schConditionPane(String key, String dictConfig,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        noCache(response);
        Dbsource dbs = DynTableConstant.getCurr(request);
        StatConfig sc = StatUtil.getConfig(key, dbs);
        // Writes the stored condition pane text exactly as configured.
        response.getWriter().print(sc.getConditionPane());
    }
    
    /**
     * 转向统计配置页面
     * 
     * @param page
     *            当前转向页面 index stat_wizard cfg_dict cfg_qualify，其他转向错误页面
     * @return 页面路径
     */
    @RequestMapping("/page.action")
    public String goPage(String page) {
        // 容错
        if (!("index".equals(page) || "stat_wizard".equals(page)
                || "cfg_dict".equals(page) || "cfg_qualify"
                    .equals(page))) {
            // Only these four names reach a view; any other value, including null, goes to the
            // error view, so request input never forms an arbitrary view path.
            return "/error";
        }
        return "/dynstat/" + page;
    }
    
}
