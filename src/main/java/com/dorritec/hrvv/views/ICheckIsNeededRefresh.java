/*
 * Single-method contract for an object asked to check whether it should refresh.
 */
package com.dorritec.hrvv.views;

public interface ICheckIsNeededRefresh {

    void checkRefresh();
}
