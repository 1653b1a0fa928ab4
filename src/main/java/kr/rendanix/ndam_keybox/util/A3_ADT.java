/*
 * Binds a list of car records, each a map of string fields, to RecyclerView rows that show a
 * photo, a name, a number and a background color, and reports row taps to the caller. The caller
 * passes the list and an OnA3ItemSelected listener to the constructor. onCreateViewHolder inflates
 * row_a3, and the ViewHolder looks up the row views once and wires the tap. onBindViewHolder then
 * fills those views from the map at that position. The list is kept by reference, so later changes
 * to it appear only after the caller notifies the adapter.
 */
package kr.rendanix.ndam_keybox.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import kr.rendanix.ndam_keybox.R;

public class A3_ADT extends RecyclerView.Adapter<A3_ADT.ViewHolder> {
    /**
     * This is the same list object the caller passed in; getItemCount reads its size on each call,
     * so it must not be null.
     */
    ArrayList<HashMap<String, String>> getArrData;
    Context context;
    /**
     * Called from each row's click handler; a null listener makes a tap throw.
     */
    OnA3ItemSelected mListener;

    public interface OnA3ItemSelected {
        /**
         * position is the adapter position at tap time, which RecyclerView reports as NO_POSITION
         * (-1) while the row is being removed or rebound.
         */
        void onItemSelected(View view, int position);
    }

    public A3_ADT(Context context, ArrayList<HashMap<String, String>> getArrData, OnA3ItemSelected mListener) {
        this.context = context;
        this.getArrData = getArrData;
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // false keeps the row detached for now, since RecyclerView attaches it itself; parent is
        // still passed so the row's layout params are read.
        View view = inflater.inflate(R.layout.row_a3, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull A3_ADT.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // 차량사진
        if(!Objects.equals(getArrData.get(position).get("sCarProductPhotoImageFile"), "")) {
            // A missing file key also enters this branch, because Objects.equals(null, "") is
            // false, and builds a path ending in "null". Example: code C1 and file a.jpg give
            // .../image_product/C1/a.jpg.
            String product_img_path = "https://image.photo-host.example/image_product/" +
                    getArrData.get(position).get("sCarProductCode")+"/"+
                    getArrData.get(position).get("sCarProductPhotoImageFile");

            // Photos are not written to Glide's disk cache, so each one is fetched over the
            // network again once it drops out of the memory cache.
            Glide.with(context).load(product_img_path)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.rwA3_img);
        } else {
            // a reused row drops the photo it was loading for its former car
            Glide.with(context).clear(holder.rwA3_img);
            // Default thumbnail for cars whose photo file name is empty.
            holder.rwA3_img.setImageResource(R.drawable.img_car_thumb);
        }

        // 차량명
        String sCarName = getArrData.get(position).get("sCarName1") + " " + getArrData.get(position).get("sCarName2") + " " + getArrData.get(position).get("sCarName3");
        // A missing name part shows as the text "null", and an empty one leaves a double space.
        holder.rwA3_carName.setText(sCarName);
        // 차량번호
        holder.rwA3_carNum.setText(getArrData.get(position).get("sCarProductNum"));

        // 판매완료 차량은 회색 배경
        if(Objects.equals(getArrData.get(position).get("sCarStatus"), "9")) {
            // Both branches set a color because a recycled row would otherwise keep the background
            // of the car it showed before.
            holder.rwA3_bg.setBackgroundColor(context.getResources().getColor(R.color.mGray, null));
        } else {
            holder.rwA3_bg.setBackgroundColor(context.getResources().getColor(R.color.white, null));
        }
    }

    @Override
    public int getItemCount() {
        return getArrData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayoutCompat rwA3_bg; //RecyclerView의 bg색 변경을 위한 부분
        AppCompatImageView rwA3_img; // 차량 이미지
        AppCompatTextView rwA3_carName; // 차량 명
        AppCompatTextView rwA3_carNum; // 차량 번호

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            rwA3_bg = itemView.findViewById(R.id.rwA3_bg);
            rwA3_img = itemView.findViewById(R.id.rwA3_img);
            rwA3_carName = itemView.findViewById(R.id.rwA3_carName);
            rwA3_carNum = itemView.findViewById(R.id.rwA3_carNum);

            // getAdapterPosition is read at tap time rather than bind time, so the position stays
            // current after items move.
            itemView.setOnClickListener(view -> mListener.onItemSelected(view, getAdapterPosition()));
        }
    }
}
