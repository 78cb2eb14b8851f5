/*
 * Feeds a widget's collection view with a single row that shows one fixed text, given when the
 * factory is built. The lifecycle callbacks do nothing because the text never changes during the
 * factory's life. getCount, getViewTypeCount and getItemId all describe that one row.
 */
package eu.dorrorix.notebox;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

public class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory
{
    private Context mContext;
    private String mContent;

    public WidgetListFactory(Context context, String content)
    {
        mContext = context;
        mContent = content;
    }

    @Override
    public void onCreate()
    {
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount()
    {
        return 1;
    }

    @Override
    public RemoteViews getViewAt(int position)
    {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.widget_text_view);
        views.setTextViewText(R.id.contentTextView, mContent);

        // Set the fill intent
        Intent fillInIntent = new Intent();
        // An empty fill-in intent adds no extras, but it lets a tap on the row fire the
        // collection's pending intent template.
        views.setOnClickFillInIntent(R.id.contentTextView, fillInIntent);

        return views;
    }

    @Override
    public RemoteViews getLoadingView()
    {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public long getItemId(int position)
    {
        // With only one row, a constant id is stable.
        return 0;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }
}
