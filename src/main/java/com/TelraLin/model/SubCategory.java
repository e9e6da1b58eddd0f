/*
 * Plain holder with no checks. The same class carries both a category and a sub-category, and the
 * reader must know which fields were filled.
 */
package com.TelraLin.model;

/**
 * An ad category (category fields only) or one of its sub-categories.
 */
public class SubCategory {

    /**
     * The int ids default to 0 when no setter is called, so a 0 cannot be told apart from an id
     * that was never set.
     */
    private int categoryId;
    private String categoryName;
    private int parentCategoryId;
    /**
     * A category-only object leaves this at 0 and its sub-category name null.
     */
    private int subCategoryId;
    private String subCategoryName;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setParentCategoryId(int parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }
}
