/*
 * Paged response whose pageData items are FleaMarket entries, via ResultInfo.
 */
package com.dorritec.hrvv.entries;

public class FleaMarketResultInfo extends ResultInfo<FleaMarket>{

}
