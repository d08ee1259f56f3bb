// Stand-in for the host platform: the scope a tree visitor walks in.
package com.torneno.core.expr.tree.visitor;

public class TreeContext {
}
