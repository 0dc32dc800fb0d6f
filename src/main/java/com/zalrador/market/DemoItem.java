/*
 * Pairs a display name with a class; equality and the hash code use only the name.
 */
package com.zalrador.market;

public class DemoItem {
    public final String name;
    public final Class<?> cls;

    public DemoItem(String name, Class<?> cls) {
        this.name = name;
        this.cls = cls;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DemoItem demoItem = (DemoItem) o;

        // Items with the same name but different classes compare equal, which matches hashCode.
        return name.equals(demoItem.name);

    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
