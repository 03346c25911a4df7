/*
 * Builds the registry that maps table names to Clear subclasses, which Main reads to decide what
 * to clean. init must run before getClearTables is read. With no path, init registers one default
 * mapping for "offlinemsg". Otherwise it requires the file to exist and parses it, reading each
 * child element of the root as one entry whose name and class children give the table and the
 * class to load.
 */
package com.pribelio.clear;

import com.pribelio.clear.logic.Clear;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ConfigManager {
	public static ConfigManager instance = new ConfigManager();
	/**
	 * Keyed by table name, so a later entry with the same name replaces the earlier class.
	 * getClearTables hands out this same map, not a copy.
	 */
	private final Map<String ,Class<? extends Clear> > clearTables = new HashMap<String ,Class<? extends Clear> >();
	
	private ConfigManager(){
	}
	
	public static ConfigManager getInstance(){
		return instance;
	}
	
	@SuppressWarnings("unchecked")
	public void init(String clearxml) throws Exception{
		if (null == clearxml){
			//如若未收到相关配置文件，则以默认形式初始化
			Class<? extends Clear > clearClass = (Class<? extends Clear>) Class.forName("com.pribelio.clear.logic.OfflineMsgClear");
			clearTables.put("offlinemsg", clearClass);
			return;
		}
		
		File file = new File(clearxml);
		// A missing file stops startup with nothing registered.
		if (!file.exists()){
			throw new RuntimeException("can not find config file!!");
		}
		parse(file);
	}
	
	@SuppressWarnings("unchecked")
	public void parse(File file) throws Exception{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(file);
		Element root = doc.getDocumentElement();

		NodeList childList = root.getChildNodes();
		// Children include whitespace text and comments, hence the Element filter; neither the
		// root's nor the entry's tag name is checked, e.g.
		// <table><name>offlinemsg</name><class>com.pribelio.clear.logic.OfflineMsgClear</class></table>.
		for (int i = 0; i < childList.getLength(); i++)
		{
			Node child = childList.item(i);
			if (!(child instanceof Element)) {
				continue;
			}
			Element element = (Element)child;
			NodeList childInfo = element.getChildNodes();
			String tableName = null;
			String className = null;
			for (int j = 0 ; j < childInfo.getLength(); j++){
				Node node = childInfo.item(j);
				if (!(node instanceof Element)){
					continue;
				}
				Element e = (Element)node;
				Text textNode = (Text)e.getFirstChild();
				// Only the trimmed first child text counts; a repeated name or class tag inside
				// one entry keeps the last value.
				String text = textNode.getData().trim();
				if (e.getTagName().equals("name")){
					tableName = text;
				}
				else if (e.getTagName().equals("class")){
					className = text;
				}
			}
			// One incomplete entry aborts parsing, but entries already put in the map stay there.
			if (null == tableName || null == className){
				throw new RuntimeException("config file error！！");
			}
			Class<? extends Clear > clearClass = (Class<? extends Clear>) Class.forName(className);
			clearTables.put(tableName, clearClass);
		}
	}
	
	
	public Map<String, Class<? extends Clear>> getClearTables() {
		return clearTables;
	}
	
}
