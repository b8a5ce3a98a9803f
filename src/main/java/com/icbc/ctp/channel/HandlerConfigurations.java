/*
 * Resolves a request URI to the first matching handler chain, scanning chains in the order
 * setChains sorted them into and caching hits in a bounded synchronized map.
 */
package com.icbc.ctp.channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 控制类配置Bean，用于保存控制类配置信息，提供request uri与控制类的匹配服务
 *
 */
public class HandlerConfigurations {

    /**
     * 按排序后的顺序进行匹配的handler链
     */
    private List<HandlerChain> chains = new ArrayList<HandlerChain>();
    /**
     * Caps how many URIs are cached, and is also the map's initial capacity; that capacity is
     * fixed at construction, so setUriCacheSize changes only the cap.
     */
    private int uriCacheSize = 200;// 默认200个

    /**
     * 记录已经处理过uri与handler的关系
     */
    private Map<String, HandlerChain> handlerMap = Collections.synchronizedMap(new LinkedHashMap(uriCacheSize));//记录已经处理过uri与handler的关系

    /**
     * 根据uri查找符合条件的handler
     */
    public HandlerChain findHandlerChain(String requestUri) {

        if (handlerMap.containsKey(requestUri))
            return handlerMap.get(requestUri);

        for (HandlerChain handlerChain : chains) {
            if (handlerChain.isUrlMatch(requestUri)) {
                // A full cache never evicts: with the default 200, the 201st distinct URI is still
                // matched by scanning but is not cached, and misses are never cached.
                if (handlerMap.size() < uriCacheSize)
                    handlerMap.put(requestUri, handlerChain);//缓存
                return handlerChain;
            }
        }

        return null;
    }

    public List<HandlerChain> getChains() {
        return chains;
    }

    public void setChains(ArrayList<HandlerChain> chains) {
        HandlerChain[] chainArray = new HandlerChain[chains.size()];
        chainArray = chains.toArray(chainArray);
        Arrays.sort(chainArray);
        // Sorting uses HandlerChain's natural ordering; Arrays.asList yields a fixed-size list,
        // and handlerMap is not cleared here.
        this.chains = Arrays.asList(chainArray);
    }

    public int getUriCacheSize() {
        return uriCacheSize;
    }

    public void setUriCacheSize(int uriCacheSize) {
        this.uriCacheSize = uriCacheSize;
    }

    /**
     * Return a String representation of this object.
     */
    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append("Load success!").append(" chains=").append(chains.toString())
                .append(" uriCacheSize=").append(uriCacheSize);
        return info.toString();
    }
}
