/*
 * Holds an enum naming two paging modes: by item index or by page index.
 */
package com.solrodor.commonui;

/**
 * 分页帮助类
 *
 */

public class PageHelper<BaseItemModel> {
    public enum PageMode{
        MODE_ITEM_INDEX,
        MODE_PAGE_INDEX
    }

}
