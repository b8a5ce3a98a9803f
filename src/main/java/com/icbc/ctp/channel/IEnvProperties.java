/*
 * Read-only lookup of environment property strings by key.
 */
package com.icbc.ctp.channel;

/**
 * 环境属性接口
 */
public interface IEnvProperties {
    public String get(String key);
}
