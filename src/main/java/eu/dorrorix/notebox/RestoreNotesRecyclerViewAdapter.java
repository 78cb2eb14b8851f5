/*
 * Backs the restore list with one row per loaded note, showing its title, its content and a tick
 * icon. A parallel BooleanList holds one selection flag per position, all false at first. Tapping
 * a row flips its flag, swaps the icon and reports the new count of ticked rows through
 * OnSelectionsChangedInterface. getSelectedNotes reads the flags back to build the list that the
 * activity hands to the save service.
 */
package eu.dorrorix.notebox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.dorrorix.notebox.NoteData.Note;

import java.util.ArrayList;
import java.util.List;

public class RestoreNotesRecyclerViewAdapter extends RecyclerView.Adapter<RestoreNotesRecyclerViewAdapter.ViewHolder>
{
    private List<Note> mNoteList;
    /**
     * Same length as mNoteList and fixed when the adapter is built. The note list must keep that
     * size, since flags are read and written by position.
     */
    private BooleanList mNoteSelectList;
    private Context mAppContext;
    private OnSelectionsChangedInterface onSelectionsChangedInterface;

    public RestoreNotesRecyclerViewAdapter(List<Note> noteList, Context context,
                                           OnSelectionsChangedInterface onSelectionsChangedInterface)
    {
        mNoteList = noteList;
        mNoteSelectList = new BooleanList(mNoteList.size(), false);
        mAppContext = context;
        this.onSelectionsChangedInterface = onSelectionsChangedInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the item view
        View noteView = inflater.inflate(R.layout.item_restore_note, parent, false);

        ViewHolder viewHolder = new ViewHolder(noteView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // Get the note from the data set based on position
        Note note = mNoteList.get(position);
        // Reading the flag at bind time, not only in the click handler, keeps the icon right when
        // a recycled holder is bound to another note.
        boolean isSelected = mNoteSelectList.get(position);

        // Set the title and summary text to the TextViews
        holder.titleTextView.setText(note.title);
        holder.summaryTextView.setText(note.content);

        // Set the checked icon
        Drawable icon = mAppContext.getDrawable(isSelected ? R.drawable.ic_check_circle_gray_24px
                : R.drawable.ic_circle_gray_24px);
        holder.checkedImageView.setImageDrawable(icon);

        // Set the listeners
        holder.noteItemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reverse the note's selected status
                boolean selected = !mNoteSelectList.get(position);
                mNoteSelectList.set(position, selected);

                // Update the checked ImageView
                Drawable newIcon = mAppContext.getDrawable(selected
                        ? R.drawable.ic_check_circle_gray_24px : R.drawable.ic_circle_gray_24px);
                holder.checkedImageView.setImageDrawable(newIcon);

                // Also update the interface
                onSelectionsChangedInterface.onSelectionsChanged(mNoteSelectList.count(true));
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mNoteList.size();
    }

    @Override
    public long getItemId(int position)
    {
        return mNoteList.get(position).id;
    }

    public List<Note> getSelectedNotes()
    {
        // Keeps the notes in list order. With nothing ticked it returns an empty list, never null.
        List<Note> selectedNotes = new ArrayList<>();
        for (int i = 0; i < mNoteList.size(); i++)
        {
            if (mNoteSelectList.get(i))
                selectedNotes.add(mNoteList.get(i));
        }
        return selectedNotes;
    }

    /**
     * Looks up the row's views once, so binding does not have to search for them again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public View noteItemView;
        public TextView titleTextView;
        public TextView summaryTextView;
        public ImageView checkedImageView;

        public ViewHolder(View itemView)
        {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.titleTextView);
            summaryTextView = itemView.findViewById(R.id.summaryTextView);
            checkedImageView = itemView.findViewById(R.id.checkedImageView);
            noteItemView = itemView;
        }
    }

    /**
     * Receives the number of ticked notes after every toggle.
     */
    public interface OnSelectionsChangedInterface
    {
        void onSelectionsChanged(int selectionCount);
    }
}
