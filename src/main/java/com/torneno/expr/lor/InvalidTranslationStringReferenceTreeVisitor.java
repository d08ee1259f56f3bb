/*
 * Flags translation string references whose stored form is null as high-severity design guidance,
 * only while the context's set-design-object feature toggle is on. Child visitors are fresh
 * instances of this class built on the child context, so nested expressions get the same check.
 * References of any other kind, and those with a non-null stored form, are left alone.
 */
package com.torneno.expr.lor;

import com.torneno.core.expr.tree.LiteralObjectReference;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.core.localization.LiteralTranslationStringReference;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.designguidance.expression.visitors.DesignGuidanceExpressionAbstractTreeVisitor;
import com.torneno.designguidance.expression.visitors.GuidanceTreeContext;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.List;

public class InvalidTranslationStringReferenceTreeVisitor extends DesignGuidanceExpressionAbstractTreeVisitor {

    public InvalidTranslationStringReferenceTreeVisitor(GuidanceTreeContext treeContext) {
        super(treeContext);
    }

    @Override
    protected String getExpressionDesignGuidanceKey() {
        return "sysrule.designGuidance.translationString.unrecognizedStringReference";
    }

    @Override
    protected RecommendationSeverity getSeverity() {
        return RecommendationSeverity.HIGH;
    }

    @Override
    public TreeVisitor<List<DesignGuidanceExpression>> createChildVisitor(TreeContext childTreeContext) {
        // The child context must be a GuidanceTreeContext; any other TreeContext makes this cast
        // throw ClassCastException.
        return new InvalidTranslationStringReferenceTreeVisitor((GuidanceTreeContext) childTreeContext);
    }

    @Override
    public void visit(LiteralObjectReference lor){
        if(!treeContext.isSetDesignObjectFeatureToggleEnabled()) {
            return;
        }
        if(!(lor instanceof LiteralTranslationStringReference)){
            return;
        }
        LiteralTranslationStringReference translationLor = (LiteralTranslationStringReference) lor;
        String lorString = translationLor.asStoredForm();
        // Only a null stored form is reported, and the recommendation is attached to the original
        // reference node.
        if(lorString == null){
            addToRecommendation(lor);
        }
    }
}
