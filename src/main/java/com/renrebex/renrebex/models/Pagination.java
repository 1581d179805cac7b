/*
 * Abstract base holding the current and last page numbers of a paged result, with helpers to test
 * for the final page and get the next page number.
 */
package com.renrebex.renrebex.models;

import java.io.Serializable;

abstract public class Pagination implements Serializable
{
    public int current_page;
    public int last_page;

    public int getCurrent_page() { return current_page; }

    public int getLastPage() { return last_page; }

    /**
     * Returns a boolean, unlike getLastPage, which returns the number.
     */
    public boolean getLast_page() { return last_page == current_page; }

    /**
     * Uses >=, so current 4 with last 3 gives true here but false from getLast_page.
     */
    public Boolean isLastPage() { return current_page >= last_page; }

    public int nextPage() { return current_page + 1; }

    public void setCurrent_page(int currentPage) { current_page = currentPage; }

    public void setLast_page(int lastPage) { this.last_page = lastPage; }
}
