// Stand-in for the host platform: the roles a translation set's role map grants.
package com.torneno.security.acl;

public final class Roles {
  public static final Role TRANSLATION_SET_ADMIN = new Role("translation_set_admin");
  public static final Role TRANSLATION_SET_EDITOR = new Role("translation_set_editor");
  public static final Role TRANSLATION_SET_VIEWER = new Role("translation_set_viewer");

  private Roles() {}
}
