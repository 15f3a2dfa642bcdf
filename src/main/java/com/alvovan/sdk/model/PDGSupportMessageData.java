/*
 * Holds one support message as plain strings: identifiers for the message and its ticket, a thread
 * number, a status, the responder, the content, an attachment, and created and updated times.
 * There is no constructor that takes values, so every field is null until its own setter runs, and
 * each getter returns whatever was last set. All values, including the times and the thread
 * number, stay strings and are never parsed or checked here.
 */
package com.alvovan.sdk.model;

public class PDGSupportMessageData {
    private String messageId, ticketId, threadNo, status, responder, content, attachment, createdTime, updatedTime;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setThreadNo(String threadNo) {
        this.threadNo = threadNo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setResponder(String responder) {
        this.responder = responder;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getThreadNo() {
        return threadNo;
    }

    public String getStatus() {
        return status;
    }

    public String getResponder() {
        return responder;
    }

    public String getContent() {
        return content;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }
}
