// Stand-in for the host platform: makes one design-guidance visitor per expression tree context.
package com.torneno.designguidance.expression.visitors;

@FunctionalInterface
public interface DesignGuidanceTreeVisitorProvider {

  DesignGuidanceExpressionAbstractTreeVisitor createVisitor(GuidanceTreeContext treeContext);
}
