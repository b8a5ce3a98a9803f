/*
 * Converts one fixed reply XML string into nested maps by walking the DOM by hand, without using
 * format definitions. get parses the string and calls explain, which fills seqNo, a trxTime map
 * and an OpenIPO list. Each OpenIPO goes through the two-argument explain, each IPOShare through
 * explainIPOShare and each amount through explainAmount. Element names that no branch checks are
 * skipped, as are non-element nodes such as whitespace. Every leaf is stored as the raw string of
 * the element's first child.
 */
package com.icbc.ctp.newfmt.test;

import com.icbc.ctp.core.annotations.Input;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

@Input(name = "xml")
public class ExplainOpstep{
	
	/**
	 * Created on the first call to get and reused after that.
	 */
	private static DocumentBuilderFactory factory;

	public static Map get(){
		if (factory == null) {
			factory = DocumentBuilderFactory.newInstance();
		}
		// The sample has three OpenIPO elements with two IPOShare entries each, and the content of
		// seqNo is a CDATA section full of symbols.
		String xml ="<Reply><seqNo><![CDATA[12061418414906~!@#$%^&*()<>:\"{}[];',./']]></seqNo>" +
				"<trxTime><year>2012</year>" +
				"<month>6</month><day>2</day><hour>10</hour>" +
				"<minute>0</minute><second>0</second></trxTime>" +
				"<result>0</result>" +
				"<OpenIPO><stockCode>61000</stockCode>" +
				"<IPOShare><offerShares>10000</offerShares><amount><value>1010.080000</value>" +
				"<decimal>4</decimal></amount></IPOShare><IPOShare><offerShares>20000</offerShares>" +
				"<amount><value>2020.160000</value><decimal>4</decimal></amount></IPOShare></OpenIPO>" +
				"<OpenIPO><stockCode>81000</stockCode><IPOShare><offerShares>10000</offerShares>" +
				"<amount><value>1010.080000</value><decimal>4</decimal></amount></IPOShare><IPOShare>" +
				"<offerShares>20000</offerShares><amount><value>2020.160000</value>" +
				"<decimal>4</decimal></amount></IPOShare></OpenIPO>" +
				"<OpenIPO><stockCode>91000</stockCode><IPOShare><offerShares>10000</offerShares>" +
				"<amount><value>1010.080000</value><decimal>4</decimal></amount></IPOShare>" +
				"<IPOShare><offerShares>20000</offerShares><amount><value>2020.160000</value>" +
				"<decimal>4</decimal></amount></IPOShare></OpenIPO></Reply>" ;
		Node root=null;
		try {
			 root = factory
					.newDocumentBuilder().parse(
							new InputSource(new StringReader(xml)))
					.getDocumentElement();
		} catch (Exception e) {
			// A parse failure only prints the stack trace, and root stays null.
			e.printStackTrace();
		}
		ExplainOpstep step = new ExplainOpstep();
		return step.explain(root);
	}
	
	private Map explain(Node root){
		Map replyMap = new HashMap();
		Node child = root.getFirstChild();
		List IPOList = new ArrayList();
		// The list goes into the map before the loop, so OpenIPO maps to an empty list when none
		// occur. For the sample it ends with three maps in document order.
		replyMap.put("OpenIPO", IPOList);
		while(child != null){
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if("seqNo".equals(child.getNodeName())){
					// For seqNo the first child is the CDATA section node, so its value is the raw
					// text with no escaping.
					String  text = child.getFirstChild().getNodeValue();
					replyMap.put("seqNo", text);
				}else if("trxTime".equals(child.getNodeName())){
					Map trxTime = new HashMap();
					// If trxTime appeared twice, the later map would replace the earlier one under
					// the same key.
					replyMap.put("trxTime", trxTime);
					Node trxTimeChild = child.getFirstChild();
					while(trxTimeChild != null){
						if(trxTimeChild.getNodeType() == Node.ELEMENT_NODE){
							if("year".equals(trxTimeChild.getNodeName())){
								// Field values stay strings, so month is "6" rather than a number.
								trxTime.put("year", trxTimeChild.getFirstChild().getNodeValue());
							}else if("month".equals(trxTimeChild.getNodeName())){
								trxTime.put("month", trxTimeChild.getFirstChild().getNodeValue());
							}else if("day".equals(trxTimeChild.getNodeName())){
								trxTime.put("day", trxTimeChild.getFirstChild().getNodeValue());
							}else if("hour".equals(trxTimeChild.getNodeName())){
								trxTime.put("hour", trxTimeChild.getFirstChild().getNodeValue());
							}else if("minute".equals(trxTimeChild.getNodeName())){
								trxTime.put("minute", trxTimeChild.getFirstChild().getNodeValue());
							}else if("second".equals(trxTimeChild.getNodeName())){
								trxTime.put("second", trxTimeChild.getFirstChild().getNodeValue());
							}
						}
						trxTimeChild = trxTimeChild.getNextSibling();
					}
				}else if("OpenIPO".equals(child.getNodeName())){
					Map OpenIPO = new HashMap();
					IPOList.add(OpenIPO);
					explain(OpenIPO, child);
				}
			}
			child = child.getNextSibling();
		}
		return replyMap;
	}
	
	private void explain(Map openIPO, Node node){
		Node child = node.getFirstChild();
		List IPOShareList = new ArrayList();
		// Each OpenIPO map gets its own IPOShare list, which collects shares in order; the sample
		// gives two per OpenIPO.
		openIPO.put("IPOShare", IPOShareList);
		while(child != null){
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				 if("stockCode".equals(child.getNodeName())){
					String text = child.getFirstChild().getNodeValue();
					openIPO.put("stockCode", text);
				}else if("IPOShare".equals(child.getNodeName())){
					Map IPOShare = new HashMap();
					IPOShareList.add(IPOShare);
					explainIPOShare(IPOShare, child);	
				}
			}
			child = child.getNextSibling();
		}
	}
	
	private void explainIPOShare(Map share, Node node){
		Node child = node.getFirstChild();
		while(child != null){
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if("offerShares".equals(child.getNodeName())){
					 String text = child.getFirstChild().getNodeValue();
					share.put("offerShares", text);
				}else if("amount".equals(child.getNodeName())){
					Map amount = new HashMap();
					// amount maps to a nested map holding value and decimal, for example value
					// "1010.080000" and decimal "4", both kept as text.
					share.put("amount", amount);
					explainAmount(amount, child);
				}
			}
			child = child.getNextSibling();
		}
	}
	
	private void explainAmount(Map amount, Node node){
		Node child = node.getFirstChild();
		while(child != null){
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if("value".equals(child.getNodeName())){
					String text = child.getFirstChild().getNodeValue();
					amount.put("value", text);
				}else if("decimal".equals(child.getNodeName())){
					String text = child.getFirstChild().getNodeValue();
					amount.put("decimal", text);
				}
				
			}
			child = child.getNextSibling();
		}
	}

}
