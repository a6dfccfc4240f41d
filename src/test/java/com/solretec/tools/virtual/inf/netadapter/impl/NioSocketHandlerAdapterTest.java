/*
 * Checks NioSocketHandlerAdapter in its two modes, which the shared Config selects. In record mode
 * the adapter saves the incoming message and passes it on; in replay mode it hands the handler a
 * saved message in place of the live one. The handler stub appends every argument it gets to got,
 * so the tests can check both the order of calls and object identity. tearDown sets Config back to
 * writing on and reading off, since the Config instance outlives each test.
 */
package com.solretec.tools.virtual.inf.netadapter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solretec.pub.net.socket.nio.common.interfaze.IHandler;
import com.solretec.pub.net.socket.nio.common.interfaze.ISession;
import com.solretec.tools.virtual.inf.Config;
import com.solretec.tools.virtual.inf.ConvertUtils;

public class NioSocketHandlerAdapterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ISession session = new ISession() {
	};
	/**
	 * Receives, in call order, the session, message or exception from each handler callback.
	 */
	private final List<Object> got = new ArrayList<Object>();
	private final IHandler handler = new IHandler() {
		public void onSessionCreated(ISession s) {
			got.add(s);
		}

		public void onMessageReceived(ISession s, Object message) {
			got.add(message);
		}

		public void onExceptionCaught(ISession s, Throwable ex) {
			got.add(ex);
		}
	};

	@Before
	public void setUp() {
		ConvertUtils.setSavePath(tmp.getRoot().getPath());
		ConvertUtils.setSaveCharset("UTF-8");
	}

	@After
	public void tearDown() {
		Config.getInstn().setWriteToFile(true);
		Config.getInstn().setReadFromFile(false);
	}

	@Test
	public void recordModeRecordsMessageAndPassesItOn() throws Exception {
		Config.getInstn().setWriteToFile(true);
		Config.getInstn().setReadFromFile(false);
		NioSocketHandlerAdapter adapter = new NioSocketHandlerAdapter(handler);
		String msg = "hello";
		Exception ex = new Exception("x");
		adapter.onSessionCreated(session);
		adapter.onMessageReceived(session, msg);
		adapter.onExceptionCaught(session, ex);

		// assertSame shows that the adapter passes the same objects on, not copies.
		assertSame(session, got.get(0));
		assertSame(msg, got.get(1));
		assertSame(ex, got.get(2));
		// When no names are given, the adapter records under file VmMsgFile and bean VmMsgBean of
		// its own class.
		assertEquals("hello", ConvertUtils.read(NioSocketHandlerAdapter.class, "VmMsgFile", "VmMsgBean"));
	}

	@Test
	public void replayModeHandsOnRecordedMessage() throws Exception {
		ConvertUtils.write(NioSocketHandlerAdapter.class, "VmMsgFile", "VmMsgBean", "recorded", "out");
		ConvertUtils.write(NioSocketHandlerAdapter.class, "MyFile", "MyBean", "mine", "out");
		Config.getInstn().setWriteToFile(false);
		Config.getInstn().setReadFromFile(true);
		// The handler gets "recorded" instead of "live", and the second adapter reads from the
		// file MyFile and bean MyBean given to its constructor.
		new NioSocketHandlerAdapter(handler).onMessageReceived(session, "live");
		new NioSocketHandlerAdapter(handler, "MyFile", "MyBean").onMessageReceived(session, "live");

		assertEquals("recorded", got.get(0));
		assertEquals("mine", got.get(1));
		// Replay mode does not overwrite the saved message with the live one.
		assertEquals("recorded", ConvertUtils.read(NioSocketHandlerAdapter.class, "VmMsgFile", "VmMsgBean"));
	}
}
