package com.example.singecolor;

/**
 * 应用在编译时自动生成的配置类（应用的二次开发人员不要去修改它）
 */
public final class BuildConfig {
  /** 是否属于调试模式 */
  public static final boolean DEBUG = true;
}
