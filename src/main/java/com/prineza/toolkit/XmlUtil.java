/*
 * Wraps JDOM to load one XML file, let callers edit the returned tree, and write it back to the
 * same path. loadXml keeps the path and the document in the instance, so saveXml must follow a
 * successful load on that same instance. The charset set beforehand is used for both reading and
 * writing.
 */
package com.prineza.toolkit;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlUtil {
	private String charset = "UTF-8";
	private String path;  // 当前加载的文件
	private Document doc;

	public void setCharset(String charset) {
		this.charset = charset;
	}

	// 加载xml文件，返回根节点
	public Element loadXml(String path) {
		this.path = path;
		try(Reader in = new InputStreamReader(new FileInputStream(path), charset)) {
			doc = new SAXBuilder().build(in);
			return doc.getRootElement();
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or parse failure is printed and gives null to the caller.
			return null;
		}
	}

	// 把当前文档写回加载时的文件
	public void saveXml() {
		try(Writer out = new OutputStreamWriter(new FileOutputStream(path), charset)) {
			// Output is pretty-printed and declares the same encoding it is written in.
			new XMLOutputter(Format.getPrettyFormat().setEncoding(charset)).output(doc, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 生成只含文本的节点
	public static Element simpleElem(String name, String text) {
		Element elem = new Element(name);
		elem.setText(text);
		return elem;
	}
}
