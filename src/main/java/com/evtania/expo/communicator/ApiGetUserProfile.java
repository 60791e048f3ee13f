/*
 * Read and write pair for a user profile. get_user_profile looks the profile up by email, and
 * set_user_profile sends the edited fields back, each as its own query parameter, answered with
 * RawApiAnswer.
 */
package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetUserProfile {
    @GET("/index.php?method=get_user_profile")
    Call<RawGetUserProfile> getUserProfile(@Query("email") String email);

    /**
     * Retrofit leaves any null String field out of the URL, so one call can send only some of the
     * text fields. The five long ids cannot be null and are always sent, zero included.
     * view_contacts is a String rather than a boolean, so the caller chooses its text form.
     */
    @GET("/index.php?method=set_user_profile")
    Call<RawApiAnswer> setUserProfile(@Query("lastname") String lastname,
                                      @Query("firstname") String firstname,
                                      @Query("secondname") String secondname,
                                      @Query("mobilephone") String mobilephone,
                                      @Query("city") String city,
                                      @Query("company") String company,
                                      @Query("post") String post,
                                      @Query("phone") String phone,
                                      @Query("whatsapp") String whatsapp,
                                      @Query("telegram") String telegram,
                                      @Query("view_contacts") String view_contacts,
                                      @Query("website") String website,
                                      @Query("company_info") String company_info,
                                      @Query("user_info") String user_info,
                                      @Query("gender_id") long gender_id,
                                      @Query("country_id") long country_id,
                                      @Query("region_id") long region_id,
                                      @Query("staffcount_id") long staffcount_id,
                                      @Query("influence_id") long influence_id);
}
