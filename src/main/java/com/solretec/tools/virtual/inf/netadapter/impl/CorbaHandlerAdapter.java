/*
 * Adapter with no members of its own, so it inherits the base constructor and message conversion
 * unchanged.
 */
package com.solretec.tools.virtual.inf.netadapter.impl;

import com.solretec.tools.virtual.inf.netadapter.AbstractNetAdapter;
import com.solretec.tools.virtual.inf.netadapter.annotate.Developing;

@Developing(description="开发中，暂时不要使用")
public class CorbaHandlerAdapter extends AbstractNetAdapter {

}
