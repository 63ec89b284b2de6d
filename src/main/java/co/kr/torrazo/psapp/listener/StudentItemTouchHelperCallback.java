package co.kr.torrazo.psapp.listener;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import co.kr.torrazo.psapp.adapter.StorageAdapter;
import co.kr.torrazo.psapp.fragment.StorageCategoryFragment.LocalTitleVO;

import java.util.List;

/**
 * Drag support for the storage list: the header row of a collapsed post moves up or down over the
 * other collapsed posts. Its files are not rows then (the header holds them, as listChildBtn is
 * told), so they move with it.
 */
public class StudentItemTouchHelperCallback extends ItemTouchHelper.Callback {
    /**
     * The hidden children of the post collapsed last, or null once it is expanded again.
     */
    private static List<LocalTitleVO> childList;
    /**
     * The adapter's own list; onMove reorders it in place so data and rows stay in step.
     */
    private final List<LocalTitleVO> list;

    public StudentItemTouchHelperCallback(List<LocalTitleVO> list) {
        this.list = list;
    }

    public static void listChildBtn(List<LocalTitleVO> children) {
        childList = children;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only collapsed headers drag, and only vertically; swipe flags are 0, so onSwiped is
        // never called.
        return isCollapsedHeader(viewHolder) ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) : 0;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Drops land only on other collapsed headers, never among an expanded post's files.
        return isCollapsedHeader(target);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition(), to = target.getAdapterPosition();
        // Remove, then insert at the target, moves one item: [A,B,C] from 0 to 2 gives [B,C,A],
        // the same as notifyItemMoved(0, 2).
        list.add(to, list.remove(from));
        recyclerView.getAdapter().notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // the rows keep their bind-time positions in their tags: bind them again
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * A header counts as collapsed while its item's invisibleChildren is non-null.
     */
    private static boolean isCollapsedHeader(RecyclerView.ViewHolder holder) {
        return holder instanceof StorageAdapter.Header_ViewHolder
                && ((StorageAdapter.Header_ViewHolder) holder).refferalItem.invisibleChildren != null;
    }
}
