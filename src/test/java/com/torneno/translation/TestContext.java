package com.torneno.translation;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.example.ExampleStart;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.service.UserService;
import com.torneno.services.ServiceContext;
import com.torneno.type.refs.UserRef;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the host's root context once for all tests, against the database of the torneno.db.*
 * settings, and acts as the host: it sets the current user and calls expression functions.
 */
public final class TestContext {
  private static AnnotationConfigApplicationContext context;

  private TestContext() {}

  public static synchronized AnnotationConfigApplicationContext get() {
    if (context == null) {
      context = new AnnotationConfigApplicationContext(ExampleStart.ROOT_CONFIGURATIONS);
      Runtime.getRuntime().addShutdownHook(new Thread(context::close));
    }
    return context;
  }

  public static <T> T bean(Class<T> type) {
    return get().getBean(type);
  }

  /** A unique name, so that runs against the same database do not meet each other's data. */
  public static String unique(String prefix) {
    return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
  }

  /** Creates a new user and makes it the current user. */
  public static UserRef actAsNewUser(String prefix, boolean sysAdmin) {
    UserRef user = bean(UserService.class).createUser(unique(prefix));
    actAs(user, sysAdmin);
    return user;
  }

  public static void actAs(UserRef user, boolean sysAdmin) {
    bean(SecurityContextProvider.class).set(new SecurityContext(user, sysAdmin, Collections.emptySet(), Locale.US));
  }

  /** Evaluates a registered function the way the expression engine does, as the current user. */
  public static Value call(Id fnId, Value... args) throws Exception {
    Map<Id, Function> functions = ExampleStart.registeredFunctions(get());
    String username = bean(SecurityContextProvider.class).get().getName();
    return functions.get(fnId).eval(new EvalPath(), args, new AppianScriptContext(Locale.US, new ServiceContext(username, Locale.US)));
  }
}
