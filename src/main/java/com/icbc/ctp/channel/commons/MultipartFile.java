/*
 * Wraps one commons-fileupload FileItem and forwards each call to it, keeping the form field name
 * apart from the client's file name.
 */
package com.icbc.ctp.channel.commons;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

/**
 * 上传文件，包装commons-fileupload的FileItem。
 */
public class MultipartFile {

    private final FileItem fileItem;

    public MultipartFile(FileItem fileItem) {
        this.fileItem = fileItem;
    }

    /**
     * 表单中文件域的名称
     */
    public String getName() {
        return fileItem.getFieldName();
    }

    /**
     * 客户端上的原始文件名
     */
    public String getOriginalFilename() {
        return fileItem.getName();
    }

    public String getContentType() {
        return fileItem.getContentType();
    }

    public long getSize() {
        return fileItem.getSize();
    }

    public byte[] getBytes() {
        // Returns the whole upload as one byte array, so memory use grows with the file size;
        // getInputStream reads the same content as a stream.
        return fileItem.get();
    }

    public InputStream getInputStream() throws IOException {
        return fileItem.getInputStream();
    }

    /**
     * 把上传内容写到目标文件
     */
    public void transferTo(File dest) throws Exception {
        fileItem.write(dest);
    }

    public FileItem getFileItem() {
        return fileItem;
    }

    @Override
    public String toString() {
        // getSize is part of the text, so a file of 2048 bytes prints as size=2048.
        return "MultipartFile[name=" + getName() + " originalFilename=" + getOriginalFilename() + " size=" + getSize() + "]";
    }
}
