/*
 * Script function that takes a string and a start position and returns the index of the ')' that
 * closes the first '(' found at or after that position, counting nested pairs. If no balanced
 * closing parenthesis exists, or the position is out of range, the start position is returned.
 */
package com.torneno.translation.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class GetCloseParenthesesOfExpression extends Function {

  public static final String FN_NAME = "getCloseParenthesesOfExpression";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  private static final long serialVersionUID = 1L;

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext session) throws ScriptException {
    check(value, 2, 2);
    String translationString = value[0].toString();
    // The parse runs outside findClosingParen's try block, so a non-numeric second argument throws
    // NumberFormatException to the caller.
    int openPosition = Integer.parseInt(value[1].toString());

    return Type.INTEGER.valueOf(findClosingParen(translationString, openPosition));
  }

  public int findClosingParen(String text, int openPos) {
    int preOpen = text.length();
    int counter = 1;

    try {
      // When no '(' appears from openPos onward, preOpen stays past the end, the scan fails and
      // openPos is returned.
      for (int textIndex = openPos; textIndex < text.length(); textIndex++) {
        if (text.charAt(textIndex) == '(') {
          preOpen = textIndex;
          break;
        }
      }

      int closePos = preOpen;
      // The counter starts at 1 for the '(' already found. For f(a(b)) starting at 0, preOpen is
      // 1, the inner '(' raises the counter to 2, and the two ')' bring it to 0 at index 6, which
      // is returned.
      while (counter > 0) {
        closePos++;
        char c = text.charAt(closePos);
        if (c == '(') {
          counter++;
        } else if (c == ')') {
          counter--;
        }
      }
      return closePos;
    } catch (Exception e) {
      return openPos;
    }
  }
}
