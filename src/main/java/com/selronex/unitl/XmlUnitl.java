/*
 * Loads an XML file into a DOM when constructed and treats the elements named by `element` under
 * the first `node` element as records. The attribute named by `key` identifies an entry and the
 * attribute named by `value` holds its text. Typed getters parse that text and fall back to a
 * default when it is empty. Setters update a matching record or append a new one. Changes stay in
 * memory until saveXML rewrites the whole file at the same path. The constructor is protected, so
 * instances come from subclasses.
 */
package com.selronex.unitl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

//Readme: XML帮助类
public class XmlUnitl {
	private String path = "";
	private String node = "";
	private String element = "";
	private String key = "";
	private String value = "";
	/**
	 * Stays null if opening or parsing failed, and every getter and setter then throws
	 * NullPointerException.
	 */
	protected Document doc;

	/**
	 * 构造函数
	 * @param _path  	XML文件路径
	 * @param _node		节点
	 * @param _element	元素
	 * @param _key		关键词
	 * @param value	    值
	 */
	protected XmlUnitl(String _path, String _node, String _element, String _key, String value) {
		path = _path;
		node = _node;
		element = _element;
		key = _key;
		this.value = value;

		// readXML returns null when the file cannot be opened.
		InputStream is = readXML();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 不解析外部实体；解析器不支持这些特性时保持默认
		try {
			// Set before newDocumentBuilder because builders take the factory's settings when they
			// are created.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder;
		try {			
			builder = factory.newDocumentBuilder();
			doc = builder.parse(is);
			// Merges adjacent text nodes so the tree has one text node per run of text.
			doc.getDocumentElement().normalize();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读文件 */
	private InputStream readXML() {
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fin;
	}

	/** 写文件 */
	public void saveXML() {
		try {
			// Truncates the file and writes the whole document back.
			FileOutputStream fos = new FileOutputStream(path);
			OutputStreamWriter outwriter = new OutputStreamWriter(fos);
			callXmlWriter(doc, outwriter, "UTF-8");
			outwriter.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** xml文件写入 */
	private void callXmlWriter(Document doc, Writer writer, String encoding) {
		try {
			Source source = new DOMSource(doc);
			Result result = new StreamResult(writer);
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			// Names the encoding in the XML declaration of the output.
			xformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			xformer.transform(source, result);

		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取值（String）
	 * @param strTitle 查询值节点
	 * @return
	 */
	public String GetValue(String strTitle) {
		String strResult = "";
		// Only the first `node` element is searched, and without one elRoot is null;
		// getElementsByTagName matches `element` at any depth below it, not only direct children.
		Element elRoot = (Element) doc.getElementsByTagName(this.node).item(0);
		NodeList parameters = elRoot.getElementsByTagName(this.element);
		int size = parameters.getLength();
		for (int i = 0; i < size; i++) {
			Element parament = (Element) parameters.item(i);
			// getAttribute returns "" for a missing attribute, so an empty strTitle matches the
			// first element lacking the key attribute; the first match wins.
			if (parament.getAttribute(key).equals(strTitle)) {
				strResult = parament.getAttribute(this.value);
				return strResult;
			}
		}
		// Returns "" both when no entry matches and when the match has no value attribute.
		return strResult;
	}

	/**
	 * 保存值（String）
	 * @param strTitle	保存值节点
	 * @param strValue	字符
	 */
	public void SetValue(String strTitle, String strValue)
	{
		Element elRoot = (Element) doc.getElementsByTagName(this.node).item(0);
		NodeList parameters = elRoot.getElementsByTagName(this.element);
		int size = parameters.getLength();
		for (int i = 0; i < size; i++) {
			Element parament = (Element) parameters.item(i);
			if (parament.getAttribute(key).equals(strTitle)) {
				parament.setAttribute(this.value, strValue);
				return;
			}
		}

		// Example: with key "name" and value "val", SetValue("Port", "80") appends <element
		// name="Port" val="80"/> to the first `node` element.
		Element el=doc.createElement(this.element);
		el.setAttribute(this.key, strTitle);
		el.setAttribute(this.value, strValue);
		elRoot.appendChild(el);
	}

	/**
	 * 获取节点字符值
	 * @param strTitle		查询值节点
	 * @param defaultValue	默认值
	 * @return
	 */
	public String GetValue(String strTitle, String defaultValue) {
		String strResult = this.GetValue(strTitle);
		// The single-argument GetValue returns "" rather than null for missing entries, so the
		// default covers both missing and empty values.
		if (strResult == null || strResult.length() == 0) strResult = defaultValue;
		return strResult;
	}

	/**
	 * 获取节点布尔值
	 * @param strTitle		查询值节点
	 * @param defaultValue	默认值
	 * @return
	 */
	public boolean GetValue(String strTitle, boolean defaultValue) {
		boolean blnResult;
		String strResult = this.GetValue(strTitle);
		if (strResult == null || strResult.length() == 0)
			blnResult = defaultValue;
		else
			blnResult = strResult.equals("1");
		return blnResult;
	}

	/** 保存值（布尔型） */
	public void SetValue(String strTitle, boolean value) {
		this.SetValue(strTitle, value ? "1" : "0");
	}

	/** 获取节点字符值（整型） */
	public int GetValue(String strTitle, int defaultValue) {
		int intResult;
		String strResult = this.GetValue(strTitle);
		if (strResult == null || strResult.length() == 0)
			intResult = defaultValue;
		else
			intResult = Integer.parseInt(strResult);
		return intResult;
	}

	/** 保存值（整型） */
	public void SetValue(String strTitle, int strValue) {
		this.SetValue(strTitle, Integer.toString(strValue));
	}

	/** 获取节点字符值（双浮点） */
	public double GetValue(String strTitle, double defaultValue) {
		double doubleResult;
		String strResult = this.GetValue(strTitle);
		if (strResult == null || strResult.length() == 0)
			doubleResult = defaultValue;
		else
			doubleResult = Double.parseDouble(strResult);
		return doubleResult;
	}

	/** 保存值（双浮点） */
	public void SetValue(String strTitle, double value) {
		// Double.toString output such as "0.5" or "1.0E10" is read back by Double.parseDouble in
		// the double getter.
		this.SetValue(strTitle, Double.toString(value));
	}
}
