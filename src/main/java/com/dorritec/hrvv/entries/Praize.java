package com.dorritec.hrvv.entries;

/**
 * 
 * 赞
 *
 */
public class Praize extends Result{
}
