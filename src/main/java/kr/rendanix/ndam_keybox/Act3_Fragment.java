/*
 * Shows one car card, with the car's photo or a default thumbnail plus its name and number, all
 * taken from the fragment's arguments.
 */
package kr.rendanix.ndam_keybox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Objects;

public class Act3_Fragment extends Fragment {
    /**
     * Holds CAR_IMG, CAR_CODE, CAR_NAME and CAR_NUM in that order; entries stay null when no
     * arguments are given.
     */
    String[] exData = new String[4];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            exData[0] = getArguments().getString("CAR_IMG");
            exData[1] = getArguments().getString("CAR_CODE");
            exData[2] = getArguments().getString("CAR_NAME");
            exData[3] = getArguments().getString("CAR_NUM");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rowRoot = inflater.inflate(R.layout.row_a3, container, false);
        AppCompatImageView carImg = rowRoot.findViewById(R.id.rwA3_img);
        AppCompatTextView carName = rowRoot.findViewById(R.id.rwA3_carName);
        AppCompatTextView carNum = rowRoot.findViewById(R.id.rwA3_carNum);

        // An empty image name shows the bundled thumbnail. Otherwise the URL is the image path,
        // the car code, a slash and the image name, loaded by Glide with the disk cache turned
        // off.
        if (Objects.equals(exData[0], "")) {
            carImg.setImageResource(R.drawable.img_car_thumb);
        } else {
            String imageUrl = "https://img.vehiclestore.example/image_product/" + exData[1] + "/" + exData[0];
            Glide.with(this).load(imageUrl).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).into(carImg);
        }

        carName.setText(exData[2]);
        carNum.setText(exData[3]);

        return rowRoot;
    }
}
