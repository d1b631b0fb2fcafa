/*
 * Two int identifiers, compile-time constants inlined wherever code references them.
 */
package com.pelnenex.res;

public final class NotificationTypeIds {
  public static final int notification_type_multiple = 2131427334;
  public static final int notification_type_single = 2131427335;
}
