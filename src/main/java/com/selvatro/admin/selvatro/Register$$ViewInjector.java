/*
 * Binds the seven widget fields of a Register screen to views found by id in the given source, and
 * clears them again. inject looks up each view and then casts it into the matching field, one pair
 * of calls per field. reset sets the same seven fields back to null.
 */
package com.selvatro.admin.selvatro;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

public class Register$$ViewInjector<T extends Register> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field in the description string if the
    // layout has no view with this id, so a missing id stops the injection at that field.
    view = finder.findRequiredView(source, R.id.input_name, "field '_nameText'");
    target._nameText = finder.castView(view, R.id.input_name, "field '_nameText'");
    view = finder.findRequiredView(source, R.id.input_email, "field '_emailText'");
    target._emailText = finder.castView(view, R.id.input_email, "field '_emailText'");
    view = finder.findRequiredView(source, R.id.input_mobile, "field '_mobile'");
    target._mobile = finder.castView(view, R.id.input_mobile, "field '_mobile'");
    view = finder.findRequiredView(source, R.id.input_password, "field '_passwordText'");
    target._passwordText = finder.castView(view, R.id.input_password, "field '_passwordText'");
    view = finder.findRequiredView(source, R.id.re_input_password, "field '_repasswordText'");
    target._repasswordText = finder.castView(view, R.id.re_input_password, "field '_repasswordText'");
    view = finder.findRequiredView(source, R.id.btn_signup, "field '_signupButton'");
    target._signupButton = finder.castView(view, R.id.btn_signup, "field '_signupButton'");
    view = finder.findRequiredView(source, R.id.link_login, "field '_loginLink'");
    target._loginLink = finder.castView(view, R.id.link_login, "field '_loginLink'");
  }

  /**
   * Nulls every injected field so the target no longer holds references to views from the inflated
   * layout.
   */
  @Override public void reset(T target) {
    target._nameText = null;
    target._emailText = null;
    target._mobile = null;
    target._passwordText = null;
    target._repasswordText = null;
    target._signupButton = null;
    target._loginLink = null;
  }
}
