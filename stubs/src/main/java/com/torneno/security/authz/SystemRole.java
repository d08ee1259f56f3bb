// Stand-in for the host platform: the system-wide roles a user can hold.
package com.torneno.security.authz;

public enum SystemRole {
  DESIGNER,
  STUDIO_EDITORS,
  QUICK_APP_CREATOR,
  CONTROL_PANEL_USERS,
  APP_USER
}
