/*
 * Backs the note RecyclerView with a SortedList that keeps notes ordered by ascending id. The
 * SortedList callback forwards every insert, remove, move and change to the matching RecyclerView
 * notify call, so addItem, removeItem and replaceItems update the list on screen without a full
 * reload. Two notes count as the same item when their ids match, and as unchanged when equals says
 * so. Binding fills in the title, content, last-edited text and colour tint, and hooks a row tap
 * to the click interface with that row's note.
 */
package eu.dorrorix.notebox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import eu.dorrorix.notebox.NoteData.Note;

import java.util.List;

public class NoteRecyclerViewAdapter extends RecyclerView.Adapter<NoteRecyclerViewAdapter.ViewHolder>
{
    private final SortedList<Note> mSortedList;

    private onNoteClickInterface mOnNoteClickInterface;
    private Context mAppContext;

    public NoteRecyclerViewAdapter(List<Note> notes,
                                   onNoteClickInterface onNoteClickInterface,
                                   Context appContext)
    {
        mSortedList = new SortedList<>(Note.class, new SortedList.Callback<Note>()
        {
            @Override
            public int compare(Note note1, Note note2)
            {
                // Orders notes by id, lowest first: ids 3 and 7 give -4, so note 3 comes first.
                return (int) (note1.id - note2.id);
            }

            @Override
            public void onInserted(int position, int count)
            {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count)
            {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition)
            {
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count)
            {
                notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(Note note1, Note note2)
            {
                // Decides whether a note with the same id is redrawn after replaceAll, so the
                // result follows Note.equals.
                return note1.equals(note2);
            }

            @Override
            public boolean areItemsTheSame(Note note1, Note note2)
            {
                // Matching on id means that adding a note whose id is already present updates that
                // entry instead of adding a second row.
                return note1.id == note2.id;
            }
        });
        // Filled before the adapter is attached to any RecyclerView, so these inserts notify no
        // observers.
        mSortedList.addAll(notes);

        mOnNoteClickInterface = onNoteClickInterface;
        mAppContext = appContext;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleTextView;
        public TextView summaryTextView;
        public TextView dateTextView;
        public ImageView colourImageView;

        public View noteItemView;

        public int listPosition;

        public ViewHolder(View itemView)
        {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.titleTextView);
            summaryTextView = itemView.findViewById(R.id.summaryTextView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            colourImageView = itemView.findViewById(R.id.colourImageView);

            noteItemView = itemView;

            // Stays -1 until onBindViewHolder stores the bound position.
            listPosition = -1;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View noteView = inflater.inflate(R.layout.item_note, viewGroup, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(noteView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {
        // Captured as final so that the click listener set below returns the note bound at this
        // moment; each rebind installs a new listener.
        final Note thisNote = mSortedList.get(position);

        TextView titleTextView = viewHolder.titleTextView;
        titleTextView.setText(thisNote.title);

        TextView summaryTextView = viewHolder.summaryTextView;
        summaryTextView.setText(thisNote.content);

        TextView dateTextView = viewHolder.dateTextView;
        dateTextView.setText(thisNote.getLastEditedString(mAppContext));

        ImageView colourImageView = viewHolder.colourImageView;
        // The colour image keeps its drawable and is tinted with the note's colour int.
        colourImageView.setImageTintList(ColorStateList.valueOf(thisNote.colour));

        viewHolder.listPosition = position;
        viewHolder.noteItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mOnNoteClickInterface.onNoteClick(thisNote);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mSortedList.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Returns the note's database id rather than the position.
        return mSortedList.get(position).id;
    }

    public Note getItem(int position)
    {
        return mSortedList.get(position);
    }

    public void addItem(Note note)
    {
        mSortedList.add(note);
    }

    public void removeItem(int position)
    {
        // A position at or past the end is ignored rather than passed to the SortedList.
        if(position < mSortedList.size())
        {
            mSortedList.removeItemAt(position);
        }
    }

    public void replaceItems(List<Note> notes)
    {
        // SortedList.replaceAll compares the new notes with the current ones by id and contents,
        // and sends only the resulting insert, remove and change notifications.
        mSortedList.replaceAll(notes);
    }

    public interface onNoteClickInterface
    {
        void onNoteClick(Note clickedNote);
    }
}
