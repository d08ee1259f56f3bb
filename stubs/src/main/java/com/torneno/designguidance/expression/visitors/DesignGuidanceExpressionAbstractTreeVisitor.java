// Stand-in for the host platform: base of design-guidance expression visitors; walks a tree and collects the recommendations.
package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.LiteralObjectReference;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class DesignGuidanceExpressionAbstractTreeVisitor implements TreeVisitor<List<DesignGuidanceExpression>> {

  protected final GuidanceTreeContext treeContext;
  private final List<DesignGuidanceExpression> recommendations = new ArrayList<>();

  protected DesignGuidanceExpressionAbstractTreeVisitor(GuidanceTreeContext treeContext) {
    this.treeContext = treeContext;
  }

  protected abstract String getExpressionDesignGuidanceKey();

  protected abstract RecommendationSeverity getSeverity();

  @Override
  public void visit(Tree tree) {
  }

  @Override
  public void visit(LiteralObjectReference literalObjectReference) {
  }

  @Override
  public abstract TreeVisitor<List<DesignGuidanceExpression>> createChildVisitor(TreeContext childTreeContext);

  /** Records one recommendation for the node, with the key and severity the visitor reports now. */
  protected void addToRecommendation(Tree node) {
    String text = node.getChildren().isEmpty() ? String.valueOf(node)
        : node.getAllTokens().stream().map(String::valueOf).collect(Collectors.joining(" "));
    recommendations.add(new DesignGuidanceExpression(getExpressionDesignGuidanceKey(), getSeverity(), text));
  }

  /**
   * Walks the tree depth first, calling visit(LiteralObjectReference) for reference nodes and
   * visit(Tree) for the others, and returns every recommendation recorded so far.
   */
  public List<DesignGuidanceExpression> visitTree(Tree root) {
    walk(root);
    return getRecommendations();
  }

  private void walk(Tree node) {
    if (node instanceof LiteralObjectReference) {
      visit((LiteralObjectReference) node);
    } else {
      visit(node);
    }
    node.getChildren().forEach(this::walk);
  }

  public List<DesignGuidanceExpression> getRecommendations() {
    return new ArrayList<>(recommendations);
  }
}
