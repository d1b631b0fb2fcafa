/*
 * Pairs each share destination with a package name; CustomLink uses its own name as that string.
 * Callers can look a constant up by either its name or its package.
 */
package com.cyveria.android;

public enum ShareTarget {
	CustomLink("CustomLink"),
	Facebook("com.facebook.katana"),
	Twitter("com.twitter.android"),
	WhatsApp("com.whatsapp"),
	Messaging("com.android.mms"),
	Mail("com.android.email"),
	Instagram("com.instagram.android"),
	WeChat("com.tencent.mm"),
	GooglePlus("com.google.android.apps.plus"),
	GMail("com.google.android.gm"),
	Pinterest("com.pinterest"),
	HangOuts("com.google.android.talk"),
	Messenger("com.facebook.orca"),
	Line("jp.naver.line.android"),
	AppInvite("com.facebook.invite"),
	InviteContacts("com.android.contacts");

	private String packageName;

	ShareTarget(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * Compares names case-insensitively and returns null when nothing matches; a null argument
	 * throws.
	 */
	public static ShareTarget fromName(String text) {
		ShareTarget[] values = ShareTarget.values();
		for (ShareTarget target : values) {
			if (text.equalsIgnoreCase(target.name())) {
				return target;
			}
		}
		return null;
	}

	/**
	 * Compares package names case-insensitively in declaration order and returns null when nothing
	 * matches; a null argument throws.
	 */
	public static ShareTarget fromPackageName(String name) {
		ShareTarget[] targets = ShareTarget.values();
		for (ShareTarget value : targets) {
			if (name.equalsIgnoreCase(value.packageName)) {
				return value;
			}
		}
		return null;
	}

}
