/*
 * Holds one support ticket from the inbox list as the server's strings, with its thread messages
 * in a separate list that callers fill.
 */
package com.alvovan.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One support ticket from the inbox list, fields held as the server's strings (null until set). The
 * thread list starts empty and grows as its messages are read.
 */
public class PDGSupportTicketData {
    /**
     * All ten start null; only ticketId, userId, subject and createdTime can be read back, the
     * rest are write-only here.
     */
    private String ticketId, userId, gameId, category, status, priority, subject, threads, createdTime, updatedTime;
    /**
     * Not built from the threads string; getThreadList returns this very list, so messages added
     * through it stay with the ticket.
     */
    private List<PDGSupportMessageData> threadList = new ArrayList<PDGSupportMessageData>();

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setThreads(String threads) {
        this.threads = threads;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSubject() {
        return subject;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public List<PDGSupportMessageData> getThreadList() {
        return threadList;
    }
}
