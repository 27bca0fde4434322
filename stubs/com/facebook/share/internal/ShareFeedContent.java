/* Stand-in for the Facebook SDK's ShareFeedContent, a link post (see com.facebook.FacebookSdk). */
package com.facebook.share.internal;

public final class ShareFeedContent {

    private final String link, linkName, linkCaption, linkDescription;

    private ShareFeedContent(Builder builder) {
        link = builder.link;
        linkName = builder.linkName;
        linkCaption = builder.linkCaption;
        linkDescription = builder.linkDescription;
    }

    public String getLink() {
        return link;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getLinkCaption() {
        return linkCaption;
    }

    public String getLinkDescription() {
        return linkDescription;
    }

    public static final class Builder {
        private String link, linkName, linkCaption, linkDescription;

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Builder setLinkName(String linkName) {
            this.linkName = linkName;
            return this;
        }

        public Builder setLinkCaption(String linkCaption) {
            this.linkCaption = linkCaption;
            return this;
        }

        public Builder setLinkDescription(String linkDescription) {
            this.linkDescription = linkDescription;
            return this;
        }

        public ShareFeedContent build() {
            return new ShareFeedContent(this);
        }
    }
}
