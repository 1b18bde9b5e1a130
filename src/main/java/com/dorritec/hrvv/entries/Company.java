/*
 * Response listing Fan records, with a constant 0 for the no-attention state.
 */
package com.dorritec.hrvv.entries;

import java.util.List;

/**
 * 
 * 群组
 *
 */
public class Company extends Result{
	public List<Fan> datas;		
	
	public static final int STATE_CODE_NO_ATTENTION = 0;
}
