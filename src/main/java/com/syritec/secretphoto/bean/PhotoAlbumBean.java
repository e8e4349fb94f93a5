/*
 * Database entity for one album, persisted through greenDAO. The nested converter turns the list
 * of stored file paths into a single JSON text column on write and back into a list when the row
 * is loaded.
 */
package com.syritec.secretphoto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.List;

/**
 * 相册实体：mId 为相册标识，type "0" 照片、"1" 视频，photoPathList 为加密后文件的路径，存于一列。
 */
@Entity
public class PhotoAlbumBean {

    /**
     * Row key that the database fills in on insert when left null; mId is a separate identifier
     * stored as an ordinary column.
     */
    @Id(autoincrement = true)
    private Long id;
    private String mId;
    private String name;
    private String type;
    @Convert(converter = PathListConverter.class, columnType = String.class)
    private List<String> photoPathList;

    public PhotoAlbumBean() {
    }

    public PhotoAlbumBean(Long id, String mId, String name, String type, List<String> photoPathList) {
        this.id = id;
        this.mId = mId;
        this.name = name;
        this.type = type;
        this.photoPathList = photoPathList;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getPhotoPathList() {
        return photoPathList;
    }

    public void setPhotoPathList(List<String> photoPathList) {
        this.photoPathList = photoPathList;
    }

    /**
     * 路径列表与一列 JSON 文本互转，任何路径字符都能原样还原。
     */
    public static class PathListConverter implements PropertyConverter<List<String>, String> {

        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            // A null column maps to a null list, not an empty one, so callers of getPhotoPathList
            // must allow for null.
            if (databaseValue == null) {
                return null;
            }
            // TypeToken keeps the generic element type so Gson builds a list of strings. For
            // example, the text ["/a/x.jpg","/b/y.jpg"] becomes a two-element ArrayList.
            return new Gson().fromJson(databaseValue, new TypeToken<java.util.ArrayList<String>>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(List<String> entityProperty) {
            // Null is stored as SQL NULL, while an empty list becomes the text [] and reads back
            // as an empty list, so the two cases stay distinct.
            if (entityProperty == null) {
                return null;
            }
            return new Gson().toJson(entityProperty);
        }
    }
}
