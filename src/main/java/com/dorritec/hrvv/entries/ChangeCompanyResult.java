/*
 * Response for a company change, carrying only the inherited code and info.
 */
package com.dorritec.hrvv.entries;

public class ChangeCompanyResult extends Result {

}
