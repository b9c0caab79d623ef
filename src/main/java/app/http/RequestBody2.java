/*
 * Holds one request body whose type string ("map", "String", "file" or "byte" in
 * HttpExecutor.writeBody) selects which single field is sent; the other fields are ignored.
 */
package app.http;

import java.io.File;
import java.util.Map;

public class RequestBody2 {
    public String type;
    public String text;
    public File file;
    public byte[] bytes;
    public Map<String, String> params;


    public byte[] getBytes() {
        return bytes;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getText() {
        return text;
    }

    public File getFile() {
        return file;
    }


    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * The type is fixed here; the matching field must then be set through its setter.
     */
    public RequestBody2(String type) {
        this.type = type;
    }
}
