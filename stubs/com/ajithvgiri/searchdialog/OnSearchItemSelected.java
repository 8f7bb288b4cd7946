// Stand-in for the search dialog library's OnSearchItemSelected.
package com.ajithvgiri.searchdialog;

public interface OnSearchItemSelected {
    void onClick(int position, SearchListItem searchListItem);
}
