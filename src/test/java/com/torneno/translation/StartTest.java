/*
 * Starts the shared root context, then checks that every supported locale is stored and that the
 * expected number of expression functions is registered. A second context is then started against
 * the same database to show that start-up adds no locales twice.
 */
package com.torneno.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appian.i18n.SupportedLocales;
import com.torneno.example.ExampleStart;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationLocaleService;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class StartTest {

  // The context starts, registers all 22 functions, and the supported locales are stored once.
  @Test
  public void startStoresSupportedLocalesOnce() {
    TestContext.get();
    TestContext.actAsNewUser("start", true);
    TranslationLocaleService localeService = TestContext.bean(TranslationLocaleService.class);
    List<TranslationLocale> stored = localeService.getAll();
    Set<String> tags = stored.stream().map(TranslationLocale::getLocaleLanguageTag).collect(Collectors.toSet());
    // containsAll lets locales already stored by earlier runs pass; the check fails only if a
    // supported locale is missing.
    assertTrue(tags.containsAll(SupportedLocales.getAllLocales().stream().map(l -> l.toLanguageTag()).collect(Collectors.toSet())));
    assertEquals(22, ExampleStart.registeredFunctions(TestContext.get()).size());

    // A second context built from the same configurations repeats start-up against the same
    // database, so an equal count means no locale rows were added again; try-with-resources closes
    // it at the end of the test.
    try (AnnotationConfigApplicationContext second = new AnnotationConfigApplicationContext(ExampleStart.ROOT_CONFIGURATIONS)) {
      assertEquals(stored.size(), second.getBean(TranslationLocaleService.class).getAll().size());
    }
  }
}
