/*
 * Stores statistic definitions as one XML file per key and caches each parsed file by its path.
 * getConfig builds the path from configured constants and the data source, then readXml serves it
 * from the cache or parses it. saveXml rewrites a file and then calls clearCache, so the next read
 * parses the new content; addXml also registers the key and name in the folder's catalog. fillSql
 * and getGroup expand ${...} placeholders in a definition's SQL and group pattern when a statistic
 * is run.
 */
package com.prineza.dynstat.ctrl;

import com.prineza.common.Constant;
import com.prineza.dictionary.DictBuffer;
import com.prineza.dynstat.pojo.StatConfig;
import com.prineza.dyntable.pojo.Dbsource;
import com.prineza.toolkit.DateTransfer;
import com.prineza.toolkit.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.jdom.Element;

public class StatUtil {
	/**
	 * Keyed by full XML file path and shared by all callers; an entry stays until clearCache
	 * removes it for that path.
	 */
	private static Map<String,StatConfig>cache = new HashMap<String,StatConfig>();
    
    public static void addXml(StatConfig statBean){
    	String xml = statBean.getPath();
		String dir = xml.substring(0,xml.lastIndexOf("/"));
		File f = new File(dir);
		if(!f.exists()){
			f.mkdirs();
		}
		saveXml(statBean);
    	// The catalog lives beside the definition files; XmlCatalog.add skips the entry when a
    	// record with the same key already exists.
    	XmlCatalog catalog = new XmlCatalog(new StringBuilder(dir).append("/_catalog.xml").toString(),"key","UTF-8");
    	catalog.add(new String[]{"key","name"}, new String[]{statBean.getKey(),statBean.getName()});
    }

