/*
 * Two static flags visible across the package; existingUser means nothing until existingUserSet is
 * true.
 */
package com.cyveria.android;

/**
 * Whether the host app has said the user is an existing one; sent as isExistingUser with the user
 * info only once it has been set.
 */
final class UserState {
    static boolean existingUserSet, existingUser;
}
