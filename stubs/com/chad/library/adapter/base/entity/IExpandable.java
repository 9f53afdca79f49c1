/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which the registry doesn't serve.
 * An item with sub items that BaseQuickAdapter.expand/collapse insert under it or take out.
 */
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
