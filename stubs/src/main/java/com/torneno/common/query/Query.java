// Stand-in for the host platform: an object query: the properties to return, a condition, and a page request.
package com.torneno.common.query;

import com.torneno.suiteapi.common.paging.PagingInfo;

import java.util.List;

public interface Query {

  /** Property names of the returned columns, in column order. */
  List<String> getPropertyNames();

  Criteria getCriteria();

  PagingInfo getPagingInfo();
}
