// Stand-in for the Facebook SDK (a sign-in and social service whose real SDK calls Facebook's
// servers when it starts): only the members the app calls.
package com.facebook.share.model;

public final class ShareLinkContent {
    private ShareLinkContent() {
    }
}
