/*
 * Lists the outcomes of checking a dynamic translation call's keywords, each paired with the
 * design guidance message key and severity reported for it. The keyword visitor stores one
 * constant as its current recommendation type and returns these two values from its getters.
 */
package com.torneno.expr.lor;

import com.torneno.designguidance.entities.RecommendationSeverity;

public enum VariableKeywordsValidationType {
    ARE_VARIABLES_UNINITIALISED("sysrule.designGuidance.translationStringVariable.uninitialized", RecommendationSeverity.HIGH),
    HAS_MISSING_VARIABLES("sysrule.designGuidance.expressions.missingKeywordSyntax", RecommendationSeverity.MEDIUM),
    INVALID_PARAMETER("sysrule.designGuidance.expressions.unrecognizedKeyword", RecommendationSeverity.HIGH),
    /**
     * Shares its message key with INVALID_PARAMETER, so both show the same message, but at medium
     * rather than high severity.
     */
    IS_NOT_DYNAMIC_STRING("sysrule.designGuidance.expressions.unrecognizedKeyword", RecommendationSeverity.MEDIUM),
    INVALID_KEYWORD_SYNTAX("sysrule.designGuidance.expressions.invalidKeywordSyntax", RecommendationSeverity.HIGH),
    MISSING_DOMAIN_PREFIX("sysrule.designGuidance.expressions.missingDomain", RecommendationSeverity.HIGH);

    String expressionDesignGuidanceKey;
    RecommendationSeverity recommendationSeverity;
    VariableKeywordsValidationType(String expressionDesignGuidanceKey, RecommendationSeverity recommendationSeverity){
        this.expressionDesignGuidanceKey = expressionDesignGuidanceKey;
        this.recommendationSeverity = recommendationSeverity;
    }

    public String getExpressionDesignGuidanceKey(){
        return this.expressionDesignGuidanceKey;
    }

    public RecommendationSeverity getRecommendationSeverity(){
        return this.recommendationSeverity;
    }
}
