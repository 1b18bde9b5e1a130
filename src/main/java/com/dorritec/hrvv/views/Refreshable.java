/*
 * Single-method contract for anything that can be told to refresh itself.
 */
package com.dorritec.hrvv.views;

public interface Refreshable {

    void refresh();
}
