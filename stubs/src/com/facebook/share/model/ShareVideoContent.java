// Stand-in for the Facebook SDK (a sign-in and social service whose real SDK calls Facebook's
// servers when it starts): only the members the app calls.
package com.facebook.share.model;

public final class ShareVideoContent {
    private final ShareVideo video;

    private ShareVideoContent(ShareVideo video) {
        this.video = video;
    }

    public ShareVideo getVideo() {
        return video;
    }

    public static final class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video);
        }
    }
}
