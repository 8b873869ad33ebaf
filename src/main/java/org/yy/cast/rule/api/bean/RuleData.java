/*
 * Plain data holder of a version string and a list of Rule items.
 */
package org.yy.cast.rule.api.bean;

import java.util.List;

/**
 * @title 规则对象
 */
public class RuleData {
    public String version;
    public List<Rule> list;
}
