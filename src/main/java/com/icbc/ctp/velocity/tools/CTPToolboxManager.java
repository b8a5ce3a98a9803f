/*
 * Holds one process-wide Velocity toolbox. init reads the classpath resource /toolbox.xml and
 * then, if setConfigFilePath was called beforehand, the file at that path. Each source goes
 * through Commons Digester with the Velocity ToolboxRuleSet, and this instance is the Digester
 * root, so parsed entries arrive through addData and addTool. Data entries go into a shared map of
 * ready-made values, and tools go into a list of ToolInfo. getToolbox copies the data map and adds
 * a new instance of every listed tool, built from the caller's init data.
 */
package com.icbc.ctp.velocity.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSet;
import org.apache.velocity.tools.view.ToolInfo;
import org.apache.velocity.tools.view.ToolboxManager;
import org.apache.velocity.tools.view.ToolboxRuleSet;

/*
 * 工具箱管理类(单实例)
 * init时读入默认的 /toolbox.xml 文件,
 * 若通过setConfigFilePath设置了配置文件路径,则再读入该文件
 */
public class CTPToolboxManager implements ToolboxManager
{
    /**
     * Tools in the order they were added. A second load appends further entries rather than
     * replacing earlier ones.
     */
    private List<ToolInfo> toolinfo = null;
    /**
     * Key-to-instance map for data entries. A later entry with the same key replaces the earlier
     * value.
     */
    private Map<String, Object> data = null;
    private String configFilePath = null;

    /**
     * Reached only through getRuleSet, so a subclass can supply different parsing rules by
     * overriding that method.
     */
    private static RuleSet ruleSet = new ToolboxRuleSet();

    /**
     * Created eagerly when the class loads. The private constructor leaves this as the only
     * instance.
     */
    private static CTPToolboxManager singleton = new CTPToolboxManager();

    public final static String DEFAULT_CONFIG_FILE = "/toolbox.xml";

    public static CTPToolboxManager getSingleton()
    {
        return singleton;
    }

    private CTPToolboxManager()
    {
        toolinfo = new ArrayList<ToolInfo>();
        data = new HashMap<String, Object>();
    }

    public void init()
    {
        try
        {
            // With a path set, the default resource is read first and the file second. A file tool
            // with the same key as a default tool is therefore put later in the list and wins in
            // getToolbox's map.
            if (configFilePath != null)
            {
                // 读入默认文件
                loadDefault();
                // 读入配置文件
                load(configFilePath);
            }
            else
            {
                // 如果没有config 属性值则读入default xml
                loadDefault();
            }
        }
        catch (Exception e)
        {
            // A failure such as a missing or unparsable config file is printed and not rethrown.
            // Whatever was loaded before the failure stays in place.
            e.printStackTrace();
        }
    }

    private void loadDefault() throws Exception
    {
        // try-with-resources closes the classpath stream after parsing, whether or not parsing
        // succeeds.
        try (InputStream input = this.getClass().getResourceAsStream(DEFAULT_CONFIG_FILE))
        {
            load(input);
        }
    }

    @Override
    public void addData(ToolInfo info)
    {
        if (validateToolInfo(info))
        {
            // Data values are created once here with null init data, and the same objects are then
            // shared by every toolbox returned.
            data.put(info.getKey(), info.getInstance(null));
        }
    }

    @Override
    public void addTool(ToolInfo info)
    {
        if (validateToolInfo(info))
        {
            this.toolinfo.add(info);
        }
    }

    @Override
    public Map<String, Object> getToolbox(Object initData)
    {
        // Starting from a copy means the tool instances put for this call do not alter the shared
        // data map.
        Map<String, Object> toolbox = new HashMap<String, Object>(data);

        Iterator<ToolInfo> i = toolinfo.iterator();
        while (i.hasNext())
        {
            ToolInfo info = i.next();
            // A tool whose key matches a data key overrides that data value in the returned map.
            toolbox.put(info.getKey(), info.getInstance(initData));
        }
        return toolbox;
    }

    /**
     * Very simple/minimal validation.
     */
    protected boolean validateToolInfo(ToolInfo info)
    {
        // Rejects null info, a null or empty key, or a null class name. addData and addTool skip
        // rejected entries without any error.
        if (info == null)
        {
            return false;
        }
        else if (info.getKey() == null || info.getKey().length() == 0)
        {
            return false;
        }
        else if (info.getClassname() == null)
        {
            return false;
        }
        return true;
    }

    public void load(String path) throws Exception
    {
        if (path == null)
        {
            throw new IllegalArgumentException("Path value cannot be null");
        }

        File file = new File(path);
        // Only existence is checked here; a directory or unreadable path fails when the stream is
        // opened.
        if (!file.exists())
        {
            throw new IllegalArgumentException("Could not find toolbox config file at: " + path);
        }
        try (InputStream input = new FileInputStream(file))
        {
            load(input);
        }
    }

    public void load(InputStream input) throws Exception
    {
        // A new Digester is built on every call, with this manager pushed as the root, so the rule
        // set's actions add entries to this object.
        Digester digester = new Digester();
        digester.setValidating(false);
        // 不解析外部实体
        digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
        digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Class names found in the config are loaded through the thread context class loader.
        digester.setUseContextClassLoader(true);
        digester.push(this);
        digester.addRuleSet(getRuleSet());
        digester.parse(input);
    }

    protected RuleSet getRuleSet()
    {
        return ruleSet;
    }

    // 配置文件路径
    public String getConfigFilePath()
    {
        return configFilePath;
    }

    // 设置配置文件路径
    public void setConfigFilePath(String configFilePath)
    {
        this.configFilePath = configFilePath;
    }
}
