/*
 * Describes one handler chain: an id, a sort order, the handlers to run and the URIs the chain
 * serves. setUrlPattern turns the comma-separated wildcard text into compiled regular expressions,
 * which isUrlMatch tests against whole URIs. compareTo sorts chains by ascending order.
 */
package com.icbc.ctp.channel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Handler链：按顺序执行的handler列表及其适用的uri模式。
 * urlPattern为逗号分隔的通配模式，'*'匹配任意字符，如"*.flowc,/sys/*"；
 * 链按order升序排列，HandlerConfigurations取第一个匹配的链。
 */
public class HandlerChain implements Comparable<HandlerChain> {

    private String id;

    private int order = 0;

    private String urlPattern;

    /**
     * Derived from urlPattern by setUrlPattern; it is empty until a pattern is set, so a new chain
     * matches no URI.
     */
    private List<Pattern> patterns = new ArrayList<Pattern>();

    private List<IChannelHandler> handlers = new ArrayList<IChannelHandler>();

    /**
     * uri是否符合本链的任一模式
     */
    public boolean isUrlMatch(String requestUri) {
        if (requestUri == null) {
            return false;
        }
        for (Pattern p : patterns) {
            // matches() must cover the whole URI, so "*.flowc" accepts "/a/b.flowc" but not
            // "/a/b.flowc/x".
            if (p.matcher(requestUri).matches()) {
                return true;
            }
        }
        return false;
    }

    public int compareTo(HandlerChain o) {
        // Compares instead of subtracting, so extreme orders such as Integer.MIN_VALUE against
        // Integer.MAX_VALUE cannot overflow into the wrong sign.
        return order < o.order ? -1 : (order == o.order ? 0 : 1);
    }

    public String getUrlPattern() {
        return urlPattern;
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
        // The list is built whole and then swapped in, so a null pattern or one with only commas
        // and blanks leaves a chain that matches nothing.
        List<Pattern> list = new ArrayList<Pattern>();
        if (urlPattern != null) {
            for (String s : urlPattern.split(",")) {
                s = s.trim();
                if (s.length() == 0) {
                    continue;
                }
                StringBuilder regex = new StringBuilder();
                String[] parts = s.split("\\*", -1);
                for (int i = 0; i < parts.length; i++) {
                    if (i > 0) {
                        regex.append(".*");
                    }
                    if (parts[i].length() > 0) {
                        // Quoting makes regex characters such as '.' literal, so only '*' acts as
                        // a wildcard.
                        regex.append(Pattern.quote(parts[i]));
                    }
                }
                list.add(Pattern.compile(regex.toString()));
            }
        }
        this.patterns = list;
    }

    public List<IChannelHandler> getHandlers() {
        return handlers;
    }

    public void setHandlers(List<IChannelHandler> handlers) {
        this.handlers = handlers;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append("HandlerChain[id=").append(id).append(" order=").append(order)
                .append(" urlPattern=").append(urlPattern).append(" handlers=").append(handlers).append("]");
        return info.toString();
    }
}
