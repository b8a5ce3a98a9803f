package com.icbc.ctp.ioc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Holds the application's env.properties. The module factory fills <code>${key}</code> in module
 * files from these values.
 */
public class PropertyConfigurer {

    /** env.properties key naming the 3DES key file, absolute or relative to env.properties. */
    public static final String DES_KEY_PATH = "icbc3DeskeyPath";

    /** Key file used when env.properties names none, next to env.properties. */
    public static final String DEFAULT_DES_KEY_FILE = "icbc3Des.key";

    private static final PropertyConfigurer instance = new PropertyConfigurer();

    private static final Properties pros = new Properties();

    private volatile String propertiesPath;

    private PropertyConfigurer() {
    }

    public static PropertyConfigurer getInstance() {
        return instance;
    }

    /**
     * The shared properties; the same object for the life of the application, refilled by
     * initPors.
     */
    public static Properties getPros() {
        return pros;
    }

    /**
     * Reads the properties file at path and replaces every value held so far with its content.
     * An unreadable file raises IllegalStateException and keeps the old values.
     */
    public void initPors(String path) {
        Properties loaded = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            loaded.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read properties file " + path, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        synchronized (pros) {
            pros.clear();
            pros.putAll(loaded);
        }
        propertiesPath = path;
    }

    /**
     * Absolute path of the 3DES key file: the file named by icbc3DeskeyPath, else icbc3Des.key,
     * resolved against the directory of the properties file.
     */
    public String getIcbc3DeskeyRealPath() {
        String keyPath = pros.getProperty(DES_KEY_PATH, DEFAULT_DES_KEY_FILE).trim();
        File keyFile = new File(keyPath);
        if (!keyFile.isAbsolute() && propertiesPath != null) {
            keyFile = new File(new File(propertiesPath).getAbsoluteFile().getParentFile(), keyPath);
        }
        return keyFile.getAbsolutePath();
    }
}
