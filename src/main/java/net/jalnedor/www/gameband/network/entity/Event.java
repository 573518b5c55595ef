package net.jalnedor.www.gameband.network.entity;

import java.io.Serializable;

/**
 * Gson-mapped event tag; Serializable because ArticleEditContent writes it with
 * writeSerializable.
 */
public class Event implements Serializable {
    /**
     * Kept fixed. Changing it makes Events serialized earlier fail to read back with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String tag;

    public String getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
