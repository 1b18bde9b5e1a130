/*
 * Generic response whose datas is a single object of type T.
 */
package com.dorritec.hrvv.entries;

public class ResultInfoData<T> extends Result {

	public T datas;

}
