/*
 * Holds one pack as a plain mutable bean: an id, a thumbnail string and the list of elements it
 * contains. Each field is read and written through getters and setters with no checks.
 */
package com.dorvania.model.packs;

import java.util.List;

public class Pack {

    private String id;

    private List<PackElement> elements;

    private String thumb;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<PackElement> getElements() {
        return elements;
    }

    public void setElements(List<PackElement> packElements) {
        this.elements = packElements;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
