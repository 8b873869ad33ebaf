/*
 * Plain data holder pairing a key with its list of rule strings.
 */
package org.yy.cast.rule.api.bean;

import java.util.List;

/**
 * @title 规则项
 */
public class Rule {
    public String key;
    public List<String> ruleList;
}
