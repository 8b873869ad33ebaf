/*
 * Plain data holder grouping the block and hiden UrlConfig entries, with no logic.
 */
package org.yy.cast.rule.api.bean;

/**
 * @title 规则配置
 */
public class RuleConfig {
    public UrlConfig block;
    public UrlConfig hiden;
}
