/*
 * Stand-in for the session type of the maker's NIO socket server
 * (com.solretec.pub.net.socket.nio.common.interfaze), which no registry serves. The project's code
 * only hands sessions on, so it calls no member of it.
 */
package com.solretec.pub.net.socket.nio.common.interfaze;

public interface ISession {
}
