package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;

import java.util.ArrayList;

/**
 * The fields of one kind (phones, e-mails, web sites, addresses) that an action of the cover-flow
 * viewer can use, one row each; a tap reports the field's position in the list last put in.
 */
public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ViewHolder> {

    private final Activity mActivity;
    private final ArrayList<CardFieldModel> mItems = new ArrayList<CardFieldModel>();
    private OnItemClickListener mOnItemClickListener;

    public ActionAdapter(Activity aActivity, ArrayList<CardFieldModel> aItems) {
        mActivity = aActivity;
        putItems(aItems);
    }

    /**
     * Replaces the rows; the caller tells the list to redraw.
     */
    public void putItems(ArrayList<CardFieldModel> aItems) {
        mItems.clear();
        if (aItems != null) {
            mItems.addAll(aItems);
        }
    }

    public void setOnItemClickListener(OnItemClickListener aListener) {
        mOnItemClickListener = aListener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_coverflow_action, aParent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder aHolder, final int aPosition) {
        aHolder.mTextViewValue.setText(mItems.get(aPosition).mValue);
        aHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(aView, 0, 0, aPosition);
                }
            }
        });
        aHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View aView) {
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(aView, 0, 0, aPosition);
            }
        });
    }

    /**
     * holder is the row's view type and colume its column; both are 0, the rows have one kind
     * and one column.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int holder, int colume, int position);

        boolean onItemLongClick(View view, int holder, int colume, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mTextViewValue;

        public ViewHolder(View aView) {
            super(aView);
            mTextViewValue = (TextView) aView.findViewById(R.id.textView_Data);
        }
    }
}
