/*
 * Serves widget list factories, each built from the note content extra of the requesting intent,
 * which is null when the extra is absent.
 */
package eu.dorrorix.notebox;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetListService extends RemoteViewsService
{
    public static final String EXTRA_NOTE_CONTENT = "extra.note_content";

    @Override
    public WidgetListFactory onGetViewFactory(Intent intent)
    {
        String content = intent.getStringExtra(EXTRA_NOTE_CONTENT);
        return new WidgetListFactory(this.getApplicationContext(), content);
    }
}
