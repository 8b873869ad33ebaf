/*
 * Plain data holder for update details: version number, description, URLs, force value and size.
 */
package org.yy.cast.update.api.bean;

/**
 * @title 版本信息
 */
public class Version {
    public int version;
    public String description;
    public String apkUrl;
    public int force;
    public long size;
    public String webUrl;
}
