package com.tencent.ysdk.shell.framework.h;

/**
 * Parts of one SELECT on a single table; the selection takes its values as ? arguments.
 */
public class SqlQueryParams {
    String table;
    String selection;
    String[] selectionArgs;
    String orderBy;
    String limit;

    public void setTable(String table) {
        this.table = table;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }
}
