/*
 * Runs the translation-string features of the expression editor against stored sets and strings:
 * design-guidance visitors, the guidance persister, auto-suggest and the documentation builder.
 * Each test acts as a new user, creates sets with that user as admin and saves strings with en-US
 * and fr-FR texts and named variables. The helpers at the end rebuild the reference texts the
 * editor produces, with set and string uuids in braces followed by the escaped names, so the
 * suggestions, namespaces and guidance messages can be compared as whole strings.
 */
package com.torneno.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.LiteralObjectReference;
import com.torneno.core.localization.TranslationDynamicCall;
import com.torneno.core.type.CoreTypeLong;
import com.torneno.designguidance.expression.visitors.DesignGuidanceTreeVisitorProvider;
import com.torneno.designguidance.expression.visitors.GuidanceTreeContext;
import com.torneno.designguidance.services.DesignGuidanceService;
import com.torneno.expr.lor.TranslationStringReferenceResolver;
import com.torneno.exprdesigner.autosuggest.AutoSuggestSource;
import com.torneno.exprdesigner.documentation.DocumentationQuery;
import com.torneno.features.FeatureToggleClient;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.User;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.translation.autosuggest.TranslationStringAutoSuggestProvider;
import com.torneno.translation.documentation.TranslationStringDocumentationBuilder;
import com.torneno.translation.guidance.DesignGuidanceTranslationSetPersister;
import com.torneno.translation.object.TranslationStringObjectType;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationString;
import com.torneno.translation.persistence.TranslationStringService;
import com.torneno.type.refs.UserRef;
import com.torneno.type.cdt.ExpressionDocumentation;
import com.torneno.type.cdt.value.DesignGuidanceExpression;
import com.torneno.type.cdt.value.ExpressionSuggestion;
import com.torneno.type.cdt.value.TranslationStringDto;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;

/** Design guidance, auto-suggest and documentation, as the host's expression editor runs them. */
public class ExpressionEditorTest {

  // Each provider's visitor flags its fault and passes a correct expression; guidance is stored for a set.
  @Test
  public void designGuidanceVisitorsFlagFaultsAndPersisterStoresSetGuidance() throws Exception {
    UserRef user = TestContext.actAsNewUser("guide", true);
    // Each string lives in its own set, so the variable of the second string is unknown to a call
    // on the first.
    TranslationString str = saveString(newSet(), "Hi {name}", "Salut {name}", "name");
    TranslationString other = saveString(newSet(), "Bye {who}", "Adieu {who}", "who");
    TranslationStringReferenceResolver resolver = TestContext.bean(TranslationStringReferenceResolver.class);
    // This is the quoted reference to the string's first variable, the form a correct keyword
    // takes in a dynamic call.
    String varRef = variableReference(str);

    // A random uuid matches no stored string, so this reference is expected to draw the
    // high-severity unrecognized-reference result.
    Tree unknownRef = resolver.resolve(UUID.randomUUID().toString());
    Tree knownRef = resolver.resolve(str.getUuid());
    assertEquals(List.of("sysrule.designGuidance.translationString.unrecognizedStringReference (HIGH): " + unknownRef),
        guidance("invalidTranslationStringReferenceTreeVisitor", unknownRef));
    assertEquals(List.of(), guidance("invalidTranslationStringReferenceTreeVisitor", knownRef));

    Tree goodCall = dynamicCall(str, varRef);
    assertEquals(List.of(), guidance("improperlyScopeTranslationVariableTreeVisitor", goodCall));
    // The variable reference is parsed on its own and wrapped in a plain Tree with no dynamic call
    // around it, which is what makes it incorrectly scoped.
    Tree looseVar = ParseFactory.create(varRef).getParseTree();
    assertEquals(List.of("sysrule.designGuidance.expressions.incorrectlyScopedVariable (MEDIUM): " + varRef),
        guidance("improperlyScopeTranslationVariableTreeVisitor", new Tree(List.of(looseVar), false)));

    assertEquals(List.of(), guidance("translationDynamicKeywordsTreeVisitor", goodCall));
    String otherVarRef = variableReference(other);
    // Using another string's variable as the keyword is expected to be flagged as an unrecognized
    // keyword.
    assertEquals(List.of("sysrule.designGuidance.expressions.unrecognizedKeyword (HIGH): " + otherVarRef),
        guidance("translationDynamicKeywordsTreeVisitor", dynamicCall(str, otherVarRef)));
    // A bare name that is not a quoted reference is expected to be flagged as missing its domain.
    assertEquals(List.of("sysrule.designGuidance.expressions.missingDomain (HIGH): name"),
        guidance("translationDynamicKeywordsTreeVisitor", dynamicCall(str, "name")));

    TranslationSet set = str.getTranslationSet();
    DesignGuidanceTranslationSetPersister persister = TestContext.bean(DesignGuidanceTranslationSetPersister.class);
    assertTrue(persister.supports(CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT));
    // After persisting, the guidance is read back by the set uuid and is expected to carry the
    // set's type, id and role map.
    persister.persist(set);
    DesignGuidanceService.ObjectGuidance stored = TestContext.bean(DesignGuidanceService.class).getGuidance(set.getUuid());
    assertEquals(CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT, stored.getTypeId());
    assertEquals(set.getId(), stored.getId());
    // The role map is cast to RoleMap to read its entries; only the creating user is expected
    // among the set's admins.
    assertEquals(List.of(user.getUsername()), ((RoleMap) stored.getRoleMap()).getEntriesByRole().get(Roles.TRANSLATION_SET_ADMIN)
        .getUsers().stream().map(User::getUsername).collect(Collectors.toList()));
  }

