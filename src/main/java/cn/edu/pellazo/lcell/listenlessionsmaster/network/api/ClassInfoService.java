/*
 * Declares a school lookup and a feedback post. Retrofit resolves the leading-slash "/byname" from
 * the host root, and the feedback text goes as query parameters while the file list goes as the
 * body.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.network.api;

import java.io.File;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ClassInfoService {
    //按照学校名字查询
    @GET("/byname")
    Call<ResponseBody> getUnitList(@Query("name") String unitname);

    // 意见反馈
    @POST("feedback/tingke/create")
    Call<Boolean> postFeed(@Body List<File> file, @Query("content") String content, @Query("phone") String phone, @Query("extras") String extras, @Query("internet") int isInternet);
}
