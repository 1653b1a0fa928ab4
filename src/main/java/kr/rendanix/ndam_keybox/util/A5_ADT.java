/*
 * Fills ListView rows with car key in/out records, each a map of string fields, turning raw values
 * into display text. Each row shows car name parts, a plate number, a location or a sold mark, an
 * in/out direction with a color, the dealer store and contact, and a reformatted timestamp.
 * getView inflates row_a5 only when the list offers no view to recycle, and it keeps the looked-up
 * views in a ViewHolder stored as the row's tag. On every call it overwrites each text and color,
 * so a recycled row keeps nothing from its last record. Empty strings become "-" for most fields.
 */
package kr.rendanix.ndam_keybox.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import kr.rendanix.ndam_keybox.R;

public class A5_ADT extends BaseAdapter {

    /**
     * Kept by reference, so the owner must call notifyDataSetChanged after changing the list.
     */
    ArrayList<HashMap<String, String>> dataArr;
    Context context;
    LayoutInflater layoutInflater;

    public A5_ADT(Context context, ArrayList<HashMap<String, String>> dataArr) {
        super();
        this.context = context;
        this.dataArr = dataArr;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dataArr.size();
    }

    @Override
    public Object getItem(int position) {
        return dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a record when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. convertView 가 null인 경우 최초 1회 객체화하고 xml에서 역으로 view 불러오기
        ViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = layoutInflater.inflate(R.layout.row_a5, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.rA5_carName = convertView.findViewById(R.id.rA5_carName); // 차량명1
            viewHolder.rA5_carName2 = convertView.findViewById(R.id.rA5_carName2); // 차량명2
            viewHolder.rA5_carNum = convertView.findViewById(R.id.rA5_carNum); // 차량번호
            viewHolder.rA5_map = convertView.findViewById(R.id.rA5_map); // 위치
            viewHolder.rA5_set = convertView.findViewById(R.id.rA5_set); // 입고 or 출고 세트
            viewHolder.rA5_set2 = convertView.findViewById(R.id.rA5_set2); // 세트(부연설명)
            viewHolder.rA5_dealerStore = convertView.findViewById(R.id.rA5_dealerStore); // 대리점명
            viewHolder.rA5_dealerName = convertView.findViewById(R.id.rA5_dealerName); // 대리점 담당자 이름
            viewHolder.rA5_date = convertView.findViewById(R.id.rA5_date); // 등록날짜

            // The tag lets a recycled row reuse these lookups instead of calling findViewById
            // again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 2. 생성된 xml의 각 view에 적절한 데이터 삽입
        viewHolder.rA5_carName.setText(dataArr.get(position).get("sCarName1")+" "+dataArr.get(position).get("sCarName3")); // 차량명1
        // Only name parts 1 and 3 form the first line and part 5 the second; parts 2 and 4 are not
        // shown in this row.
        viewHolder.rA5_carName2.setText(dataArr.get(position).get("sCarName5")); // 차량명2

        // 차량번호
        if(!Objects.equals(dataArr.get(position).get("sCarProductNum"), ""))
            viewHolder.rA5_carNum.setText(dataArr.get(position).get("sCarProductNum"));
        else
            viewHolder.rA5_carNum.setText("-");

        // 위치정보 표시
        if(!Objects.equals(dataArr.get(position).get("sMapName"), "")) {
            // Colors are set in every branch because a recycled row would otherwise keep the red
            // or gray of its last record; a known location takes precedence over status 9.
            viewHolder.rA5_map.setTextColor(Color.BLACK);
            viewHolder.rA5_map.setText(dataArr.get(position).get("sMapName")+"\n"+dataArr.get(position).get("sMapPointName"));
        } else if(Objects.equals(dataArr.get(position).get("sCarStatus"), "9")) { // 판매완료
            viewHolder.rA5_map.setTextColor(Color.RED);
            viewHolder.rA5_map.setText("판매\n완료");
        } else {
            viewHolder.rA5_map.setTextColor(Color.GRAY);
            viewHolder.rA5_map.setText("-");
        }

        // 입고 or 출고 SET
        if(Objects.equals(dataArr.get(position).get("sCarKeyInOutSet"), "1")) { // 입고(반납)
            // Only the exact value "1" counts as in; null, empty or any other value falls to the
            // out branch.
            viewHolder.rA5_set.setTextColor(context.getResources().getColor(R.color.mBlue, null));
            viewHolder.rA5_set.setText("입고");
            viewHolder.rA5_set2.setText("(반납)");
        } else { // 출고(대여)
            viewHolder.rA5_set.setTextColor(context.getResources().getColor(R.color.mOrange, null));
            viewHolder.rA5_set.setText("출고");
            viewHolder.rA5_set2.setText("(대여)");
        }

        // 대리점명
        viewHolder.rA5_dealerStore.setText(!Objects.equals(dataArr.get(position).get("sRentStore"), "")?dataArr.get(position).get("sRentStore"):"-");

        // 대리점 담당자 이름
        viewHolder.rA5_dealerName.setText(!Objects.equals(dataArr.get(position).get("sRentName"), "")?dataArr.get(position).get("sRentName"):"-");


        // 등록날짜
        if(Objects.requireNonNull(dataArr.get(position).get("sCarKeyInOutRegDate")).length()>=14) {
            // 위 조건문에서 글자수를 체크하고 아래에서 substring을 해야 에러가 발생하지 않음
            String yr = Objects.requireNonNull(dataArr.get(position).get("sCarKeyInOutRegDate")).substring(2, 4); // 년
            // Characters 2 to 13 of a YYYYMMDDhhmmss value become "YY.MM.DD", a line break, and
            // "hh:mm:ss", so the century digits and anything past the 14th character are dropped.
            String mo = "."+Objects.requireNonNull(dataArr.get(position).get("sCarKeyInOutRegDate")).substring(4, 6); // 월
            String dt = "."+Objects.requireNonNull(dataArr.get(position).get("sCarKeyInOutRegDate")).substring(6, 8); // 일
            String ho = "\n"+Objects.requireNonNull(dataArr.get(position).get("sCarKeyInOutRegDate")).substring(8, 10); // 시
            String mi = ":"+Objects.requireNonNull(dataArr.get(position).get("sCarKeyInOutRegDate")).substring(10, 12); // 분
            String se = ":"+Objects.requireNonNull(dataArr.get(position).get("sCarKeyInOutRegDate")).substring(12, 14); // 초
            viewHolder.rA5_date.setText(yr+mo+dt+ho+mi+se);
        } else {
            // A value shorter than 14 characters is shown as is, an empty one clears the text, and
            // a missing key throws from requireNonNull above.
            if(Objects.requireNonNull(dataArr.get(position).get("sCarKeyInOutRegDate")).isEmpty()) { // 빈 문자열
                viewHolder.rA5_date.setText(null);
            } else {
                viewHolder.rA5_date.setText(dataArr.get(position).get("sCarKeyInOutRegDate"));
            }
        }

        // Returns the inflated or recycled row, now filled.
        return convertView;
    }

    // viewHolder: 반복되는 요청에서 xml을 반자동으로 활용하는 구간
    private static class ViewHolder {
        /**
         * Views are looked up once per inflated row and reused on each later getView for that row.
         */
        AppCompatTextView rA5_carName;
        AppCompatTextView rA5_carName2;
        AppCompatTextView rA5_carNum;
        AppCompatTextView rA5_map;
        AppCompatTextView rA5_set;
        AppCompatTextView rA5_set2;
        AppCompatTextView rA5_dealerStore;
        AppCompatTextView rA5_dealerName;
        AppCompatTextView rA5_date;
    }
}
