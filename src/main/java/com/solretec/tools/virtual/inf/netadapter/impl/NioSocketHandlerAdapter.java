/*
 * Wraps another IHandler and forwards each of its three callbacks to it. Each received message
 * first passes through convertMsgToFile, so the wrapped handler sees either the original or the
 * object read back. The first constructor keeps the default file and bean names, and the second
 * supplies its own.
 */
package com.solretec.tools.virtual.inf.netadapter.impl;

import com.solretec.pub.net.socket.nio.common.interfaze.IHandler;
import com.solretec.pub.net.socket.nio.common.interfaze.ISession;
import com.solretec.tools.virtual.inf.netadapter.AbstractNetAdapter;

/**
 * 通过 socketHandler 代理真实handler，handler业务处理阶段 执行扩展功能netAdapter
 */
public class NioSocketHandlerAdapter extends AbstractNetAdapter implements IHandler{
	private IHandler socketHandler;

	public NioSocketHandlerAdapter(IHandler socketHandler) {
		this.socketHandler = socketHandler;
	}

    public NioSocketHandlerAdapter(IHandler socketHandler, String msgFileName, String msgBeanName) {
    	super(msgFileName,msgBeanName);
    	this.socketHandler = socketHandler;
    }
	
	@Override
	public void onSessionCreated(ISession session) throws Exception {
		socketHandler.onSessionCreated(session);
	}
	
	@Override
	public void onMessageReceived(ISession session, Object message)
			throws Exception {
		// The reassigned message, not the original, is what reaches the wrapped handler.
		message = convertMsgToFile(message);
		socketHandler.onMessageReceived(session, message);

	}

	@Override
	public void onExceptionCaught(ISession session, Throwable ex) {
		socketHandler.onExceptionCaught(session, ex);
	}

}
