package com.dorritec.hrvv.entries;

/**
 * 
 * 报名参加
 *
 */
public class NoticeJoin extends Result{
}
