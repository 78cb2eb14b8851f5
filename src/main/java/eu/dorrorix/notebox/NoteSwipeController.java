/*
 * Allows only a rightward swipe and no dragging on note rows. A swipe removes the note from the
 * adapter first, then passes the note and its former position to OnNoteDeleted, which handles undo
 * and the database delete.
 */
package eu.dorrorix.notebox;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import eu.dorrorix.notebox.NoteData.Note;

public class NoteSwipeController extends ItemTouchHelper.Callback
{
    private OnNoteDeleted mNoteDeleteInterface;

    private NoteRecyclerViewAdapter mAdapter;

    public NoteSwipeController(NoteRecyclerViewAdapter adapter, OnNoteDeleted noteDeleteInterface)
    {
        mAdapter = adapter;
        mNoteDeleteInterface = noteDeleteInterface;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        return makeMovementFlags(0, ItemTouchHelper.RIGHT);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
        int position = viewHolder.getAdapterPosition();
        // NO_POSITION means the holder no longer matches an adapter item, and then the swipe
        // changes nothing.
        if(position != RecyclerView.NO_POSITION)
        {
            Note note = mAdapter.getItem(position);
            mAdapter.removeItem(position);
            mNoteDeleteInterface.onNoteDeleted(note, position);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        // Drag flags are zero in getMovementFlags, so refusing moves here keeps the order fixed.
        return false;
    }

    interface OnNoteDeleted
    {
        void onNoteDeleted(Note note, int position);
    }
}
