/*
 * Holds sixteen values from a list-rendering call so they can be passed on later as a two-argument
 * function. When invoked with a Composer and an Integer, it hands all sixteen plus those two to
 * the static List.listContentLambda4 and returns that result.
 */
package skip.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;


public final class ListContentLambda4 implements Function2 {
  public final List items;
  public final View view;
  public final Modifier modifier;
  public final int position;
  public final ComposeContext composeContext;
  public final ListStyling styling;
  public final Binding binding;
  public final String label;
  public final int maxItems;
  public final EditActions editActions;
  public final Function2 content;
  public final ListReorderState reorderState;
  public final Function1 onChange;
  public final int startIndex;
  public final int endIndex;
  public final int flags;

  /**
   * Assigns each argument to its matching final field without any checks, so null arguments are
   * kept as given.
   */
  public ListContentLambda4(List items, View view, int position, ComposeContext composeContext, Modifier modifier, ListStyling styling, Binding binding, String label, int maxItems, EditActions editActions, Function1 onChange, Function2 content, ListReorderState reorderState, int startIndex, int endIndex, int flags) {
    this.items = items;
    this.view = view;
    this.modifier = modifier;
    this.position = position;
    this.composeContext = composeContext;
    this.styling = styling;
    this.binding = binding;
    this.label = label;
    this.maxItems = maxItems;
    this.editActions = editActions;
    this.content = content;
    this.reorderState = reorderState;
    this.onChange = onChange;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
    this.flags = flags;
  }

  @Override
  public final Object invoke(Object p0, Object p1) {
    // Values go out in the constructor's parameter order, with composeContext before modifier and
    // onChange before content, not in field order, so a signature change must update both. A
    // non-null argument of any other type makes a cast throw ClassCastException.
    return List.listContentLambda4(items, view, position, composeContext, modifier, styling, binding, label, maxItems, editActions, onChange, content, reorderState, startIndex, endIndex, flags, (Composer) p0, (Integer) p1);
  }
}
