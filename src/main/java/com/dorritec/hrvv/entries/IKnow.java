package com.dorritec.hrvv.entries;

/**
 * 
 * 我知道了
 *
 */
public class IKnow extends Result{
}
