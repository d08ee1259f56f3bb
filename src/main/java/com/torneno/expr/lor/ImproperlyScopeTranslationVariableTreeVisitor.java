/*
 * Reports translation-variable references in an expression tree as design guidance
 * recommendations, with a fixed message key and medium severity, but only while the context's
 * dynamic feature toggle is on. Nested subtrees get a fresh visitor of this class through
 * createChildVisitor, so they are checked by the same rule. Both visit overloads apply the same
 * test, one for literal object references and one for any tree node.
 */
package com.torneno.expr.lor;

import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.LiteralObjectReference;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.core.localization.LiteralTranslationVariableReference;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.designguidance.expression.visitors.DesignGuidanceExpressionAbstractTreeVisitor;
import com.torneno.designguidance.expression.visitors.GuidanceTreeContext;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.List;

public class ImproperlyScopeTranslationVariableTreeVisitor extends DesignGuidanceExpressionAbstractTreeVisitor {

    /**
     * Message key returned for every recommendation this visitor adds; it never varies with the
     * node.
     */
    public static final String IMPROPERLY_SCOPED_VAR_KEY = "sysrule.designGuidance.expressions.incorrectlyScopedVariable";

    public ImproperlyScopeTranslationVariableTreeVisitor(GuidanceTreeContext treeContext) {
        super(treeContext);
    }

    @Override
    protected String getExpressionDesignGuidanceKey() {
        return IMPROPERLY_SCOPED_VAR_KEY;
    }

    @Override
    protected RecommendationSeverity getSeverity() {
        return RecommendationSeverity.MEDIUM;
    }

    @Override
    public TreeVisitor<List<DesignGuidanceExpression>> createChildVisitor(TreeContext childTreeContext) {
        // The child context must be a GuidanceTreeContext; any other TreeContext makes this cast
        // throw ClassCastException.
        return new ImproperlyScopeTranslationVariableTreeVisitor((GuidanceTreeContext) childTreeContext);
    }

    @Override
    public void visit(LiteralObjectReference lor) {
        if (treeContext.isDynamicFeatureToggleEnabled() && lor instanceof LiteralTranslationVariableReference) {
            addToRecommendation(lor);
        }
    }
    public void visit(Tree tree) {
        if(treeContext.isDynamicFeatureToggleEnabled() && tree instanceof LiteralTranslationVariableReference) {
            addToRecommendation(tree);
        }
    }
}
