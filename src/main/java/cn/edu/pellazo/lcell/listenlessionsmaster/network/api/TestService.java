/*
 * Declares one paged request whose leading slash makes Retrofit resolve it from the host root.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.network.api;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TestService {
    @GET("/tingke/my/scales")
    Call<List<Scale>> getFamousInfo(@Query("page") int page, @Query("size") int size);
}
