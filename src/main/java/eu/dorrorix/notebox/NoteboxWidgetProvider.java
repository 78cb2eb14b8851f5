/*
 * Links each home-screen widget id to one note and draws that note into the widget. onUpdate looks
 * up the linked note, creating and linking a new one with the default colour and title when there
 * is none, and then pushes RemoteViews built by constructRemoteViews. onDeleted drops the links of
 * removed widgets. onRestored moves links from old widget ids to new ones. While that is running,
 * a static flag makes onUpdate draw a loading placeholder instead of creating notes. Once the
 * links are moved, each new id is drawn from its note, or handed to onUpdate if it has none.
 */
package eu.dorrorix.notebox;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import eu.dorrorix.notebox.NoteData.Database;
import eu.dorrorix.notebox.NoteData.Note;
import eu.dorrorix.notebox.NoteData.NoteTasks;

import java.util.Calendar;

public class NoteboxWidgetProvider extends AppWidgetProvider
{
    /**
     * Static, so every provider instance in the process sees it. onRestored sets it, and its
     * connection callback clears it.
     */
    private static boolean isBeingRestored = false;

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds)
    {
        final Database database = Database.getInstance(context);

        for (final int appWidgetId : appWidgetIds)
        {
            Log.i("id", String.valueOf(appWidgetId));

            // During a restore the new id may not be linked yet, and a lookup could then create a
            // second note; a placeholder is drawn instead.
            if(isBeingRestored)
            {
                finishUpdate(context, appWidgetManager, appWidgetId);
            }
            else
            {
                NoteTasks.getNoteWithWidgetId(database, appWidgetId, new NoteTasks.GetNoteWithWidgetIdInterface()
                {
                    @Override
                    public void onObjectFetched(Note note)
                    {
                        // No note is linked to this widget yet, so a new one is created with the
                        // widget id and then drawn.
                        if(note == null)
                        {
                            NoteTasks.createNote(database, appWidgetId, ContextCompat.getColor(context, R.color.cp_blue), "", context.getString(R.string.note_default_title), new NoteTasks.CreateNoteInterface() {
                                @Override
                                public void onObjectCreated(Note note)
                                {
                                    finishUpdate(context, appWidgetManager, appWidgetId, note);
                                }
                            });
                        }
                        else
                        {
                            finishUpdate(context, appWidgetManager, appWidgetId, note);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds)
    {
        final Database database = Database.getInstance(context);

        // Widget-to-note links for the removed ids are deleted.
        NoteTasks.deleteWidgetConnections(database, appWidgetIds);
    }

    @Override
    public void onRestored(final Context context, final int[] oldWidgetIds, final int[] newWidgetIds)
    {
        isBeingRestored = true;

        final Database database = Database.getInstance(context);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        NoteTasks.updateWidgetConnections(database, oldWidgetIds, newWidgetIds, new NoteTasks.UpdateWidgetConnectionsInterface() {
            @Override
            public void onConnectionsUpdated()
            {
                // Cleared before redrawing so that onUpdate, called below for unlinked ids,
                // creates notes instead of drawing placeholders again.
                isBeingRestored = false;

                for(final int widgetId : newWidgetIds)
                {
                    NoteTasks.getNoteWithWidgetId(database, widgetId, new NoteTasks.GetNoteWithWidgetIdInterface() {
                        @Override
                        public void onObjectFetched(Note note)
                        {
                            // A widget whose old id had no linked note is left to onUpdate, which
                            // gives it a fresh note.
                            if(note == null)
                            {
                                onUpdate(context, appWidgetManager, new int[]{widgetId});
                            }
                            else
                            {
                                finishUpdate(context, appWidgetManager, widgetId, note);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the widget views for one note. When waiting is true it shows the loading frame and
     * hides the main frame, and when false it does the reverse.
     */
    public static RemoteViews constructRemoteViews(Context context, int appWidgetId, Note note, boolean waiting)
    {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        Intent configIntent = new Intent(context, EditNoteActivity.class);
        configIntent.putExtra(EditNoteActivity.EXTRA_LAUNCHER_WIDGET, appWidgetId);
        // Using the widget id as the request code keeps one PendingIntent per widget. Without it,
        // FLAG_UPDATE_CURRENT would overwrite the extras of every other widget's intent.
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set up the intent that starts the WidgetListService, which will
        // provide the views for this collection.
        Intent serviceIntent = new Intent(context, WidgetListService.class);
        // Add the note content and the app widget ID to the intent extras.
        serviceIntent.putExtra(WidgetListService.EXTRA_NOTE_CONTENT, note.content);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent.filterEquals ignores extras, so writing the intent's own URI into its data keeps
        // each widget's service intent distinct.
        serviceIntent.setData(Uri.parse(
                serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        // Taps on list rows and on the content area both open EditNoteActivity for this widget.
        remoteViews.setPendingIntentTemplate(R.id.contentListView, configPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.contentLayout, configPendingIntent);

        remoteViews.setInt(R.id.titleLayout, "setBackgroundColor", note.colour);
        remoteViews.setTextViewText(R.id.titleTextView, note.title);
        // The title text colour is picked to stand out against the note's colour.
        remoteViews.setTextColor(R.id.titleTextView, Util.getTextColourForBackground(note.colour, context));

        // The list is populated by a RemoteViewsService through the service intent.
        remoteViews.setRemoteAdapter(R.id.contentListView, serviceIntent);

        remoteViews.setViewVisibility(R.id.mainFrame, waiting ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.loadingFrame, waiting ? View.VISIBLE : View.GONE);

        return remoteViews;
    }

    private void finishUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        // Placeholder note with the default colour and empty strings, drawn with waiting set to
        // true so only the loading frame shows.
        appWidgetManager.updateAppWidget(appWidgetId, constructRemoteViews(context, appWidgetId, new Note(ContextCompat.getColor(context, R.color.cp_blue), "", "", Calendar.getInstance()), true));
    }

    private void finishUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Note note)
    {
        appWidgetManager.updateAppWidget(appWidgetId, constructRemoteViews(context, appWidgetId, note, false));
    }
}
