/*
 * Checks the keyword arguments of each dynamic translation call against the variables of the
 * referenced translation string, while the dynamic feature toggle is on. The cache service
 * supplies a map from variable UUID to variable name. The call is first tested for a string with
 * no variables and for missing keywords. Each argument is then parsed and matched against that
 * map, and finally the keyword count is compared with the variable count. Each finding sets
 * currentRecommendationType before addToRecommendation, because the key and severity getters read
 * that field.
 */
package com.torneno.expr.lor;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.core.localization.LiteralTranslationVariableReference;
import com.torneno.core.localization.TranslationDynamicCall;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.designguidance.expression.visitors.DesignGuidanceExpressionAbstractTreeVisitor;
import com.torneno.designguidance.expression.visitors.GuidanceTreeContext;
import com.torneno.translation.persistence.TranslationStringEvaluationCacheService;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.List;
import java.util.Map;

public class TranslationDynamicCallKeywordsTreeVisitor extends DesignGuidanceExpressionAbstractTreeVisitor {

    private final TranslationStringEvaluationCacheService translationStringEvaluationCacheService;
    /**
     * Holds the outcome currently being reported and stays null until the first finding; both
     * getters dereference it, so calling them earlier throws NullPointerException.
     */
    private VariableKeywordsValidationType currentRecommendationType;

    public TranslationDynamicCallKeywordsTreeVisitor(GuidanceTreeContext treeContext,
            TranslationStringEvaluationCacheService translationStringEvaluationCacheService) {
        super(treeContext);
        this.translationStringEvaluationCacheService = translationStringEvaluationCacheService;

    }

    @Override
    protected String getExpressionDesignGuidanceKey() {
        return this.currentRecommendationType.getExpressionDesignGuidanceKey();
    }

    @Override
    protected RecommendationSeverity getSeverity() {
        return this.currentRecommendationType.getRecommendationSeverity();
    }

    @Override
    public TreeVisitor<List<DesignGuidanceExpression>> createChildVisitor(TreeContext childTreeContext) {
        // The cache service is handed on so each child visitor resolves strings the same way.
        return new TranslationDynamicCallKeywordsTreeVisitor((GuidanceTreeContext) childTreeContext, translationStringEvaluationCacheService);
    }

    @Override
    public void visit(Tree tree) {
        if (!treeContext.isDynamicFeatureToggleEnabled()) {
            return;
        }

        if (tree instanceof TranslationDynamicCall) {
            TranslationDynamicCall translationDynamicCall = (TranslationDynamicCall) tree;
            Map<String, String> variableUuidToNameMap = translationStringEvaluationCacheService.getTranslationVariableMapFromPrimaryLocale(translationDynamicCall.getLiteralTranslationStringReference().getUuid());
            String[] keywords = translationDynamicCall.getArgs().getKeywords();

            // A string with no variables is not dynamic, so the whole call is reported and no
            // keyword checks run.
            if (variableUuidToNameMap.size() == 0) {
                this.currentRecommendationType = VariableKeywordsValidationType.IS_NOT_DYNAMIC_STRING;
                addToRecommendation(tree);
                return;
            }
            if (keywords == null || keywords.length == 0) {
                this.currentRecommendationType = VariableKeywordsValidationType.ARE_VARIABLES_UNINITIALISED;
                addToRecommendation(tree);
                return;
            }

            // The loop stops at the first syntax or unrecognized-name finding, but an unknown
            // variable UUID is reported without stopping, so later arguments are still checked.
            for (Tree variableArgs : translationDynamicCall.getArgs().getBody()) {
                TokenText variableTokenText = (TokenText) variableArgs.getAllTokens().getFirst();
                // A keyword argument that parses as an assignment uses the wrong syntax
                boolean isValidSyntax = !variableArgs.isAssigment();

                if (!isValidSyntax) {
                    this.currentRecommendationType = VariableKeywordsValidationType.INVALID_KEYWORD_SYNTAX;
                    addToRecommendation(variableTokenText);
                    break;
                }

                try {

                    Tree variableTree = ParseFactory.create(variableTokenText.toString()).getParseTree();
                    // A keyword that does not parse as a variable reference may still be a bare
                    // variable name: if the string defines a variable named total and the argument
                    // is written as total, the name matches a map value and MISSING_DOMAIN_PREFIX
                    // is reported instead of INVALID_PARAMETER.
                    if (!(variableTree instanceof LiteralTranslationVariableReference)) {
                        String keywordName = ((Id) (variableTokenText.getToken())).getOriginalKey();
                        if (variableUuidToNameMap.containsValue(keywordName)) {
                            this.currentRecommendationType = VariableKeywordsValidationType.MISSING_DOMAIN_PREFIX;
                            addToRecommendation(variableTokenText);
                            break;
                        }
                        this.currentRecommendationType = VariableKeywordsValidationType.INVALID_PARAMETER;
                        addToRecommendation(variableTokenText);
                        break;
                    }
                    LiteralTranslationVariableReference translationVariableReference = (LiteralTranslationVariableReference) variableTree;

                    // A well-formed reference is still invalid when its UUID belongs to no
                    // variable of this string.
                    if (variableUuidToNameMap.get(translationVariableReference.getUuid()) == null) {
                        this.currentRecommendationType = VariableKeywordsValidationType.INVALID_PARAMETER;
                        addToRecommendation(variableTokenText);
                    }
                } catch (ScriptException ignored) {
                    // Keywords that fail to parse are skipped without a recommendation
                }
            }

            // This check runs even after the loop breaks, so one call can yield two
            // recommendations; three variables with two keywords gives 2 < 3 and reports
            // HAS_MISSING_VARIABLES on the whole call.
            if (keywords.length < variableUuidToNameMap.size()) {
                this.currentRecommendationType = VariableKeywordsValidationType.HAS_MISSING_VARIABLES;
                addToRecommendation(tree);
            }
        }
    }
}
