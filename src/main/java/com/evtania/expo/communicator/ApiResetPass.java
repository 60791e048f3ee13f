package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiResetPass {

    @GET("/index.php?method=reset_pass&lgn=mobile_app&pswd=YOUR_API_PASSWORD")
    Call<RawApiAnswer> resetPass(@Query("email")String email);

}
