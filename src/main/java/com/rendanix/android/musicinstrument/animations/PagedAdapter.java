package com.rendanix.android.musicinstrument.animations;

import android.widget.BaseAdapter;

/**
 * Supplies the pages of a PagedView: getCount pages, each built by getView.
 */
public abstract class PagedAdapter extends BaseAdapter {
}
