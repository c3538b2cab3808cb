package com.fsecure.key.internal.http;

public final class TwitterTweet {
    /** The tweet's entities object (hashtags and the like) as Gson read it. */
    Object entities;

    public Object getEntities() {
        return entities;
    }
}
