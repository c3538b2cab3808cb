/*
 * Retrofit declarations of the backend's endpoints: six POST calls that each send a JSON request
 * body and parse a typed response, plus one GET for the terms version.
 */
package com.fsecure.key.internal.http;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface BackendApi {

    @POST("get")
    Call<GetResponse> get(@Body GetRequest request);

    @POST("put")
    Call<PutResponse> put(@Body PutRequest request);

    @POST("update")
    Call<UpdateResponse> update(@Body UpdateRequest request);

    @POST("join/get")
    Call<JoinGetResponse> joinGet(@Body JoinGetRequest request);

    /**
     * Its answer goes to TokenAdoptionResponseHandler, which then calls operator/token/verify.
     */
    @POST("operator/token/adopt")
    Call<TokenAdoptionResponse> operatorTokenAdopt(@Body TokenAdoptionRequest request);

    @POST("operator/token/verify")
    Call<VerifyLicenseResponse> operatorTokenVerify(@Body VerifyLicenseRequest request);

    /** Answers {"version": "..."}; read as a plain JSON object (TermsVersionCallback). */
    @GET("terms/version")
    Call<Object> getTermsVersion();
}
