/*
 * Describes one record of a file conversion: its location and name, the conversion type, the file
 * type before and after, and a creation time, all stored as text except the id. Several
 * constructors fill different subsets and leave the rest null, and setters complete or change the
 * record later.
 */
package com.syritec.filetransform.bean;

import java.io.Serializable;

/**
 * 历史文件记录实体
 */
public class FileBean implements Serializable {

    /**
     * Serialization checks this value on read; altering it stops previously serialized records
     * from loading.
     */
    private static final long serialVersionUID = -4039220496995829847L;
    /**
     * Boxed Long, so it is null unless the seven-argument constructor or setId supplies it.
     */
    private Long id;
    private String fileName;
    private String filePath;
    /**
     * 转换任务类型
     */
    private String transformType;
    /**
     * 转换前的文件类型名称 例如：.jpg .word
     */
    private String beforeFileType;
    /**
     * 转换后文件类型名称 例如：.jpg .word
     */
    private String afterFileType;
    /**
     * 创建的时间
     */
    private String time;

    public FileBean() {
    }

    public FileBean(String filePath){
        this.filePath=filePath;
    }

    /**
     * Argument order is path then name, e.g. new FileBean("/a/b.jpg", "b.jpg", ".jpg") gives
     * filePath "/a/b.jpg" and fileName "b.jpg"; fileName is not derived from the path.
     */
    public FileBean(String filePath,String fileName, String beforeFileType) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.beforeFileType = beforeFileType;
    }

    public FileBean(String filePath, String transformType) {
        this.filePath = filePath;
        this.transformType = transformType;
    }

    /**
     * The after type comes before the before type in this argument list, opposite to the field
     * order; fileName and id stay null.
     */
    public FileBean(String filePath,String transformType, String afterFileType,String beforeFileType, String time) {
        this.filePath = filePath;
        this.transformType = transformType;
        this.afterFileType = afterFileType;
        this.time = time;
        this.beforeFileType=beforeFileType;
    }

    /**
     * The only constructor that sets every field, including id.
     */
    public FileBean(Long id, String fileName, String filePath, String transformType, String beforeFileType, String afterFileType, String time) {
        this.id = id;
        this.fileName = fileName;
        this.filePath = filePath;
        this.transformType = transformType;
        this.beforeFileType = beforeFileType;
        this.afterFileType = afterFileType;
        this.time = time;
    }

    public String getTransformType() {
        return transformType;
    }

    public void setTransformType(String transformType) {
        this.transformType = transformType;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBeforeFileType() {
        return beforeFileType;
    }

    public void setBeforeFileType(String beforeFileType) {
        this.beforeFileType = beforeFileType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAfterFileType() {
        return afterFileType;
    }

    public void setAfterFileType(String afterFileType) {
        this.afterFileType = afterFileType;
    }

    @Override
    public String toString() {
        // id prints without quotes, so an unset id appears as id=null while unset strings appear
        // as 'null'.
        return "FileBean{" +
                "id=" + id +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", transformType='" + transformType + '\'' +
                ", beforeFileType='" + beforeFileType + '\'' +
                ", afterFileType='" + afterFileType + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
