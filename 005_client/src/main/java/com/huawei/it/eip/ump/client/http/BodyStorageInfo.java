/*
 * A plain bean with three string fields and no logic. In the upload test, the stored message body
 * contains the file service URL followed by the returned file id.
 */
package com.huawei.it.eip.ump.client.http;

/**
 * 大消息体在文件服务中的存储信息，作为消息体发送
 */
public class BodyStorageInfo {
    private String fileid;
    private String url;
    private String remark;

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
