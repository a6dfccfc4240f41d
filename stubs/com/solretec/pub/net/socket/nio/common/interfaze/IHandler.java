/*
 * Stand-in for the callback type of the maker's NIO socket server
 * (com.solretec.pub.net.socket.nio.common.interfaze), which no registry serves. The server calls
 * these methods on its handler; only the members that NioSocketHandlerAdapter uses.
 */
package com.solretec.pub.net.socket.nio.common.interfaze;

public interface IHandler {

	void onSessionCreated(ISession session) throws Exception;

	void onMessageReceived(ISession session, Object message) throws Exception;

	void onExceptionCaught(ISession session, Throwable ex);
}
