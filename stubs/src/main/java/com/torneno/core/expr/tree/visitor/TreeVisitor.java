// Stand-in for the host platform: a visitor that the host's walker calls once per node of a parsed expression.
package com.torneno.core.expr.tree.visitor;

import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.LiteralObjectReference;

/** The walker calls visit(LiteralObjectReference) for reference nodes and visit(Tree) for all others. */
public interface TreeVisitor<T> {
  void visit(Tree tree);

  void visit(LiteralObjectReference literalObjectReference);

  /** A visitor for a nested scope. */
  TreeVisitor<T> createChildVisitor(TreeContext childTreeContext);
}
