/* Stand-in for the gateway host, which is not available: the stack of nested calls, and the message id of this call. */
package com.talvibex.laser.service.suppercore.core;

import java.util.ArrayDeque;
import java.util.Deque;

public class InvokeId {

    private final Deque<InvokeSupport> frames = new ArrayDeque<>();
    private String msgRid;

    public void push(String msgId) {
        frames.push(new InvokeSupport(msgId));
    }

    public InvokeSupport peek() {
        return frames.peek();
    }

    public String getMsgRid() {
        return msgRid;
    }

    public void setMsgRid(String msgRid) {
        this.msgRid = msgRid;
    }

    public static class InvokeSupport {

        private final String msgId;

        public InvokeSupport(String msgId) {
            this.msgId = msgId;
        }

        public String getMsgId() {
            return msgId;
        }
    }
}
