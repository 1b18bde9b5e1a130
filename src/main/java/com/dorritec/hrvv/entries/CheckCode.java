/*
 * Response type that adds nothing to the inherited code and info fields.
 */
package com.dorritec.hrvv.entries;

public class CheckCode extends Result{
}
