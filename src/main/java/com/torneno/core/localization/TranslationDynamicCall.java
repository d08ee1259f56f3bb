package com.torneno.core.localization;

import com.torneno.core.expr.Tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A translation string called with keyword arguments for its variables, such as
 * 'translation!{setUuid}Set.{stringUuid}Hello {name}'('translation!...translationvariables.{uuid}name': "Ann").
 * Its children are the string reference followed by the argument trees.
 */
public class TranslationDynamicCall extends Tree {
    private static final long serialVersionUID = 1L;

    private final LiteralTranslationStringReference literalTranslationStringReference;
    private final Arguments args;

    /**
     * @param keywords the keywords in the order written, null when the call has none
     * @param body one tree per argument; the first token of each is its keyword
     */
    public TranslationDynamicCall(LiteralTranslationStringReference literalTranslationStringReference, String[] keywords,
                                  List<? extends Tree> body) {
        // The reference is always child 0, and the arguments follow in body order.
        super(children(literalTranslationStringReference, body), false);
        this.literalTranslationStringReference = literalTranslationStringReference;
        // Args gets its own list, so later changes to the caller's list do not reach it; the trees
        // themselves are shared with the children.
        this.args = new Arguments(keywords, new ArrayList<>(body));
    }

    /**
     * Body must be non-null, or addAll throws NullPointerException.
     */
    private static List<Tree> children(Tree reference, List<? extends Tree> body) {
        List<Tree> children = new ArrayList<>();
        children.add(reference);
        children.addAll(body);
        return children;
    }

    public LiteralTranslationStringReference getLiteralTranslationStringReference() {
        return literalTranslationStringReference;
    }

    public Arguments getArgs() {
        return args;
    }

    /**
     * The arguments of the call.
     */
    public static class Arguments implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        private final String[] keywords;
        private final List<Tree> body;

        Arguments(String[] keywords, List<Tree> body) {
            // The array is kept as passed and getKeywords returns it as is, so it may be null.
            this.keywords = keywords;
            this.body = body;
        }

        public String[] getKeywords() {
            return keywords;
        }

        public List<Tree> getBody() {
            return body;
        }
    }
}
