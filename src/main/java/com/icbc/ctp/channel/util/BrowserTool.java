/*
 * Recognises the browser and operating system in a request's User-Agent header and joins them with
 * the user id, client address and raw agent into one pipe-separated log line. Each rule table is
 * tried in order, and the first match wins.
 */
package com.icbc.ctp.channel.util;

import com.icbc.ctp.channel.http.HttpChannelRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从请求的User-Agent中识别浏览器和操作系统，生成浏览器日志行。
 */
public class BrowserTool {

    /**
     * 浏览器名称与版本号的识别规则，按顺序匹配
     */
    private static final String[][] BROWSERS = {
            { "Edge", "(?:Edge|Edg|EdgA|EdgiOS)/([\\d.]+)" },
            { "Opera", "(?:OPR|Opera)[/ ]([\\d.]+)" },
            { "IE", "MSIE ([\\d.]+)" },
            { "IE", "Trident/.*rv:([\\d.]+)" },
            { "Firefox", "Firefox/([\\d.]+)" },
            { "Chrome", "(?:Chrome|CriOS)/([\\d.]+)" },
            { "Safari", "Version/([\\d.]+).*Safari" } };

    /**
     * 操作系统的识别规则，按顺序匹配
     */
    private static final String[][] SYSTEMS = {
            { "Windows 10", "Windows NT 10\\.0" },
            { "Windows 8.1", "Windows NT 6\\.3" },
            { "Windows 8", "Windows NT 6\\.2" },
            { "Windows 7", "Windows NT 6\\.1" },
            { "Windows Vista", "Windows NT 6\\.0" },
            { "Windows XP", "Windows NT 5\\.[12]" },
            { "Windows", "Windows" },
            { "Android", "Android" },
            { "iOS", "iPhone|iPad|iPod" },
            { "Mac OS X", "Mac OS X" },
            { "Linux", "Linux" } };

    /**
     * 生成浏览器日志，格式为 userId|客户端IP|浏览器 版本|操作系统|User-Agent；
     * 请求中没有User-Agent时返回空串。
     */
    public static String checkBrowse(String userId, HttpChannelRequest request) {
        String agent = request.getHttpReqeust().getHeader("User-Agent");
        // An agent made only of blanks also counts as missing and returns the empty string.
        if (agent == null || agent.trim().length() == 0) {
            return "";
        }
        String browser = "Unknown";
        // Order matters: Edge and Opera agents also carry Chrome and Safari tokens, so their rules
        // must be tried before the Chrome and Safari rules.
        for (String[] rule : BROWSERS) {
            // The patterns are compiled again on every call; find() accepts a match anywhere in
            // the agent.
            Matcher m = Pattern.compile(rule[1]).matcher(agent);
            if (m.find()) {
                // Group 1 is the version number, so "Firefox/115.0" becomes "Firefox 115.0".
                browser = rule[0] + " " + m.group(1);
                break;
            }
        }
        String os = "Unknown";
        // Specific Windows versions precede plain "Windows", Android precedes Linux because
        // Android agents also contain "Linux", and iOS precedes Mac OS X because iPhone agents
        // contain "like Mac OS X".
        for (String[] rule : SYSTEMS) {
            if (Pattern.compile(rule[1]).matcher(agent).find()) {
                os = rule[0];
                break;
            }
        }
        StringBuilder log = new StringBuilder();
        // A null user id leaves the first field empty, so the line still has exactly five fields.
        log.append(userId == null ? "" : userId).append('|').append(request.getClientIP()).append('|')
                .append(browser).append('|').append(os).append('|').append(agent);
        return log.toString();
    }
}
