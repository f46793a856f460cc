/*
 * Keeps a catalog as an XML file whose root holds data records, each with one child element per
 * column. The constructor creates an empty file if it is missing, loads it, and keeps the loaded
 * root in memory. add appends a record unless its key column matches an existing record, del
 * removes the first record with a matching key, and each one saves through the same XmlUtil right
 * after a change.
 */
package com.prineza.dynstat.ctrl;

import com.prineza.toolkit.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.jdom.Element;

public class XmlCatalog {
	private String key = "";
	private XmlUtil xmlUtil = new XmlUtil();
	private Element root;
	
	public XmlCatalog(String xml,String key,String charset){
		xmlUtil.setCharset(charset);
		// The file is created before loadXml so that loading always has a document to read.
		if(!(new File(xml).exists())){
			newFile(xml,charset);
		}
		root = xmlUtil.loadXml(xml);
		this.key = key;
	}
	private void newFile(String xml,String charset){
		String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
				+ "  <root></root>\r\n";
		new File(xml).getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(xml);
			IOUtils.write(res, out, charset);
			IOUtils.closeQuietly(out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the live root, so edits made through it are stored on the next save.
	 */
	public Element sch(){
		return root;
	}
	public void add(String[] cols,String[] vals){
		Map<String,String> data = new HashMap<String,String>();
		// Pairs columns and values by index, so vals must be at least as long as cols.
		for(int i=0;i<cols.length;i++){
			data.put(cols[i], vals[i]);
		}
		this.add(data);
	}
	public void add(Map<String,String>data){
		boolean has = false;
		// An empty key turns off the duplicate check, so every call appends a record.
		if(!key.equals("")){
			String keyval = data.get(key);
			List<Element>dataList = root.getChildren("data");
			Element dataelem;
			for(Iterator<Element>iterator=dataList.iterator();iterator.hasNext();){
				dataelem = iterator.next();
				// A matching record is left unchanged and nothing is saved.
				if(dataelem.getChildText(key).equals(keyval)){
					has = true;
					break;
				}
			}
		}
		if(!has){
			Element dataelem = new Element("data");
			Set<String>cols = data.keySet();
			String col,val;
			// Child order follows HashMap iteration, not the order of the given columns.
			for(Iterator<String>iterator=cols.iterator();iterator.hasNext();){
				col = iterator.next();
				val = data.get(col);
				dataelem.addContent(XmlUtil.simpleElem(col, val));
			}
			root.addContent(dataelem);
			xmlUtil.saveXml();
		}
	}
	public void del(String keyval){
		List<Element>dataList = root.getChildren("data");
		// Removes only the first match and saves only when a record was removed.
		for(int i=0;i<dataList.size();i++){
			if(dataList.get(i).getChildText(key).equals(keyval)){
				root.removeContent(dataList.get(i));
				xmlUtil.saveXml();
				break;
			}
		}
	}
}
