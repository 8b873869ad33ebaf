/*
 * Plain data holder of a url string and its version string, without logic.
 */
package org.yy.cast.rule.api.bean;

/**
 * @title 阻止/隐藏规则的url和version
 */
public class UrlConfig {
    public String url;
    public String version;
}
