package com.dorritec.hrvv.entries;

/**
 * 
 * 评论
 *
 */
public class Comment extends Result{
}
