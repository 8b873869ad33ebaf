package org.yy.cast.base.bean;

/**
 * 链接的bean类
 */
public class Link {
  /**
   * 标题
   */
  public String title;
  /**
   * 访问地址
   */
  public String url;
  /**
   * 访问时间
   */
  public long time;
}
