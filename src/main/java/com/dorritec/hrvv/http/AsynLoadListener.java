/*
 * Generic callback with a no-argument onPreLoad and an onPostLoad that receives a response
 * together with rawData.
 */
package com.dorritec.hrvv.http;

public interface AsynLoadListener<T, G> {
	void onPreLoad();

	void onPostLoad(T response, G rawData);
}