  // The auto-suggest provider suggests strings for typed text, and a string's variables as keywords.
  @Test
  public void autoSuggestSuggestsStringsAndVariables() throws Exception {
    String user = TestContext.actAsNewUser("suggest", true).getUsername();
    String text = TestContext.unique("Welcome") + " {guest}";
    TranslationString str = saveString(newSet(), text, "Bienvenue {guest}", "guest");
    TranslationStringAutoSuggestProvider provider = TestContext.bean(TranslationStringAutoSuggestProvider.class);
    ServiceContext sc = new ServiceContext(user, Locale.US);

    // The typed text is the ts! prefix and the first 16 characters lowercased; exactly one
    // suggestion is still expected, so case does not block the match here. The substring needs the
    // text to be at least 16 characters long.
    String typed = "ts!" + text.substring(0, 16).toLowerCase();
    assertTrue(provider.isExclusive(typed, "", AutoSuggestSource.EXPRESSION_EDITOR, ""));
    List<ExpressionSuggestion> strings = provider.getSuggestions(sc, typed, null, "", AutoSuggestSource.EXPRESSION_EDITOR, null, "");
    assertEquals(1, strings.size());
    ExpressionSuggestion found = strings.get(0);
    assertEquals(text, found.getName());
    assertEquals("TranslationString", found.getType());
    // The namespace is the set and string reference without the translation! prefix and the
    // quotes.
    assertEquals(stringNamespace(str, text), found.getNamespace());
    // The one init parameter is the quoted reference to the string's first variable.
    assertEquals(List.of(variableReference(str)), found.getInitParams());

    // With the quoted string reference as parent, the provider suggests that string's variables,
    // filtered by the typed gue.
    String parent = "'translation!" + stringNamespace(str, text) + "'";
    List<ExpressionSuggestion> variables = provider.getSuggestions(sc, "gue", null, parent, AutoSuggestSource.EXPRESSION_EDITOR, null, "");
    assertEquals(List.of("guest"), variables.stream().map(ExpressionSuggestion::getName).collect(Collectors.toList()));
    assertEquals("object_reference:TranslationVariable:Keyword", variables.get(0).getType());
    // Putting the variable suggestion's namespace and name back into quotes must give exactly the
    // reference that variableReference builds.
    assertEquals(variableReference(str), "'translation!" + variables.get(0).getNamespace() + "guest'");
    // A user whose locale has no text in the string is given no variables.
    assertEquals(List.of(), provider.getSuggestions(new ServiceContext(user, Locale.GERMANY), "gue", null, parent,
        AutoSuggestSource.EXPRESSION_EDITOR, null, ""));
  }

  // The documentation of a string reference lists the set, variables and the texts per locale, primary first.
  @Test
  public void documentationBuilderDocumentsStringReference() throws Exception {
    TestContext.actAsNewUser("doc", true);
    TranslationString str = saveString(newSet(), "Total {count}", "Total {count} en tout", "count");
    // Queries the documentation in the French locale, so the name uses the French text and the
    // locale labels are in French.
    String query = "translation!" + stringNamespace(str, "Total {count}");
    ExpressionDocumentation doc = new TranslationStringDocumentationBuilder(TestContext.bean(TypeService.class),
        TestContext.bean(TranslationStringService.class), new DocumentationQuery(query, Locale.FRANCE))
        .buildTranslationStringDocumentation();

    assertEquals("translation!Total {count} en tout", doc.getName());
    List<String> rows = doc.getParameters().stream().map(p -> p.getName() + "=" + p.getDescription()).collect(Collectors.toList());
    // The order is fixed: set, description, notes, uuid and variables, then one row per locale
    // with the primary first. Description and notes come from saveString.
    assertEquals(List.of("Translation Set=" + str.getTranslationSet().getName(), "Description=About Total {count}",
        "Notes for Translator=Keep Total {count} short", "Translation String UUID=" + str.getUuid(), "Variables=count",
        "anglais (États-Unis) [Primary]=Total {count}", "français (France)=Total {count} en tout"), rows);

    // A string bulk-saved without a primary text still lists the primary locale first, with no text.
    String frenchOnly = UUID.randomUUID().toString();
    // No variable names are passed, and the only text is in French, not in the set's primary
    // locale.
    TranslationStringDto dto = TestContext.stringDto(str.getTranslationSet(), List.of(TestContext.text(Locale.FRANCE, "Seulement")));
    dto.setUuid(frenchOnly);
    TestContext.bean(TranslationStringObjectType.class).bulkSave(List.of(TestContext.toCdt(dto)));
    TranslationString stored = TestContext.bean(TranslationStringService.class).getByUuid(frenchOnly);
    doc = new TranslationStringDocumentationBuilder(TestContext.bean(TypeService.class), TestContext.bean(TranslationStringService.class),
        new DocumentationQuery("translation!" + stringNamespace(stored, "Seulement"), Locale.FRANCE)).buildTranslationStringDocumentation();
    // Index 5 is the first locale row after the five fixed rows; its description is null, and
    // string concatenation prints that as null.
    assertEquals("anglais (États-Unis) [Primary]=null", doc.getParameters().get(5).getName() + "=" + doc.getParameters().get(5).getDescription());
  }

