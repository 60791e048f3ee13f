package com.evtania.expo.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExpoProgram {
	@GET("/index.php?method=get_expo_program&expo_id=1082")
	Call<RawGetExpoProgram> getExpoProgram(@Query("expo_id_")long exposition_id);
}
