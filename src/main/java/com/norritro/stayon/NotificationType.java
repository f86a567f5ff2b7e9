/*
 * Kinds of notification a helper can record as currently posted.
 */
package com.norritro.stayon;

enum NotificationType {
    TYPE_NONE, TYPE_SCREEN_ON, TYPE_SCREEN_ON_ALWAYS, TYPE_AD,

}
