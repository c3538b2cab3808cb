/*
 * Retrofit interface for the Twitter endpoints, which HttpClient builds against its fixed host: an
 * app token, a guest token, then a user's timeline. Every call takes the Authorization header as a
 * ready-made string, and the timeline calls also send the guest token in the x-guest-token header.
 */
package com.fsecure.key.internal.http;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TwitterService {

    /**
     * grant_type goes in the query string, and the reply's access_token fills TwitterTokenType.
     */
    @POST("oauth2/token")
    Call<TwitterTokenType> getToken(@Header("Authorization") String authorization, @Query("grant_type") String grantType);

    @POST("1.1/guest/activate.json")
    Call<TwitterTokenType> getGuestToken(@Header("Authorization") String authorization);

    @GET("1.1/statuses/user_timeline.json")
    Call<ArrayList<TwitterTweet>> getUserTimeline(@Header("Authorization") String authorization, @Query("count") int count,
            @Query("exclude_replies") boolean excludeReplies, @Query("screen_name") String screenName,
            @Query("tweet_mode") String tweetMode, @Header("x-guest-token") String guestToken);

    /**
     * Same path and parameters as getUserTimeline plus since_id, which limits the reply to tweets
     * newer than that id.
     */
    @GET("1.1/statuses/user_timeline.json")
    Call<ArrayList<TwitterTweet>> getUserTimelineSince(@Header("Authorization") String authorization, @Query("count") int count,
            @Query("exclude_replies") boolean excludeReplies, @Query("screen_name") String screenName,
            @Query("since_id") String sinceId, @Query("tweet_mode") String tweetMode, @Header("x-guest-token") String guestToken);
}
