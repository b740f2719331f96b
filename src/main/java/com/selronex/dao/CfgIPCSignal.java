/*
 * Keeps the vehicle IPC signal mapping, held as Item elements under the first IPC element of the
 * XML settings file IPCSignal.cfg. The single instance parses the file once in its constructor,
 * and Refresh caches the items in two maps, one keyed by signal position and one by signal type.
 * GetIPCSignal and GetSignalSettings read those caches, while GetSignalType and
 * GetAllIPCSignalDatas read the DOM on each call. ImportSignalSettings and updateIPCSignal edit
 * the DOM and write it back with saveXML, but they do not rebuild the caches, so Refresh must be
 * called before cached lookups see those changes.
 */
package com.selronex.dao;

import com.selronex.common.ApplicationResources;
import com.selronex.entity.signal.SignalSet;
import com.selronex.entity.signal.StatusReversal;
import com.selronex.entity.signal.VehicleSignal;
import com.selronex.entity.signal.VehicleSignalList;
import com.selronex.enums.SINGAL_TYPE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/**
 * 管理信号配置(对于车辆IPC信号)
 */
public class CfgIPCSignal {

	/** 实例 **/
	private static CfgIPCSignal _helper = null;
	/** 实例锁 **/
	private static Object _objSyn = new Object();

	// Declaring the XML node
	protected Document doc;
	protected static String _StrPatch;
	
	/**
	 * Maps position (the Index attribute) to its signal set; a later Item with the same Index
	 * replaces the earlier one.
	 */
	private Map<Integer, SignalSet> _dicSingalConfig = null;
	/**
	 * Maps signal type to its signal set and is filled as a side effect of getAllIPCSignal; items
	 * of type None are left out, and when two items share a type the later one wins.
	 */
	private Map<SINGAL_TYPE, SignalSet> _dicSingalConfigByType = null; 
	private final String StrFileName = ApplicationResources.getSettingFilePathString("IPCSignal.cfg");
	
	private CfgIPCSignal(){
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(new File(StrFileName));
			// normalize text representation
			doc.getDocumentElement().normalize();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Refresh();
	}
	
	/** 获取实例 **/
	public static CfgIPCSignal GetInstance(){
		// The lock makes concurrent first calls build a single instance; GetSignalType takes the
		// same lock.
		synchronized (_objSyn) {
			if (_helper == null)
				_helper = new CfgIPCSignal();
			return _helper;
		}
	}
	
	/** 读取配置 **/
	public void Refresh(){
		_dicSingalConfig = new HashMap<Integer,SignalSet>();
		// This map must exist before the next line runs, since getAllIPCSignal puts into it while
		// it builds the position map.
		_dicSingalConfigByType = new HashMap<SINGAL_TYPE, SignalSet>();
		_dicSingalConfig = getAllIPCSignal();
	}
	
	/**
	 * 获取所有ipc信号点
	 * @return
	 */
	public Map<Integer,SignalSet> getAllIPCSignal(){
		Map<Integer,SignalSet> dicSingal = new HashMap<Integer,SignalSet>();
		
		NodeList nlRoot = doc.getElementsByTagName("IPC");
		Element elRoot = (Element) nlRoot.item(0);	
		// getElementsByTagName returns every Item descendant in document order.
		NodeList nlItems = elRoot.getElementsByTagName("Item");
		int len = nlItems.getLength();
		for(int i = 0; i<len; i++){
			Element el = (Element) nlItems.item(i);
			SignalSet model = new SignalSet();
			model.SinalPosition = Integer.parseInt( el.getAttribute("Index"));
			model.SingalType = SINGAL_TYPE.forValue(Integer.parseInt( el.getAttribute("Value")));
			// Only the exact string 1 counts as reversed; any other value, including a missing
			// attribute (read as an empty string), gives false.
			model.IfReversal = el.getAttribute("Reverse").equals("1") ? true : false;
			
			dicSingal.put(model.SinalPosition, model);
			
			if(model.SingalType != SINGAL_TYPE.None)
				_dicSingalConfigByType.put(model.SingalType, model);
		}
		
		return dicSingal;
	}
	
	/**
	 * 获取所有ipc信号点数据
	 * @return
	 */
	public List<int[]> GetAllIPCSignalDatas(){
		List<int[]> dicSingal = new ArrayList<int[]>();
		
		NodeList nlRoot = doc.getElementsByTagName("IPC");
		Element elRoot = (Element) nlRoot.item(0);	
		NodeList nlItems = elRoot.getElementsByTagName("Item");
		int len = nlItems.getLength();
		for(int i = 0; i<len; i++){
			Element el = (Element) nlItems.item(i);
			
			int[] sing = new int[3];
			sing[0]= Integer.parseInt( el.getAttribute("Index"));
			sing[1] = Integer.parseInt( el.getAttribute("Value"));
			// Here Reverse is parsed as a number, so each array holds Index, Value and Reverse,
			// for example 5, 3, 1; a non-numeric Reverse throws instead of reading as false.
			sing[2] = Integer.parseInt( el.getAttribute("Reverse"));
			
			dicSingal.add(sing);
		}
		
		return dicSingal;
	}
	
	
	/**
	 * 通过信号类型获取索引值和高低位信号
	 * @param singal
	 * @param reversal
	 * @return
	 */
	public int GetIPCSignal(SINGAL_TYPE singal, StatusReversal reversal )
	{
		SignalSet set = null;
		if(_dicSingalConfigByType.containsKey(singal)){
			set = _dicSingalConfigByType.get(singal);
		}
		// When the type has no configured Item, the result is 0 and reversal is left as the caller
		// set it.
		int pos = 0;
		if(set != null)
		{
			pos = set.SinalPosition;
			reversal.IsTrue = set.IfReversal;
		}
		return pos;
	}
	
