/*
 * Four int layout identifiers; as static final constants, their values are compiled inline into
 * callers.
 */
package com.pelnenex.res;

public final class LayoutIds {
  public static final int in_app_template = 2130903121;
  public static final int moe_header_message_button = 2130903133;
  public static final int moe_image_message_button = 2130903134;
  public static final int moe_message_button = 2130903135;
}
