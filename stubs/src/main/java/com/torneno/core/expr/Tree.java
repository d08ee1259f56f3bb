// Stand-in for the host platform: a node of a parsed expression; leaves are tokens, inner nodes hold their children in source order.
package com.torneno.core.expr;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Tree implements Serializable {
  private static final long serialVersionUID = 1L;

  private final List<Tree> children;
  private final boolean assignment;

  /** A leaf. */
  protected Tree() {
    this(Collections.emptyList(), false);
  }

  /** An inner node; assignment is true for a node written as an assignment ("name: value" is not one). */
  public Tree(List<? extends Tree> children, boolean assignment) {
    this.children = List.copyOf(children);
    this.assignment = assignment;
  }

  public List<Tree> getChildren() {
    return children;
  }

  /** The leaves under this node in source order; a leaf's only token is itself. */
  public LinkedList<Tree> getAllTokens() {
    LinkedList<Tree> tokens = new LinkedList<>();
    if (children.isEmpty()) {
      tokens.add(this);
    }
    children.forEach(child -> tokens.addAll(child.getAllTokens()));
    return tokens;
  }

  public boolean isAssigment() {
    return assignment;
  }
}
