/*
 * Base for network handler adapters that can route messages through ConvertUtils. The constructors
 * read the write and read flags from Config. convertMsgToFile then optionally writes the message
 * under the given file and bean names, and optionally swaps it for the object read back.
 */
package com.solretec.tools.virtual.inf.netadapter;

import com.solretec.tools.virtual.inf.Config;
import com.solretec.tools.virtual.inf.ConvertUtils;

public abstract class AbstractNetAdapter {

	private String msgFileName ; 
    private String msgBeanName;
    
    private boolean isWriteToFile;
    private boolean isReadFromFile ;

    static {
    	// 先初始化 ConvertUtils，让它加载默认配置文件，构造方法读到的才是配置文件中的标志
    	ConvertUtils.getSavePath();
    }
    
	public AbstractNetAdapter() {
		this.msgFileName = "VmMsgFile";
		this.msgBeanName = "VmMsgBean";
		
		// The flags are captured here, so a later change in Config does not reach an existing
		// adapter.
		this.isWriteToFile = Config.getInstn().isWriteToFile();
		this.isReadFromFile = Config.getInstn().isReadFromFile();	
	}

	public AbstractNetAdapter(String msgFileName, String msgBeanName) {
		this.msgFileName = msgFileName;
		this.msgBeanName = msgBeanName;
		
		this.isWriteToFile = Config.getInstn().isWriteToFile();
		this.isReadFromFile = Config.getInstn().isReadFromFile();		
	}
	

    protected final Object convertMsgToFile(Object orgMsg) {
    	Object msg = orgMsg;
        if (isWriteToFile) {
            ConvertUtils.write(getClass() , msgFileName, msgBeanName, msg, "out");
        }
        
        if (isReadFromFile) {
            // This runs after the write, so with both flags set the caller gets the object read
            // back instead of the original message.
            msg = ConvertUtils.read(getClass(), msgFileName, msgBeanName);
        }
                
        return msg;
    }
}
