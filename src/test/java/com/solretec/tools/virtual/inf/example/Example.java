/*
 * Runs the recorder by hand: it records an Order parameter for orderService|save and prints it as
 * read back. It then drives NioSocketHandlerAdapter the way a socket server calls its handler. The
 * adapter wraps a handler that only prints, so the output shows which calls reach it and in what
 * order.
 */
package com.solretec.tools.virtual.inf.example;

import java.util.ArrayList;
import java.util.List;

import com.solretec.pub.net.socket.nio.common.interfaze.IHandler;
import com.solretec.pub.net.socket.nio.common.interfaze.ISession;
import com.solretec.tools.virtual.inf.ConvertUtils;
import com.solretec.tools.virtual.inf.netadapter.impl.NioSocketHandlerAdapter;

/**
 * 示例：记录一个方法参数并读回，再像 socket 服务器那样调用 NioSocketHandlerAdapter。
 * 配置取自 ./conf/VirtualModel_conf.xml，文件写到 savePath（./file）下。
 */
public class Example {

	public static class Address {
		public String city;

		public String toString() {
			return "Address[city=" + city + "]";
		}
	}

	/**
	 * Order holds a nested Address and a list, so the record covers a bean graph and not only a
	 * flat value; the toString methods make the read-back object printable.
	 */
	public static class Order {
		public String id;
		public Address address;
		public List<String> items;

		public String toString() {
			return "Order[id=" + id + ", address=" + address + ", items=" + items + "]";
		}
	}

	public static void main(String[] args) throws Exception {
		// 调用方：记录参数，再读回
		Order order = new Order();
		order.id = "A-1";
		order.address = new Address();
		order.address.city = "Beijing";
		order.items = new ArrayList<String>();
		order.items.add("pen");
		order.items.add("ink");
		ConvertUtils.write(Example.class, "orderService|save", "order", order, "in");
		System.out.println("read back: " + ConvertUtils.read(Example.class, "orderService|save", "order"));

		// socket 服务器：通过适配器调用真实的 handler
		IHandler handler = new IHandler() {
			public void onSessionCreated(ISession session) {
				System.out.println("handler: session created");
			}

			public void onMessageReceived(ISession session, Object message) {
				System.out.println("handler: message " + message);
			}

			public void onExceptionCaught(ISession session, Throwable ex) {
				System.out.println("handler: exception " + ex.getMessage());
			}
		};
		// ISession declares no members, so an empty anonymous class is enough.
		ISession session = new ISession() {
		};
		NioSocketHandlerAdapter adapter = new NioSocketHandlerAdapter(handler);
		// Each call passes the same session object a server would pass, followed by two messages
		// in turn and then an exception.
		adapter.onSessionCreated(session);
		adapter.onMessageReceived(session, "hello");
		adapter.onMessageReceived(session, "bye");
		adapter.onExceptionCaught(session, new Exception("connection reset"));
	}
}