	public static void saveXml(StatConfig statBean) {		
		String xml = statBean.getPath();
		String dir = xml.substring(0,xml.lastIndexOf("/"));
		File f = new File(dir);
		if(!f.exists()){
			f.mkdirs();
		}		
		// A null field is written as the text "null" through esc; hasBigSum is always written as
		// true.
		String res = "";
		res = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n")
			.append("<xml-body>\r\n")
			.append("  <statid>").append(esc(statBean.getKey())).append("</statid>\r\n")
			.append("  <statinfo>").append(esc(statBean.getName())).append("</statinfo>\r\n")
			.append("  <stattype>").append(esc(statBean.getType())).append("</stattype>\r\n")
			.append("  <enrolTable>").append(esc(statBean.getEnrol())).append("</enrolTable>\r\n")
			.append("  <enrolClassify>").append(esc(statBean.getClassify())).append("</enrolClassify>\r\n")
			.append("  <enrolClassifyDict>").append(esc(statBean.getClassifyDict())).append("</enrolClassifyDict>\r\n")
			.append("  <enrolClassifyDictConfig>").append(esc(statBean.getClassifyDictConfig())).append("</enrolClassifyDictConfig>\r\n")
			.append("  <enrolCollect>").append(esc(statBean.getCollect())).append("</enrolCollect>\r\n")
			.append("  <enrolCollectInfo>").append(esc(statBean.getCollectInfo())).append("</enrolCollectInfo>\r\n")
			.append("  <enrolCollectDict>").append(esc(statBean.getCollectDict())).append("</enrolCollectDict>\r\n")
			.append("  <enrolCollectDictConfig>").append(esc(statBean.getCollectDictConfig())).append("</enrolCollectDictConfig>\r\n")
			.append("  <caculate>").append(esc(statBean.getCaculate())).append("</caculate>\r\n")
			.append("  <enrolSumCol>").append(esc(statBean.getSumcol())).append("</enrolSumCol>\r\n")
			.append("  <sql>").append(esc(statBean.getSql())).append("</sql>\r\n")
			.append("  <enrolGroup>").append(esc(statBean.getGroup())).append("</enrolGroup>\r\n")
			.append("  <hasBigSum>true</hasBigSum>\r\n")
			.append("  <conditionPane>").append(esc(statBean.getConditionPane())).append("</conditionPane>\r\n")
			.append("</xml-body>\r\n").toString();
		try {
			FileOutputStream out = new FileOutputStream(xml);
			IOUtils.write(res, out, "UTF-8");
			IOUtils.closeQuietly(out);	
			
			// Must run after the write so a later getConfig rereads the saved file instead of the
			// stale cached object.
			clearCache(statBean);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	
	
	//XML文本转义
	private static String esc(String text){
		// Ampersand goes first so the entities added for < and > are not escaped again; for
		// example, a<b&c becomes a&lt;b&amp;c.
		return String.valueOf(text).replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
	}
	
	private static StatConfig readXml(String xml) {
		// The cached object is returned as is, so changes a caller makes to it are seen by later
		// readers of the same path.
		if(cache.get(xml)!=null){
			return cache.get(xml);
		}
		StatConfig sb = new StatConfig();
		XmlUtil xmlUtil = new XmlUtil();
		xmlUtil.setCharset("UTF-8");
		Element root = xmlUtil.loadXml(xml);
		sb.setKey(root.getChildText("statid"));
		sb.setName(root.getChildText("statinfo"));
		sb.setType(root.getChildText("stattype"));
		
		sb.setEnrol(root.getChildText("enrolTable"));
		sb.setClassify(root.getChildText("enrolClassify"));
		sb.setClassifyDict(root.getChildText("enrolClassifyDict"));
		sb.setClassifyDictConfig(root.getChildText("enrolClassifyDictConfig"));
		sb.setCollect(root.getChildText("enrolCollect"));
		sb.setCollectInfo(root.getChildText("enrolCollectInfo"));
		sb.setCollectDict(root.getChildText("enrolCollectDict"));
		sb.setCollectDictConfig(root.getChildText("enrolCollectDictConfig"));
		
		sb.setCaculate(root.getChildText("caculate"));
		sb.setSumcol(root.getChildText("enrolSumCol"));
		sb.setSql(root.getChildText("sql"));
		sb.setGroup(root.getChildText("enrolGroup"));
		sb.setConditionPane(root.getChildText("conditionPane"));
		sb.setPath(xml);
		
		cache.put(xml, sb);

		return sb;
	}

	//参数值按顺序放入args，语句中以?代替
	public static String fillSql(String sql,Map<String,String>map,List<Object>args){
		//提取所有if分段语句
		List<String> list = getStrings(sql,"<if>(.*?)</if>");		
		//处理每一个if分段语句
		for(String piecesql:list){
			//提取所有参数
			List<String> params = getStrings(piecesql,"\\$\\{(.*?)\\}");
			//构建新的条件语句代入原始分段语句
			String piecesqlRes = piecesql;
			// Becomes true if any placeholder in the segment has a non-empty value, and only then
			// is the segment kept.
			boolean hasSetValue = false;
			for(String param:params){
				// Underscores are escaped before the name is placed into the regex used on the
				// next replace.
				String repParam = param.replaceAll("\\_","\\\\_");
				if(map.get(param)!=null&&map.get(param).length()>0){
					//连同两侧的单引号替换为参数占位符?
					piecesqlRes = piecesqlRes.replaceFirst(new StringBuilder("('?)\\$\\{").append(repParam).append("\\}\\1").toString(),"?");
					args.add(map.get(param));
					hasSetValue = true;
				}
			}
			//如果之前所有参数都没有赋值(if没有内容),去除这一段分段语句
			if(!hasSetValue){
				piecesqlRes = "";
			}
			//把最后的分段语句代换掉原始分段语句
			sql = sql.replace(new StringBuilder("<if>").append(piecesql).append("</if>").toString(), piecesqlRes);
		}
		return sql;
	}
	public static String getGroup(StatConfig sc,HttpServletRequest request){

		String group = sc.getGroup();
		// Returns null when no group is configured, and an empty string when the pattern has no
		// placeholders; text outside ${...} is never added.
		if(group==null||group.length()==0){
			return null;
		}
		
		String id = "";
		
		List<String> params = getStrings(group,"\\$\\{(.*?)\\}");
		for(String oneParam:params){
			if(oneParam.equals("SEQUENCE")){
				//SEQUENCE不计入标识
			}else if(oneParam.startsWith("STATIC_")){
				// Drops the 7-character STATIC_ prefix, so ${STATIC_A1} adds "A1".
				id += oneParam.substring(7);
			}else if(oneParam.equals("TIME")){
				id += DateTransfer.timeToId();
			}else if(oneParam .indexOf("SESSION.")>=0){
				String val = oneParam;
				HttpSession session = request.getSession();
				Object res = "";
				// Checks for a second dot after the 8-character "SESSION." prefix; for example,
				// SESSION.user.name reads attribute "user" and calls its getName().
				if(val.indexOf(".",8)>0){
					String sessionName = val.substring(8,val.lastIndexOf("."));
					Object o = session.getAttribute(sessionName);
					String param = val.substring(val.lastIndexOf(".")+1);
					param = "get"+(param.charAt(0)+"").toUpperCase()+param.substring(1);
					try {
						// If the attribute is null or the getter fails, the exception is printed
						// and res stays "", so nothing is added for this token.
						res = o.getClass().getMethod(param).invoke(o);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}else{
					val = val.substring(8);
					res = session.getAttribute(val);
				}
				id += res;
			}else{
				id += oneParam;
			}
		}
			
		return id;
	}
	private static List<String> getStrings(String input,String regex){//获取正则第一个分组的所有匹配内容
		List<String> result = new LinkedList<String>();
        // DOTALL lets a segment span several lines, and the lazy group matches each tag pair on
        // its own instead of the first opening tag through the last closing tag.
        Pattern pat = Pattern.compile(regex, Pattern.DOTALL);
        Matcher mat = pat.matcher(input);
        while(mat.find()) {
               result.add(mat.group(1));
        }
        return result;
	}
	
	public static void clearCache(StatConfig cfg){
		String xml = cfg.getPath();
		
		// Both dictionaries named by the definition are refreshed along with the cached config,
		// because a save may change them.
		DictBuffer.updCache(cfg.getClassifyDict());
		DictBuffer.updCache(cfg.getCollectDict());
		
		cache.remove(xml);
	}
	public static String autoDecimal(Double num){
		//自动识别小数(非小数转为整数)
		double n ;
		// A null value is reported as "0".
		if(num==null){
			n=0;
		}else{
			n = num;
		}
		
		// 2.5 is returned as "2.5", while 3.0 is returned as "3" because it has no fractional
		// part.
		if(n - (long)n != 0) {
			return n+"";//有小数字
			
		} else {    
			return (long)n+"";//没有小数字
		}
	}
	
	public static String getXmlPath(String key,Dbsource dbsource){
		String idpath = "";
		if(Constant.getBooleanConstant("dynstat.useConnid")){
			idpath = new StringBuilder(String.valueOf(dbsource.getDBUtil().getIdentity())).append("/").toString();
		}
		//标识只能是目录下的文件名
		if(!new File(key.trim()).getName().equals(key.trim())){
			throw new IllegalArgumentException(key);
		}
		// With statTable "/data/stat", useConnid on and identity 3, the key "sales" gives
		// "/data/stat/3/sales.xml".
		return new StringBuilder(String.valueOf(Constant.getConstant("dynstat.statTable"))).append("/").append(idpath).append(key.trim()).append(".xml").toString();
	}
	
	public static String getPath(Dbsource dbsource){
		String idpath = "";
		if(Constant.getBooleanConstant("dynstat.useConnid")){
			idpath = new StringBuilder(String.valueOf(dbsource.getDBUtil().getIdentity())).append("/").toString();
		}
		return new StringBuilder(String.valueOf(Constant.getConstant("dynstat.statTable"))).append("/").append(idpath).toString();
	}
	
	public static StatConfig getConfig(String key,Dbsource dbs){
		return readXml(getXmlPath(key,dbs));
	}
	
	/**
	 * Demonstrates fillSql on a query with one filled and one empty optional segment.
	 */
	public static void main(String[] args) {
		
		Map<String,String>map = new HashMap<String,String>();
		map.put("ftm", "2017/10/10");
		String sql = "select banji as collect,1 as classify,count(1) as amount from students where age>20 and age<=25 <if>and dob>'${ftm}'</if> <if>and dob<'${ttm}'</if> group by banji";
		List<Object> params = new LinkedList<Object>();
		sql = fillSql(sql,map,params);
		System.out.println(sql);
		System.out.println(params);
	}
}
