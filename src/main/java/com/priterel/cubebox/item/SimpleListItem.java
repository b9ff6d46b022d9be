/*
 * Pairs an id string with a name string, both uninitialized.
 */
package com.priterel.cubebox.item;

public class SimpleListItem {
    public String id;
    public String name;
}
