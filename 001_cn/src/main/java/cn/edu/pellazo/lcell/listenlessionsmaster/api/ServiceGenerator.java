package cn.edu.pellazo.lcell.listenlessionsmaster.api;

import cn.edu.pellazo.lcell.listenlessionsmaster.network.RetrofitClient;

/**
 * The Retrofit services of the app: the factories of {@link RetrofitClient}, under the name the
 * screens use.
 */
public class ServiceGenerator extends RetrofitClient {
}