	public SINGAL_TYPE GetSignalType(int pos, StatusReversal reversal){
		SINGAL_TYPE singalType = SINGAL_TYPE.None;
		// Reset first so that a position with no Item reports None and not reversed.
		reversal.IsTrue = false;
		synchronized(_objSyn){
			SignalSet model = null;
			NodeList nlRoot = doc.getElementsByTagName("IPC");
			Element elRoot = (Element) nlRoot.item(0);	
			NodeList nlItems = elRoot.getElementsByTagName("Item");
			int len = nlItems.getLength();
			for(int i = 0; i<len; i++){
				Element el = (Element) nlItems.item(i);
				// The first Item whose Index equals pos decides the result.
				if(pos != Integer.parseInt( el.getAttribute("Index")))
					continue;
				model = new SignalSet();
				model.SinalPosition = Integer.parseInt( el.getAttribute("Index"));
				model.SingalType = SINGAL_TYPE.forValue(Integer.parseInt( el.getAttribute("Value")));
				model.IfReversal = el.getAttribute("Reverse").equals("1") ? true : false;
				
				break;
			}
			if (model != null){
				singalType = model.SingalType;
				reversal.IsTrue = model.IfReversal;
			}				
			return singalType;
		}
	}
	
	/**
	 * 导入IPC信号到本地配置
	 * @param signalData 服务器导出的数据
	 */
	public void ImportSignalSettings(VehicleSignalList signalData){
		Element elRoot = (Element) doc.getElementsByTagName("IPC").item(0);
		NodeList items = elRoot.getElementsByTagName("Item");
		int len = items.getLength();
		// From the end, as removing an Item may shift the later ones down the list.
		for(int i=len-1;i>=0;i--){
			elRoot.removeChild(items.item(i));
		}
		
		for(VehicleSignal item: signalData.getVehicleSignals()){
			Element newChild = doc.createElement("Item");
			newChild.setAttribute("Index", item.StatusIndex+"");
			newChild.setAttribute("Value", item.ProgramEnum+"");
			// IsHighEffective is stored as Reverse 1 or 0, the same flag that GetSignalSettings
			// maps back from IfReversal.
			newChild.setAttribute("Reverse", item.IsHighEffective?"1":"0");
			elRoot.appendChild(newChild);
		}
		saveXML();
	}
	
	/**
	 * 更新IPC信号到本地配置
	 * @param item
	 */
	public void updateIPCSignal(SignalSet item){
		Element elRoot = (Element) doc.getElementsByTagName("IPC").item(0);
		NodeList items = elRoot.getElementsByTagName("Item");
		int len = items.getLength();
		for(int i=0;i<len;i++){
			Element el = (Element) items.item(i);
			// Items are matched by the decimal text of the position, so position 7 matches Index 7
			// but not 07. Only the first match is changed and saved, and with no match nothing is
			// written.
			if(!(item.SinalPosition+"").equals(el.getAttribute("Index")))continue;
			el.setAttribute("Index", item.SinalPosition+"");
			el.setAttribute("Value", item.SingalType.getValue()+"");
			el.setAttribute("Reverse", item.IfReversal?"1":"0");
			saveXML();
			break;
		}	
	}
	
	/**
	 * 获取本地信号配置
	 * @return
	 */
	public VehicleSignalList GetSignalSettings(){
		if(_dicSingalConfig == null)
			return null;
		VehicleSignalList list = new VehicleSignalList();
		
		// HashMap values come out in no set order, so the list order does not follow the
		// positions.
		for(SignalSet item: _dicSingalConfig.values()){
			VehicleSignal signal = new VehicleSignal();
			signal.StatusIndex = item.SinalPosition;
			signal.ProgramEnum = item.SingalType.getValue();
			signal.IsHighEffective = item.IfReversal;
			list.getVehicleSignals().add(signal);
		}
		return list;
	}
	
	//保存配置文件
	private void saveXML() {
		try {
			// The whole document overwrites the file. Errors are printed and not passed on, so
			// callers are not told when a save fails.
			FileOutputStream fos = new FileOutputStream(StrFileName);
			OutputStreamWriter outwriter = new OutputStreamWriter(fos);
			callXmlWriter(doc, outwriter, "UTF-8");
			outwriter.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void callXmlWriter(Document doc, Writer writer, String encoding) {
		try {
			Source source = new DOMSource(doc);
			Result result = new StreamResult(writer);

			Transformer xformer = TransformerFactory.newInstance()
					.newTransformer();
			// Sets the encoding named in the written XML declaration; the Transformer has no
			// stylesheet, so it copies the tree as it is.
			xformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			xformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}
	
}
