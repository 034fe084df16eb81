/*
 * Stands in for BaseRecyclerViewAdapterHelper's MultiItemEntity (that library is served by no registry
 * here). Own code, written from the app's calls: a list item that names its view type.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
