/*
 * Enum of three message categories: policy, news and notification.
 */
package com.dorritec.hrvv.views;

import java.io.Serializable;

public enum MessageType implements Serializable{
    // 政策
    POLICY,
    // 新闻
    NEWS,
    // 提示
    NOTIFICATION,
}
