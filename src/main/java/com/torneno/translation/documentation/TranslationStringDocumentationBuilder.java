/*
 * Builds the expression documentation for a translation string reference. The query is parsed into
 * reference segments, the string is loaded by uuid, and its set name, description, translator
 * notes, uuid, variable names and one entry per enabled locale become system parameters. The
 * documentation name joins the translation domain with the text for the user's locale, falling
 * back to the set's default locale. Any failure is logged at debug level and yields null instead
 * of an exception.
 */
package com.torneno.translation.documentation;

import com.torneno.common.i18n.LocaleDisplayUtils;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.portable.PortableLiteralObjectReferenceFactory;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.exprdesigner.documentation.DocumentationQuery;
import com.torneno.exprdesigner.documentation.segments.LiteralObjectReferenceSegments;
import com.torneno.exprdesigner.documentation.segments.LiteralObjectReferenceSegmentsType;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.translation.persistence.TranslatedText;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationString;
import com.torneno.translation.persistence.TranslationStringService;
import com.torneno.translation.persistence.TranslationStringVariable;
import com.torneno.type.cdt.ExpressionDocumentation;
import com.torneno.type.cdt.ExpressionDocumentationParameter;
import com.torneno.util.BundleUtils;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class TranslationStringDocumentationBuilder {

  private final static Logger LOG = Logger.getLogger(TranslationStringDocumentationBuilder.class);

  private static final String BUNDLE_NAME = "text.java.com.torneno.core.translation.resources";

  private static final String DOC_TYPE_TRANSLATION_STRING = "translationString";

  private final TypeService typeService;
  private final TranslationStringService translationStringService;

  private final DocumentationQuery docQuery;
  /**
   * Loaded once in the constructor for the query's locale, so every label and the primary marker
   * come from the same bundle.
   */
  private final ResourceBundle bundle;

  public TranslationStringDocumentationBuilder(TypeService typeService,
                                               TranslationStringService translationStringService,
                                               DocumentationQuery docQuery) {
    this.translationStringService = translationStringService;

    this.docQuery = docQuery;
    this.typeService = typeService;
    // getBundle falls back to less specific bundles of this base name and throws
    // MissingResourceException from the constructor if none exists.
    this.bundle = ResourceBundle.getBundle(BUNDLE_NAME, docQuery.getLocale());
  }

  public ExpressionDocumentation buildTranslationStringDocumentation() {
    // Parsing and lookup both sit inside this catch, so callers only ever see null on failure and
    // the cause shows up only in the debug log.
    try {
      LiteralObjectReferenceSegments segments = getDocQuerySegments(docQuery.getQueryWithoutDomain());
      if (segments == null) return null;
      return getTranslationStringBaseDocumentation(segments.getTranslationStringUuid(), docQuery.getLocale());
    } catch (Exception e) {
      debugLog(e);
    }
    return null;
  }

  private void debugLog(Exception e) {
    // The guard keeps the message from being formatted when debug logging is off.
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Exception thrown while retrieving translation string documentation for docQuery: %s", docQuery.getQuery()), e);
    }
  }

  /**
   * Parses the query without the domain into translation string reference segments.
   *
   * @param queryWithoutDomain the documentation query without its domain prefix
   */
  public static LiteralObjectReferenceSegments getDocQuerySegments(String queryWithoutDomain) {
    String[] segmentsArray = PortableLiteralObjectReferenceFactory.parseLiteralObjectReferenceIntoSegments(queryWithoutDomain, false);
    List<String> segmentsList = Lists.newArrayList(segmentsArray);
    // The segments are tagged as a TS reference; the builder later reads the translation string
    // uuid from them.
    return new LiteralObjectReferenceSegments(LiteralObjectReferenceSegmentsType.TS, segmentsList);
  }

  /**
   * Given input variables construct a TranslationStringBase Expression Documentation object based on the table of content documentation
   * segments in the DocumentationQuery. During this operation the translation string is retrieved from the service.
   *
   * @param translationStringUuid   {@link TranslationString#getUuid()} the string UUID
   * @param suggestedLocale         {@link DocumentationQuery#getLocale()} the user's Locale
   */
  private ExpressionDocumentation getTranslationStringBaseDocumentation(String translationStringUuid, Locale suggestedLocale) {
    String suggestedString = null;

    // A null or empty uuid, or a string the service does not return, gives null before any
    // parameter is built.
    if (Strings.isNullOrEmpty(translationStringUuid)) return null;

    TranslationString translationString = getTranslationString(translationStringUuid);

    if (translationString == null) return null;

    List<ExpressionDocumentationParameter> parameters = new ArrayList<>();

    TranslationSet ts = translationString.getTranslationSet();

    // These five parameters keep a fixed order ahead of the locale entries, and their labels come
    // from the bundle.
    parameters.add(buildParameter(BundleUtils.getText(bundle, "translation.literalObjectDocumentation.parameters.translationSet"), ts.getName()));
    parameters.add(buildParameter(BundleUtils.getText(bundle, "translation.literalObjectDocumentation.parameters.description"), translationString.getDescription()));
    parameters.add(buildParameter(BundleUtils.getText(bundle, "translation.literalObjectDocumentation.parameters.notesForTranslator"),
            translationString.getTranslatorNotes()));
    parameters.add(buildParameter(BundleUtils.getText(bundle, "translation.literalObjectDocumentation.parameters.translationStringUuid"), translationString.getUuid()));

    // Variable names are joined with a comma and a space, so name and count give "name, count";
    // with no variables the text is empty.
    String variables = translationString.getTranslationStringVariables().stream()
            .map(TranslationStringVariable::getName)
            .collect(Collectors.joining(", "));
    parameters.add(buildParameter(BundleUtils.getText(bundle, "translation.literalObjectDocumentation.parameters.translationStringVariables"), variables));

    List<ExpressionDocumentationParameter> translatedTexts = new LinkedList<>();

    ExpressionDocumentationParameter primaryTranslatedText = null;

    // A locale with no translated text still gets an entry, with a null description, so each
    // enabled locale of the set is listed.
    for (TranslationLocale translationLocale : ts.getEnabledLocales()) {
      // Texts are matched by Java locale equality, taking the first match in the string's text
      // list.
      Optional<TranslatedText> text = translationString.getTranslatedTexts().stream().filter(translatedText -> translatedText.getTranslationLocale().getJavaLocale().equals(translationLocale.getJavaLocale())).findFirst();
      if (text.isPresent()) {
        TranslatedText translatedText = text.get();
        // The text for the user's locale overwrites any earlier choice, so it beats the
        // default-locale fallback whichever of the two the loop reaches first.
        if (translationLocale.getJavaLocale().equals(suggestedLocale)) {
          suggestedString = translatedText.getTranslatedText();
        }
        // The default locale is matched by id rather than Java locale, and its entry is kept apart
        // so it can be placed first.
        if (translatedText.getTranslationLocale().getId().equals(ts.getDefaultLocale().getId())) {
          primaryTranslatedText = buildParameter(getLocaleName(translatedText.getTranslationLocale(), true), translatedText.getTranslatedText());
          // This is set only if the user's locale was not seen earlier. For example, with user
          // fr_FR and default en_US: if fr_FR comes first its text stays, and if en_US comes first
          // its text is replaced once fr_FR is reached with a text.
          if (suggestedString == null) {
            suggestedString = translatedText.getTranslatedText();
          }
        } else {
          translatedTexts.add(buildParameter(getLocaleName(translatedText.getTranslationLocale(), false), translatedText.getTranslatedText()));
        }
      } else if (translationLocale.getId().equals(ts.getDefaultLocale().getId())) {
          primaryTranslatedText = buildParameter(getLocaleName(translationLocale, true), null);
      } else {
          translatedTexts.add(buildParameter(getLocaleName(translationLocale, false), null));
      }
    }

    // Non-primary entries are sorted by their display names, which are rendered in the user's
    // language, using plain String compareTo.
    Collections.sort(translatedTexts, (text1, text2) -> text1.getName().compareTo(text2.getName()));

    // Make sure the primary translated text is always first.
    translatedTexts.add(0, primaryTranslatedText);

    // The final order is the five fixed entries, then the primary locale, then the other locales
    // by name.
    parameters.addAll(translatedTexts);
    // The documentation shell is built from the chosen text, and the parameters are attached
    // afterwards.
    ExpressionDocumentation translationStringConstructorDoc = getTranslationStringBaseDocumentation(suggestedString);
    translationStringConstructorDoc.setParameters(parameters);
    return translationStringConstructorDoc;
  }

  /**
   * Only privilege and not-found errors are handled here; other exceptions reach the catch in
   * buildTranslationStringDocumentation.
   */
  private TranslationString getTranslationString(String translationStringUuid) {
    try {
      return translationStringService.getByUuid(translationStringUuid);
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      debugLog(e);
    }
    return null;
  }

  private ExpressionDocumentation getTranslationStringBaseDocumentation(String suggestedString) {
    // The name is the translation domain name, an exclamation mark, then the chosen text; the
    // description is blank and the type is fixed.
    String nameWithDomain = String.format("%s!%s", Domain.TS.getOriginalDomainName(), suggestedString);
    ExpressionDocumentation translationStringBaseDoc = new ExpressionDocumentation(this.typeService);
    translationStringBaseDoc.setName(nameWithDomain);
    translationStringBaseDoc.setDescription("");
    translationStringBaseDoc.setType(DOC_TYPE_TRANSLATION_STRING);
    return translationStringBaseDoc;
  }

  private ExpressionDocumentationParameter buildParameter(String name, String description) {
    return buildParameter(name, description, "");
  }

  /**
   * Every parameter is marked as system, and the two-argument form gives it an empty type.
   */
  private ExpressionDocumentationParameter buildParameter(String name, String description, String type) {
    ExpressionDocumentationParameter parameter = new ExpressionDocumentationParameter(this.typeService);
    parameter.setName(name);
    parameter.setDescription(description);
    parameter.setType(type);
    parameter.setIsSystem(true);
    return parameter;
  }

  /**
   * The display locale. <strong>ex.</strong> English (United States)
   *
   * @param translationLocale Adds the country to the display if {@link Locale#getCountry} is not empty
   * @param isPrimary         Adds [Primary] decoration.
   * @return the display name of the locale
   */
  public String getLocaleName(TranslationLocale translationLocale, boolean isPrimary) {
    Locale userLocale = docQuery.getLocale();
    Locale locale = translationLocale.getJavaLocale();
    // The language is rendered in the user's locale. For example, en_US gives the language name
    // followed by the country in parentheses, and with isPrimary the bundle's primary label is
    // added in square brackets.
    StringBuilder builder = new StringBuilder(locale.getDisplayLanguage(userLocale));

    // A locale without a country gets no parentheses; the country text comes from
    // LocaleDisplayUtils.standardizeCountry using the user's locale.
    if (!Strings.isNullOrEmpty(locale.getCountry())) {
      builder.append(" (").append(
              LocaleDisplayUtils.standardizeCountry(locale.getCountry(), userLocale)
      ).append(")");
    }

    // Non-primary names get nothing appended.
    builder.append(isPrimary ? " [" + BundleUtils.getText(bundle, "translation.literalObjectDocumentation.parameters.primary") + "]" : "");

    return builder.toString();
  }
}
