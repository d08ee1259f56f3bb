// Stand-in for the host platform: a page of property rows (one Object[] per object) with the total count.
package com.torneno.common.persistence;

import com.torneno.rdbms.PropertiesSubsetData;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class PropertiesSubset implements PropertiesSubsetData {

  private final List<Object[]> results;
  private final int totalCount;

  public PropertiesSubset(List<Object[]> results, int totalCount) {
    this.results = results;
    this.totalCount = totalCount;
  }

  @Override
  public List<Object[]> getResults() {
    return results;
  }

  @Override
  public int getTotalCount() {
    return totalCount;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> List<T> getColumnValuesByIndex(int index) {
    return results.stream().map(row -> (T) row[index]).collect(Collectors.toList());
  }

  /**
   * Collects rows that were fetched in pieces and orders them by the paging info's sort keys, each
   * key matched to a column by property name. The rows are not paged again.
   */
  public static class PropertiesSubsetBuilder {
    private final PagingInfo pagingInfo;
    private final List<String> propertyNames;
    private final List<Object[]> results = new ArrayList<>();
    private int totalCount;
    private boolean ignoreCaseForStringCompare;

    public PropertiesSubsetBuilder(PagingInfo pagingInfo, List<String> propertyNames) {
      this.pagingInfo = pagingInfo;
      this.propertyNames = new ArrayList<>(propertyNames);
    }

    public PropertiesSubsetBuilder addToResults(List<Object[]> rows) {
      results.addAll(rows);
      return this;
    }

    public PropertiesSubsetBuilder addToTotalCount(int count) {
      totalCount += count;
      return this;
    }

    public PropertiesSubsetBuilder setIgnoreCaseForStringCompareTrue() {
      ignoreCaseForStringCompare = true;
      return this;
    }

    public PropertiesSubset build() {
      List<Object[]> sorted = new ArrayList<>(results);
      Comparator<Object[]> comparator = null;
      for (SortInfo sortInfo : pagingInfo == null ? Collections.<SortInfo>emptyList() : pagingInfo.getSort()) {
        int index = propertyNames.indexOf(sortInfo.getField());
        if (index < 0) {
          continue;
        }
        Comparator<Object[]> byColumn = (a, b) -> compareValues(a[index], b[index]);
        if (!sortInfo.isAscending()) {
          byColumn = byColumn.reversed();
        }
        comparator = comparator == null ? byColumn : comparator.thenComparing(byColumn);
      }
      if (comparator != null) {
        sorted.sort(comparator);
      }
      return new PropertiesSubset(sorted, totalCount);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int compareValues(Object a, Object b) {
      if (a == null || b == null) {
        return a == null ? (b == null ? 0 : -1) : 1;
      }
      if (ignoreCaseForStringCompare && a instanceof String && b instanceof String) {
        return String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
      }
      if (a instanceof Comparable && a.getClass().isInstance(b)) {
        return ((Comparable) a).compareTo(b);
      }
      return String.valueOf(a).compareTo(String.valueOf(b));
    }
  }
}