  private static List<String> guidance(String providerBean, Tree tree) {
    FeatureToggleClient toggles = TestContext.bean(FeatureToggleClient.class);
    // The context takes the two feature flags from the shared toggle client, so the visitors see
    // the same feature state as the rest of the context.
    GuidanceTreeContext context = new GuidanceTreeContext(toggles.isFeatureEnabled("ae.localization.translation-dynamic-string"),
        toggles.isFeatureEnabled("ae.localization.translation-set-design-object"));
    List<DesignGuidanceExpression> found = TestContext.get().getBean(providerBean, DesignGuidanceTreeVisitorProvider.class)
        .createVisitor(context).visitTree(tree);
    // Each result is turned into text with String.valueOf, and the tests expect the form "key
    // (SEVERITY): expression".
    return found.stream().map(String::valueOf).collect(Collectors.toList());
  }

  /** The call 'translation!{set}Set.{string}Text'(keyword: "x"), as the host parser gives it. */
  private static Tree dynamicCall(TranslationString str, String keyword) throws Exception {
    // A quoted keyword becomes an Id in the TS domain from the text between the first ! and the
    // closing quote: 'translation!{a}S.{b}T' gives {a}S.{b}T. Any other keyword is parsed, and its
    // parse tree must be a TokenText, for example a bare name.
    Object token = keyword.startsWith("'") ? new Id(Domain.TS, keyword.substring(keyword.indexOf('!') + 1, keyword.length() - 1))
        : ((TokenText) ParseFactory.create(keyword).getParseTree()).getToken();
    // The argument tree pairs the keyword token with the string literal "x".
    Tree arg = new Tree(List.of(new TokenText(keyword, token), new TokenText("\"x\"", "x")), false);
    return new TranslationDynamicCall(TestContext.bean(TranslationStringReferenceResolver.class).resolve(str.getUuid()),
        new String[] {keyword}, List.of(arg));
  }

  private static String stringNamespace(TranslationString str, String text) {
    // Gives {setUuid}SetName.{stringUuid}Text, with the set name and the text escaped by
    // LiteralObjectReference.escapeName.
    return "{" + str.getTranslationSetUuid() + "}" + LiteralObjectReference.escapeName(str.getTranslationSet().getName()) + ".{"
        + str.getUuid() + "}" + LiteralObjectReference.escapeName(text);
  }

  /** The quoted reference to the string's first variable, in the form the auto-suggest inserts. */
  private static String variableReference(TranslationString str) {
    // Takes the first variable the collection yields; a string with no variables throws
    // NoSuchElementException here.
    var variable = str.getTranslationStringVariables().iterator().next();
    // The en-US text names the string in the reference; get() throws if the string has no en-US
    // text.
    String primary = str.getTranslatedTexts().stream().filter(t -> t.getTranslationLocale().getJavaLocale().equals(Locale.US))
        .findFirst().get().getTranslatedText();
    // For example {s}Set.{t}Hi {name}.translationvariables.{v}name, wrapped in 'translation! and a
    // closing quote.
    return "'translation!" + stringNamespace(str, primary) + ".translationvariables.{" + variable.getUuid() + "}" + variable.getName() + "'";
  }

  /** A set with primary locale en-US and fr-FR enabled and the current user as its admin, saved as the host does. */
  private static TranslationSet newSet() throws Exception {
    // The current user from the security context becomes the set's only admin, which the persister
    // test checks.
    UserRef admin = TestContext.bean(SecurityContextProvider.class).get().getUserRef();
    return TestContext.newSet(List.of(TestContext.role(Roles.TRANSLATION_SET_ADMIN, admin)), Locale.US, Locale.FRANCE);
  }

  /** Saves a string with an en-US and a fr-FR text, a description and notes through the object type; returns it as stored. */
  private static TranslationString saveString(TranslationSet set, String en, String fr, String... variables) throws Exception {
    TranslationStringDto dto =
        TestContext.stringDto(set, List.of(TestContext.text(Locale.US, en), TestContext.text(Locale.FRANCE, fr)), variables);
    // Description and notes are derived from the en-US text, which is what the documentation test
    // expects to see.
    dto.setDescription("About " + en);
    dto.setTranslatorNotes("Keep " + en + " short");
    return TestContext.saveString(dto);
  }
}
