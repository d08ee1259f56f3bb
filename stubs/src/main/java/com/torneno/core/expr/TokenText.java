// Stand-in for the host platform: a token leaf of a parsed expression, with its source text.
package com.torneno.core.expr;

public class TokenText extends Tree {
  private static final long serialVersionUID = 1L;

  private final String text;
  private final Object token;

  /** token: an Id for an identifier, else the literal's Java value. */
  public TokenText(String text, Object token) {
    this.text = text;
    this.token = token;
  }

  public Object getToken() {
    return token;
  }

  /** The token exactly as written. */
  @Override
  public String toString() {
    return text;
  }
}
