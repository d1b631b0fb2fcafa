/*
 * Eight int view identifiers held as compile-time constants with no logic; their values are
 * inlined into the code that references them.
 */
package com.pelnenex.res;

public final class ViewIds {
  public static final int MOEactionButton = 2131624370;
  public static final int MOEheaderText = 2131624368;
  public static final int MOEimage = 2131624372;
  public static final int MOEmessageText = 2131624369;
  public static final int MOEviewHolder = 2131624367;
  public static final int moeCloseButton = 2131624371;
  public static final int moeDialogParent = 2131624357;
  public static final int webViewInAppMessaging = 2131624358;
}
