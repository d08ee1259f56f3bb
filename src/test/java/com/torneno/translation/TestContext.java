package com.torneno.translation;

import com.torneno.core.API;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.example.ExampleStart;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.User;
import com.torneno.security.user.service.UserService;
import com.torneno.services.ServiceContext;
import com.torneno.translation.object.TranslationStringObjectType;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationLocaleService;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationSetService;
import com.torneno.translation.persistence.TranslationString;
import com.torneno.translation.persistence.TranslationStringService;
import com.torneno.type.cdt.value.TranslatedTextDto;
import com.torneno.type.cdt.value.TranslationStringDto;
import com.torneno.type.cdt.value.TranslationStringVariableDto;
import com.torneno.type.refs.UserRef;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the host's root context once for all tests, against the database of the torneno.db.*
 * settings, and acts as the host: it sets the current user and calls expression functions.
 */
public final class TestContext {
  /**
   * The one root context shared by every test in the JVM; it stays null until the first get().
   */
  private static AnnotationConfigApplicationContext context;

  /**
   * Static helpers only.
   */
  private TestContext() {}

  /**
   * Synchronized so that tests racing on the first call start only one context. No test closes the
   * context, so the shutdown hook closes it when the JVM exits.
   */
  public static synchronized AnnotationConfigApplicationContext get() {
    if (context == null) {
      context = new AnnotationConfigApplicationContext(ExampleStart.ROOT_CONFIGURATIONS);
      Runtime.getRuntime().addShutdownHook(new Thread(context::close));
    }
    return context;
  }

  /**
   * Spring's getBean throws when the context has no bean of the type, or more than one.
   */
  public static <T> T bean(Class<T> type) {
    return get().getBean(type);
  }

  /** A unique name, so that runs against the same database do not meet each other's data. */
  public static String unique(String prefix) {
    // The first 8 characters of a random UUID are hex digits, so unique("set") gives a name like
    // "set-3f2a9c1b".
    return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
  }

  /** Creates a new user and makes it the current user. */
  public static UserRef actAsNewUser(String prefix, boolean sysAdmin) {
    // The user gets a fresh name on every call, so repeated runs against one database do not
    // collide.
    UserRef user = bean(UserService.class).createUser(unique(prefix));
    actAs(user, sysAdmin);
    return user;
  }

  public static void actAs(UserRef user, boolean sysAdmin) {
    // Replaces the current security context, with no groups and always the US locale. The locale
    // given to callIn does not change this.
    bean(SecurityContextProvider.class).set(new SecurityContext(user, sysAdmin, Collections.emptySet(), Locale.US));
  }

  /** Evaluates a registered function the way the expression engine does, as the current user. */
  public static Value call(Id fnId, Value... args) throws Exception {
    return callIn(Locale.US, fnId, args);
  }

  /** As {@link #call}, for a user whose locale is the given one. */
  public static Value callIn(Locale locale, Id fnId, Value... args) throws Exception {
    // Map.get gives null for an id that is not registered, so eval then fails with a
    // NullPointerException.
    Map<Id, Function> functions = ExampleStart.registeredFunctions(get());
    // Needs a current user, set earlier by actAs or actAsNewUser.
    String username = bean(SecurityContextProvider.class).get().getName();
    // The locale reaches only the evaluation and service contexts; the security context keeps the
    // locale set by actAs.
    return functions.get(fnId).eval(new EvalPath(), args, new AppianScriptContext(locale, new ServiceContext(username, locale)));
  }

  /** The stored TranslationLocale of a Java locale. */
  public static TranslationLocale locale(Locale locale) {
    return bean(TranslationLocaleService.class).getTranslationLocaleByJavaLocale(locale);
  }

  /** Creates a set through createOrUpdate as the current user, primary and others enabled; returns it as stored. */
  public static TranslationSet newSet(Locale primary, Locale... others) throws Exception {
    return newSet(List.of(), primary, others);
  }

  /** As {@link #newSet(Locale, Locale...)}, with role-map entries given on create. */
  public static TranslationSet newSet(List<RoleMapEntry> roles, Locale primary, Locale... others) throws Exception {
    TranslationSet set = new TranslationSet();
    set.setName(unique("set"));
    set.setDefaultLocale(locale(primary));
    // Set.of is immutable, so it is copied before the other locales are added. The primary locale
    // is always enabled, and a locale given twice collapses into one.
    Set<TranslationLocale> enabled = new HashSet<>(Set.of(set.getDefaultLocale()));
    Arrays.stream(others).map(TestContext::locale).forEach(enabled::add);
    set.setEnabledLocales(enabled);
    // Copied into a mutable set; List.of() gives no entries.
    set.setRoleMapEntries(new HashSet<>(roles));
    TranslationSetService sets = bean(TranslationSetService.class);
    // Reads the set back by what createOrUpdate returns, so the caller sees the stored state.
    return sets.get(sets.createOrUpdate(set));
  }

  /** A role-map entry naming one user. */
  public static RoleMapEntry role(Role role, UserRef user) {
    // One user and no groups.
    return new RoleMapEntry(role, Set.of(new User(user)), Set.of());
  }

  /** A translated text in the locale, as the designer sends it. */
  public static TranslatedTextDto text(Locale locale, String text) {
    TranslatedTextDto dto = new TranslatedTextDto();
    dto.setTranslatedText(text);
    // The Java locale must have a stored TranslationLocale.
    dto.setLocale(locale(locale).toCdt());
    return dto;
  }

  /** A string DTO of the set with the texts (those with a null text left out) and the named variables. */
  public static TranslationStringDto stringDto(TranslationSet set, List<TranslatedTextDto> texts, String... variables) {
    TranslationStringDto dto = new TranslationStringDto();
    dto.setTranslationSetId(set.getId());
    // A null text is dropped here, so saveString(set, "Bye", null) stores only the en-US text.
    dto.setTranslatedText(texts.stream().filter(t -> t.getTranslatedText() != null).collect(Collectors.toList()));
    // Each variable carries only a name.
    dto.setTranslationStringVariables(Arrays.stream(variables).map(name -> {
      TranslationStringVariableDto variable = new TranslationStringVariableDto();
      variable.setName(name);
      return variable;
    }).collect(Collectors.toList()));
    return dto;
  }

  /** The DTO as the host hands it to the object type: its typed value through objectFromTv. */
  public static com.torneno.type.cdt.TranslationStringDto toCdt(TranslationStringDto dto) {
    // Goes through a typed value, as the host does, rather than passing the DTO directly.
    return bean(TranslationStringObjectType.class).objectFromTv(API.valueToTypedValue(dto.toValue()));
  }

  /** Saves the DTO through TranslationStringObjectType.save, as the designer does; returns the string as stored. */
  public static TranslationString saveString(TranslationStringDto dto) throws Exception {
    Value saved = bean(TranslationStringObjectType.class).save(toCdt(dto)).getValue();
    // save returns the new id as a Number; the string is read back by that id.
    return bean(TranslationStringService.class).get(((Number) saved.getValue()).longValue());
  }
}
