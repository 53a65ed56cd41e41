/*
 * Supplies the option lists shown in the popup pickers. The province list is fetched from the
 * server through TemplateManager and filled in later by a callback. The city, teacher, period,
 * subject, press, grade and unit lists are fixed in code, and every entry in them is built with
 * the same second argument, 8. The note list pairs a drawable resource with a label.
 * getSchoolListEntities returns null.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.BiJiPopuListEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.PopuListEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.School;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.core.ParameterizedTypeReference;

public class PopuWindowEntityUtil {

    /**
     * The anonymous subclass captures the full generic type HashMap<String,String>, so the
     * response body can be read into that map type despite erasure.
     */
    static ParameterizedTypeReference<HashMap<String,String>> provinceMapType = new ParameterizedTypeReference<HashMap<String, String>>() {
    };

    /**
     * Returns the list before the request finishes, so it starts empty and only gains entries when
     * onResponse runs. Callers that read it at once see no provinces.
     */
    public static List<PopuListEntity> getPressListEntities(final Context context){
        final List<PopuListEntity> listEntities = new ArrayList<>();

        //获取省份
        TemplateManager.<HashMap<String,String>>getAsync("/area/provinces", provinceMapType, new CallbackAdapter<HashMap<String, String>>() {
            @Override
            public void onResponse(HashMap<String, String> content) {
                // There is one entry per map key, with the key as the first argument and its
                // mapped value as the second. The order follows HashMap iteration, so it is not
                // fixed.
                for(String key : content.keySet()){
                    Log.e("TAG", "caocaocaoaocaocococao"+ key);
                    PopuListEntity entity = new PopuListEntity(key,content.get(key));
                    listEntities.add(entity);
                }
            }

            @Override
            public void onFailure(ServiceException e) {
                // On failure only a short toast is shown, and the returned list stays empty.
                Toast.makeText(context, "获取省份失败", Toast.LENGTH_SHORT).show();
            }
        });


        return listEntities;
    }
    /**
     * The context is not used. The fifteen entries are fixed and always come back in this order.
     */
    public static List<PopuListEntity> getCityListEntities(Context context){
        List<PopuListEntity> listEntities = new ArrayList<>();
        PopuListEntity entity1 = new PopuListEntity("海淀区",8);
        PopuListEntity entity2 = new PopuListEntity("东城区",8);
        PopuListEntity entity3 = new PopuListEntity("朝阳区",8);
        PopuListEntity entity4 = new PopuListEntity("丰台区",8);
        PopuListEntity entity5 = new PopuListEntity("石景山区 ",8);
        PopuListEntity entity6 = new PopuListEntity("通州区",8);
        PopuListEntity entity7 = new PopuListEntity("顺义区",8);
        PopuListEntity entity8 = new PopuListEntity("房山区",8);
        PopuListEntity entity9 = new PopuListEntity("大兴区",8);
        PopuListEntity entity10 = new PopuListEntity("昌平区",8);
        PopuListEntity entity11 = new PopuListEntity("怀柔区 ",8);
        PopuListEntity entity12 = new PopuListEntity("平谷区",8);
        PopuListEntity entity13 = new PopuListEntity("门头沟区",8);
        PopuListEntity entity14 = new PopuListEntity("密云县",8);
        PopuListEntity entity15 = new PopuListEntity("延庆县",8);
        listEntities.add(entity1);
        listEntities.add(entity2);
        listEntities.add(entity3);
        listEntities.add(entity4);
        listEntities.add(entity5);
        listEntities.add(entity6);
        listEntities.add(entity7);
        listEntities.add(entity8);
        listEntities.add(entity9);
        listEntities.add(entity10);
        listEntities.add(entity11);
        listEntities.add(entity12);
        listEntities.add(entity13);
        listEntities.add(entity14);
        listEntities.add(entity15);

        return listEntities;
    }

    /**
     *  获取学校列表
     * @param context
     * @return
     */
    public static List<School> getSchoolListEntities(Context context,int shengfen,int chengshi,int quxian){
        // Returns null for every input, so callers must check for null before using the result.
        return null;
    }

    /**
     * Two of the three entries have the same label, so picking by label cannot tell them apart.
     */
    public static List<PopuListEntity> getTeacherListEntities(Context context){
        List<PopuListEntity> listEntities = new ArrayList<>();
        PopuListEntity entity1 = new PopuListEntity("张三",8);
        PopuListEntity entity2 = new PopuListEntity("张三",8);
        PopuListEntity entity3 = new PopuListEntity("李四",8);
        listEntities.add(entity1);
        listEntities.add(entity2);
        listEntities.add(entity3);
        return listEntities;
    }

    /**
     * Three fixed entries in this order; the context is not read.
     */
    public static List<PopuListEntity> getPeriodListEntities(Context context){
        List<PopuListEntity> listEntities = new ArrayList<>();
        PopuListEntity entity1 = new PopuListEntity("小学",8);
        PopuListEntity entity2 = new PopuListEntity("初中",8);
        PopuListEntity entity3 = new PopuListEntity("高中",8);
        listEntities.add(entity1);
        listEntities.add(entity2);
        listEntities.add(entity3);
        return listEntities;
    }
    /**
     * Three fixed entries in this order; the context is not read.
     */
    public static List<PopuListEntity> getSubjectListEntities(Context context){
        List<PopuListEntity> listEntities = new ArrayList<>();
        PopuListEntity entity1 = new PopuListEntity("地理",8);
        PopuListEntity entity2 = new PopuListEntity("历史",8);
        PopuListEntity entity3 = new PopuListEntity("政治",8);
        listEntities.add(entity1);
        listEntities.add(entity2);
        listEntities.add(entity3);
        return listEntities;
    }
    /**
     * Four fixed entries in this order; the context is not read.
     */
    public static List<PopuListEntity> getPressEntities(Context context){
        List<PopuListEntity> listEntities = new ArrayList<>();
        PopuListEntity entity1 = new PopuListEntity("人民教育出版社",8);
        PopuListEntity entity2 = new PopuListEntity("人教版新课标",8);
        PopuListEntity entity3 = new PopuListEntity("清华大学出版社",8);
        PopuListEntity entity4 = new PopuListEntity("北京大学出版社",8);
        listEntities.add(entity1);
        listEntities.add(entity2);
        listEntities.add(entity3);
        listEntities.add(entity4);
        return listEntities;
    }
    /**
     * Three fixed entries in this order; the context is not read.
     */
    public static List<PopuListEntity> getGradeListEntities(Context context){
        List<PopuListEntity> listEntities = new ArrayList<>();
        PopuListEntity entity1 = new PopuListEntity("一年级上册",8);
        PopuListEntity entity2 = new PopuListEntity("二年级上册",8);
        PopuListEntity entity3 = new PopuListEntity("三年级上册",8);
        listEntities.add(entity1);
        listEntities.add(entity2);
        listEntities.add(entity3);
        return listEntities;
    }
    /**
     * Three fixed entries in this order; the context is not read.
     */
    public static List<PopuListEntity> getUnitListEntities(Context context){
        List<PopuListEntity> listEntities = new ArrayList<>();
        PopuListEntity entity1 = new PopuListEntity("01aoe",8);
        PopuListEntity entity2 = new PopuListEntity("02aoe",8);
        PopuListEntity entity3 = new PopuListEntity("03aoe",8);
        listEntities.add(entity1);
        listEntities.add(entity2);
        listEntities.add(entity3);

        return listEntities;
    }
    /**
     * Builds five entries, each pairing a drawable resource id with its label, in a fixed order.
     */
    public static List<BiJiPopuListEntity> getNoteListEntities(Context context){
    List<BiJiPopuListEntity> listEntities = new ArrayList<>();
    BiJiPopuListEntity entity1 = new BiJiPopuListEntity(R.drawable.jiaoshihuodong,"教师活动");
    BiJiPopuListEntity entity2 = new BiJiPopuListEntity(R.drawable.xueshengacivity,"学生活动");
    BiJiPopuListEntity entity3 = new BiJiPopuListEntity(R.drawable.shishenghudong,"师生互动");
    BiJiPopuListEntity entity4 = new BiJiPopuListEntity(R.drawable.fanshi,"听课者反思");
    BiJiPopuListEntity entity5 = new BiJiPopuListEntity(R.drawable.meiti,"媒体设备");

    listEntities.add(entity1);
    listEntities.add(entity2);
    listEntities.add(entity3);
    listEntities.add(entity4);
    listEntities.add(entity5);
    return listEntities;
}
}
