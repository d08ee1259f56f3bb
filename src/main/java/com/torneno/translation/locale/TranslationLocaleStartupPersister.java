/*
 * Brings the persisted translation locales in line with the platform's supported locales when the
 * bean is built, creating one record for each supported locale that has none. The read and each
 * create run through the security escalator as admin. Any failure is logged and rethrown, so the
 * exception reaches the container and bean creation fails.
 */
package com.torneno.translation.locale;

import com.appian.i18n.SupportedLocales;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationLocaleService;
import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On startup, creates a translation locale entry for every locale in SupportedLocales
 * that is not yet persisted.
 */
public class TranslationLocaleStartupPersister {
  private static final Logger LOG = LoggerFactory.getLogger(TranslationLocaleStartupPersister.class);
  private final TranslationLocaleService translationLocaleService;
  private final SecurityEscalator securityEscalator;

  public TranslationLocaleStartupPersister(final TranslationLocaleService translationLocaleService,
      final SecurityEscalator securityEscalator) {
    this.translationLocaleService = translationLocaleService;
    this.securityEscalator = securityEscalator;
  }

  @PostConstruct
  public void persistNewLocalesIfNecessary() {
    // Persisted locales outside this set are never removed; the code acts only on the
    // supported-minus-persisted difference.
    final Set<Locale> allSupportedLocales = SupportedLocales.getAllLocales();
    final Set<Locale> translationLocales;
    try {
      translationLocales = securityEscalator.runAsAdmin(translationLocaleService::getAll).stream()
          .map(TranslationLocale::getJavaLocale)
          .collect(Collectors.toSet());
    } catch (Exception e) {
      LOG.error("Got an error while trying to fetch persisted translation locales", e);
      throw e;
    }

    // Sets.difference returns a view, not a copy. For example, supported {en, fr, de} and
    // persisted {en} give {fr, de}.
    final Sets.SetView<Locale> localesToCreate = Sets.difference(allSupportedLocales, translationLocales);

    // If there aren't any to create, early exit
    if (localesToCreate.isEmpty()) {
      LOG.info("Locales in the database match. Nothing to do.");
      return;
    }

    LOG.info("The Translation Tables are missing locales. They will be created");
    // Creates run one at a time, and a failure stops the loop. Locales created before the failure
    // stay in place, and the rest are picked up by the difference on the next run.
    for (Locale locale : localesToCreate) {
      try {
        securityEscalator.runAsAdmin(() -> translationLocaleService.create(new TranslationLocale(locale)));
      } catch (Exception e) {
        LOG.error("Got an error while trying to create locale: " + locale, e);
        throw e;
      }
      LOG.info("Created Locale: {}", locale);
    }
  }
}
