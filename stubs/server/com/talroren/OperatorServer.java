/*
 * STAND-IN for the operator's call and billing server, which can't be had here. It serves the
 * /yaloe/*.do paths that Common gives with iSelectCallFlag 2, on 127.0.0.1 at a free port, reads
 * the XML requests the app posts and answers in the XML its parsers read. It answers from what
 * it holds (accounts, recharge cards and the pay list, loaded from operator.xml) and from what it
 * is sent; a recharge changes what it holds.
 */
package com.talroren;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class OperatorServer {
	private final HttpServer server;
	private final Document data;
	private int orders = 0;
	/** The paths asked for, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public OperatorServer() throws Exception {
		try (InputStream in = OperatorServer.class.getResourceAsStream("/operator.xml")) {
			data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/yaloe/", this::handle);
		server.start();
	}

	/** The base address to put into the app's serverurl setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
		String answer;
		try {
			Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody()).getDocumentElement();
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			answer = path.endsWith("/payList.do") ? payList()
					: path.endsWith("/validate.do") ? validate(req)
					: path.endsWith("/query.do") ? query(req)
					: path.endsWith("/chongzhi.do") ? chongzhi(req)
					: path.endsWith("/call.do") ? call(req) : null;
		} catch (Exception e) {
			answer = ret("-1", "<msg>bad request</msg>");
		}
		byte[] body = answer == null ? new byte[0] : answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String ret(String code, String rest) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Root>\n\t<ret>\n\t\t<code>" + code + "</code>" + rest
				+ "\n\t</ret>\n</Root>\n";
	}

	private static String text(Element req, String name) {
		NodeList nodes = req.getElementsByTagName(name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	private Element find(String tag, String attr, String value) {
		NodeList nodes = data.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			if (e.getAttribute(attr).equals(value)) {
				return e;
			}
		}
		return null;
	}

	private String payList() throws Exception {
		StringWriter lists = new StringWriter();
		NodeList nodes = data.getElementsByTagName("paylist");
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty("omit-xml-declaration", "yes");
			t.transform(new DOMSource(n), new StreamResult(lists));
		}
		return ret("0", lists.toString());
	}

	private String validate(Element req) {
		Element a = find("account", "account", text(req, "account"));
		boolean ok = a != null && a.getAttribute("number").equals(text(req, "msisdn"))
				&& a.getAttribute("password").equals(text(req, "password"))
				&& a.getAttribute("code").equals(text(req, "validatecode"));
		return ok ? ret("0", "<number>" + a.getAttribute("number") + "</number>") : ret("-1", "");
	}

	private String query(Element req) {
		Element a = find("account", "account", text(req, "account"));
		if (a == null || !a.getAttribute("number").equals(text(req, "msisdn"))) {
			return ret("-1", "");
		}
		return ret("0", "<balance>" + a.getAttribute("balance") + "</balance>");
	}

	private String chongzhi(Element req) {
		Element a = find("account", "account", text(req, "account"));
		Element card = find("card", "number", text(req, "ka_number"));
		if (a == null) {
			return ret("-1", "<msg>账号不存在</msg>");
		}
		if (card == null || !card.getAttribute("password").equals(text(req, "ka_password"))) {
			return ret("-1", "<msg>卡号或密码错误</msg>");
		}
		if ("true".equals(card.getAttribute("used"))) {
			return ret("-1", "<msg>该卡已使用</msg>");
		}
		card.setAttribute("used", "true");
		BigDecimal balance = new BigDecimal(a.getAttribute("balance")).add(new BigDecimal(card.getAttribute("value")));
		a.setAttribute("balance", balance.setScale(2).toPlainString());
		String orderid = "CZ" + (++orders);
		return ret("1", "<orderid>" + orderid + "</orderid><balance>" + a.getAttribute("balance")
				+ "</balance><msg>充值成功，到账" + card.getAttribute("value") + "元，余额" + a.getAttribute("balance") + "元</msg>");
	}

	private String call(Element req) {
		Element a = find("account", "account", text(req, "account"));
		if (a == null || !a.getAttribute("password").equals(text(req, "password"))) {
			return ret("-1", "<msg>账号或密码错误</msg>");
		}
		if (new BigDecimal(a.getAttribute("balance")).signum() <= 0) {
			return ret("-1", "<msg>余额不足，请先充值</msg>");
		}
		return ret("0", "<msg>正在回拨" + text(req, "callee") + "，请在" + a.getAttribute("number") + "上接听</msg>");
	}
}
