/*
 * Request method for a search, which WebSearchPerformer checks to choose between a GET fetch and a
 * POST.
 */
package com.dorritec.hrvv.search;

public enum Type {
  TYPE_GET,
  TYPE_POST,
}
