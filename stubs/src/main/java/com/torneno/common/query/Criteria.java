// Stand-in for the host platform: a condition of an object query (a filter or a logical expression).
package com.torneno.common.query;

public interface Criteria {
}
