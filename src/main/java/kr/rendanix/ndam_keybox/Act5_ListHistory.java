/*
 * Shows parking-key records, either the in/out history for one month or the keys not yet returned,
 * in a ListView backed by getDataArr and A5_ADT. Every load goes through getKeysList, which runs
 * the `psDAMkey_getData4` procedure via `sr.Procedure_List` on an IO thread and then parses the
 * JSON on the main thread. Refresh, search, voice input, the checkbox, the month picker and the
 * floor picker all reset `paging` to 0 and reload; the footer button raises it by 500 and appends
 * the next page. Tapping a row opens plzKey's detail popup, which can send a key request. Floor
 * choice persists in prefKB, and listLoads holds the list subscriptions until onDestroy.
 */
package kr.rendanix.ndam_keybox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kr.rendanix.ndam_keybox.util.A5_ADT;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act5_ListHistory extends AppBase {
	/**
	 * Rows for the list, each a copy of the template map filled in getKeysList; passed to the
	 * adapter at creation, so every change here is followed by notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> getDataArr;
	ListView a5_list;
	AppCompatEditText a5_edit;
	AppCompatTextView rA5_date;
	AppCompatButton foot_more;
	A5_ADT a5_adt;
	AppCompatTextView a5_cnt;
	/**
	 * Mode from the "LIST" intent extra, sent as the first procedure argument; "KEY_HISTORY"
	 * selects monthly history, and any other value (null included) the not-returned list.
	 */
	private String exFlag = "";
	/**
	 * Month filter as "yyyyMM"; stays empty in not-returned mode.
	 */
	private String searchDate = "";
	/**
	 * Row offset sent to the procedure; 0 means the list is cleared before loading, and any other
	 * value means rows are appended.
	 */
	private int paging = 0;
	AppCompatTextView rA5_floor;
	AppCompatCheckBox a5_check_9;
	// floor and key list requests still running; they end with the screen
	final CompositeDisposable listLoads = new CompositeDisposable();

	@SuppressLint({"Recycle", "SimpleDateFormat"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act5_history);

		Intent exIntent = getIntent();
		exFlag = exIntent.getStringExtra("LIST");

		AppCompatImageButton a5_refresh = findViewById(R.id.a5_refresh);
		AppCompatTextView a5_text = findViewById(R.id.a5_title);
		AppCompatTextView rA5_icon = findViewById(R.id.rA5_dateIcon);
		LinearLayoutCompat rA5_box = findViewById(R.id.rA5_dateBox);
		a5_edit = findViewById(R.id.a5_edit);
		a5_list = findViewById(R.id.a5_list);
		a5_check_9 = findViewById(R.id.a5_check_9);
		rA5_floor = findViewById(R.id.rA5_floor);

		rA5_date = findViewById(R.id.rA5_date);
		rA5_date.setText(getNowDate("yyyy.MM"));
		a5_cnt = findViewById(R.id.a5_cnt);

		getDataArr = new ArrayList<>();
		a5_adt = new A5_ADT(Act5_ListHistory.this, getDataArr);
		a5_list.setAdapter(a5_adt);
		// The clicked row index is used directly as the index into getDataArr.
		a5_list.setOnItemClickListener((parent, view, position, id) -> plzKey(position));

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams")
		View view = layoutInflater.inflate(R.layout.row_footer, null);
		// The footer carries foot_more, which stays disabled until getKeysList's onComplete finds
		// fewer loaded rows than the reported total.
		a5_list.addFooterView(view);
		foot_more = view.findViewById(R.id.foot_more);
		foot_more.setEnabled(false);
		foot_more.setOnClickListener(footerView -> {
			// Only the offset changes, so onSubscribe keeps existing rows and the new page is
			// appended to them.
			paging += 500;
			getKeysList();
		});

		// 새로고침
		a5_refresh.setOnClickListener(view1 -> {
			RotateAnimation rotateAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnim.setDuration(600);
			rotateAnim.setInterpolator(new LinearInterpolator());
			view1.startAnimation(rotateAnim);
			rotateAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Runs when the 600 ms spin ends, so the reload starts after the animation. It
					// clears the search text and restarts from offset 0.
					a5_edit.setText(null);
					paging = 0;
					getKeysList();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		});

		// Either toggle direction clears the search and reloads, because the check state changes
		// the last procedure argument.
		a5_check_9.setOnCheckedChangeListener((compoundButton, b) -> {
			a5_edit.setText(null);
			paging = 0;
			getKeysList();
		});

		// 조회 월 선택
		rA5_box.setOnClickListener(rA5_view -> {
			// Defaults to the current month, then takes the year and month from a "yyyy.MM" label
			// split on the dot. Shorter labels such as "전체" keep the defaults.
			int inYear =  Integer.parseInt(getNowDate("yyyy"));
			int inMonth =  Integer.parseInt(getNowDate("MM"));

			if (rA5_date.getText().toString().length() >= 6) {
				String[] tStr = rA5_date.getText().toString().split("[.]");
				inYear = Integer.parseInt(tStr[0]);
				inMonth = Integer.parseInt(tStr[1]);
			}

			NumberPicker yearP = new NumberPicker(new ContextThemeWrapper(Act5_ListHistory.this, R.style.numberPickerCustom));
				// FOCUS_BLOCK_DESCENDANTS keeps the picker's inner text field from taking focus, so
				// values change only by scrolling.
				yearP.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				// Years offered run from ten years before the current year up to the current year.
				yearP.setMaxValue(Integer.parseInt(getNowDate("yyyy")));
				yearP.setMinValue(Integer.parseInt(getNowDate("yyyy")) - 10);
				yearP.setValue(inYear);

			NumberPicker monthP = new NumberPicker(new ContextThemeWrapper(Act5_ListHistory.this, R.style.numberPickerCustom));
				monthP.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				monthP.setMaxValue(12);
				monthP.setMinValue(1);
				monthP.setValue(inMonth);

			View spacer = new View(Act5_ListHistory.this);

			LinearLayoutCompat npBox = new LinearLayoutCompat(Act5_ListHistory.this);
				npBox.setOrientation(LinearLayoutCompat.HORIZONTAL);
				npBox.setGravity(Gravity.CENTER);

			AppCompatTextView numP1 = new AppCompatTextView(Act5_ListHistory.this);
				numP1.setText("년");

			AppCompatTextView numP2 = new AppCompatTextView(Act5_ListHistory.this);
				numP2.setText("월");

			npBox.addView(yearP);
			npBox.addView(numP1);
			// A 100-pixel-wide spacer with zero height separates the year and month pickers.
			npBox.addView(spacer, new LinearLayoutCompat.LayoutParams(100, 0, 0f));
			npBox.addView(monthP);
			npBox.addView(numP2);

			new AlertDialog.Builder(Act5_ListHistory.this).setTitle("[ 검색 일자를 선택하세요 ]")
			.setPositiveButton("확인", (dialogInterface, i) -> {
				paging = 0;
				a5_edit.setText(null);
				// The month is padded by setZeroNum, so month 3 shows as ".03" and searchDate ends
				// in "03".
				rA5_date.setText(yearP.getValue() + "." + setZeroNum(monthP.getValue()));
				// Picking a month always switches to history mode, since only that mode filters by
				// month.
				exFlag = "KEY_HISTORY";
				searchDate = yearP.getValue() + setZeroNum(monthP.getValue());
				getKeysList();
			}).setView(npBox).show();
		});

		// 층 선택
		findViewById(R.id.rA5_floorBox).setOnClickListener(view4 -> setFloorList());

		// 검색
		AppCompatButton a5_ok = findViewById(R.id.a5_edit_ok);
		a5_ok.setOnClickListener(view5 -> {
			// An empty field acts like refresh, with a spin followed by a full reload. A single
			// character is rejected, and two or more characters reload from offset 0.
			if (Objects.requireNonNull(a5_edit.getText()).toString().isEmpty()) {
				a5_refresh.performClick();
			} else {
				if (a5_edit.getText().toString().length() == 1) {
					customDialog(Act5_ListHistory.this, "[ 검색 오류 ]", "최소 2자 이상 입력해주세요.");
				} else {
					paging = 0;
					getKeysList();
				}
			}
		});

		// 마이크
		AppCompatImageButton a5_voice = findViewById(R.id.a5_btn_voice);
		a5_voice.setOnClickListener(view7 -> {
			PopSpeech popSpeech = new PopSpeech(Act5_ListHistory.this);
			popSpeech.show();
			popSpeech.setOnDismissListener(dialog -> {
				// Only a non-empty speech result is used; it then goes through the same length
				// checks as typed text.
				if (!popSpeech.getSpeechData().isEmpty()) {
					a5_edit.setText(popSpeech.getSpeechData());
					a5_ok.performClick();
				}
			});
		});

		a5_edit.setOnKeyListener((view6, keyCode, event) -> {
			// Enter on key-down runs the search and consumes the event; the key-up still returns
			// false.
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
				a5_ok.performClick();
				return true;
			}
			return false;
		});

		// History mode starts on the current month. The other mode shows "전체", disables the month
		// box, hides its icon and sends an empty month.
		if (Objects.equals(exFlag, "KEY_HISTORY")) {
			a5_text.setText("  주차키 입/출고 목록  ");
			searchDate = getNowDate("yyyyMM");
			getKeysList();
		} else {
			a5_text.setText("  주차키 미입고 목록  ");
			rA5_date.setText("전체");
			rA5_box.setEnabled(false);
			rA5_icon.setVisibility(View.GONE);
			searchDate = "";
			getKeysList();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reapplied each time the screen becomes visible, with defaults "전체" and "ALL".
		// getKeysList reads FLOOR_CODE itself with its own default "0".
		rA5_floor.setText(prefKB.getString("FLOOR_NAME", "전체"));
		rA5_floor.setTag(prefKB.getString("FLOOR_CODE", "ALL"));
	}

	// 주차키 요청
	protected void plzKey(int position) {
		final AlertDialog.Builder popDialog = new AlertDialog.Builder(Act5_ListHistory.this);

		View pop_popup = LayoutInflater.from(this).inflate(R.layout.pop_rent, null);

		LinearLayoutCompat pop_rentBox = pop_popup.findViewById(R.id.pop_rentBox);
		AppCompatImageView pop_rentPic = pop_popup.findViewById(R.id.pop_rentPic);
		AppCompatTextView pop_rentStore = pop_popup.findViewById(R.id.pop_rentStore);
		AppCompatTextView pop_rentName = pop_popup.findViewById(R.id.pop_rentName);
		AppCompatTextView pop_rentTel = pop_popup.findViewById(R.id.pop_rentTel);
		AppCompatTextView pop_rentState = pop_popup.findViewById(R.id.pop_rentState);

		AppCompatTextView pop_keyDate = pop_popup.findViewById(R.id.pop_keyDate);
		AppCompatImageView pop_masterPic = pop_popup.findViewById(R.id.pop_masterPic);
		AppCompatTextView pop_masterStore = pop_popup.findViewById(R.id.pop_masterStore);
		AppCompatTextView pop_masterName = pop_popup.findViewById(R.id.pop_masterName);
		AppCompatTextView pop_masterTel = pop_popup.findViewById(R.id.pop_masterTel);
		AppCompatTextView pop_keyStatus = pop_popup.findViewById(R.id.pop_keyStatus);

		AppCompatButton pop_close = pop_popup.findViewById(R.id.pop_close);
		AppCompatButton pop_plz = pop_popup.findViewById(R.id.pop_plz);

		// 신청회원 정보
		pop_rentStore.setText(getDataArr.get(position).get("sRentStore"));
		pop_rentName.setText(getDataArr.get(position).get("sRentName"));
		// An empty number shows a placeholder; any other number is formatted for the device's
		// country.
		if (Objects.equals(getDataArr.get(position).get("sRentTel"), "")) {
			pop_rentTel.setText("(연락처 없음)");
		} else {
			pop_rentTel.setText(PhoneNumberUtils.formatNumber(getDataArr.get(position).get("sRentTel"), Locale.getDefault().getCountry()));
		}
		// A non-empty sRentDate needs at least 14 characters in yyyyMMddHHmmss order. These are
		// rebuilt as "yyyy.MM.dd  HH:mm:ss", and shorter text makes substring throw.
		if (!Objects.equals(getDataArr.get(position).get("sRentDate"), "")) {
			String kType = Objects.requireNonNull(getDataArr.get(position).get("sRentDate")).substring(0, 4);
			String kDate = "." + Objects.requireNonNull(getDataArr.get(position).get("sRentDate")).substring(4, 6);
			String kTime = "." + Objects.requireNonNull(getDataArr.get(position).get("sRentDate")).substring(6, 8);

			String kHour = "  " + Objects.requireNonNull(getDataArr.get(position).get("sRentDate")).substring(8, 10);
			String kMinute = ":" + Objects.requireNonNull(getDataArr.get(position).get("sRentDate")).substring(10, 12);
			String kSecond = ":" + Objects.requireNonNull(getDataArr.get(position).get("sRentDate")).substring(12, 14);

			pop_keyDate.setText(kType + kDate + kTime + kHour + kMinute + kSecond);
		} else {
			pop_keyDate.setText(null);
		}

		// A photo loads only when a file name is present. The disk cache is off, so each popup
		// fetches the image again, with the thumbnail shown meanwhile.
		if (!Objects.equals(getDataArr.get(position).get("sRentPic"), "")) {
			String imgUrl = "https://images.example/image_user/" + getDataArr.get(position).get("sRentPic");
			Glide.with(Act5_ListHistory.this).load(imgUrl).skipMemoryCache(false)
			.diskCacheStrategy(DiskCacheStrategy.NONE)
			.placeholder(R.drawable.img_user_thumb).into(pop_rentPic);
		}

		// 차주 정보
		pop_masterStore.setText(getDataArr.get(position).get("sMasterStore"));
		pop_masterName.setText(getDataArr.get(position).get("sMasterName"));
		if (Objects.equals(getDataArr.get(position).get("sMasterTel"), "")) {
			pop_masterTel.setText("(연락처 없음)");
		} else {
			pop_masterTel.setText(PhoneNumberUtils.formatNumber(getDataArr.get(position).get("sMasterTel"), Locale.getDefault().getCountry()));
		}
		if (!Objects.equals(getDataArr.get(position).get("sMasterPic"), "")) {
			String imgUrl = "https://images.example/image_user/" + getDataArr.get(position).get("sMasterPic");
			Glide.with(Act5_ListHistory.this).load(imgUrl).skipMemoryCache(false)
			.diskCacheStrategy(DiskCacheStrategy.NONE)
			.placeholder(R.drawable.img_user_thumb).into(pop_masterPic);
		}

		popDialog.setView(pop_popup);
		AlertDialog popup = popDialog.create();
		Objects.requireNonNull(popup.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		pop_close.setOnClickListener(v -> popup.dismiss());
		// A state of "2" means the key is out. Such rows show the request button, the orange style
		// and the 출고일 label; all other states get the blue style, the 입고일 label and no button.
		if (Objects.equals(getDataArr.get(position).get("sCarKeyInOutSet"), "2")) {
			pop_plz.setVisibility(View.VISIBLE);
			pop_keyStatus.setText("출고일 : ");

			pop_rentState.setText("대여");
			pop_rentState.setTextColor(getColor(R.color.mOrange));
			pop_rentState.setBackgroundResource(R.drawable.bord_orange_r20);
			pop_rentBox.setBackgroundResource(R.drawable.bord_orange_r20);
		} else {
			pop_plz.setVisibility(View.GONE);
			pop_keyStatus.setText("입고일 : ");

			pop_rentState.setText("반납");
			pop_rentState.setTextColor(getColor(R.color.mBlue));
			pop_rentState.setBackgroundResource(R.drawable.bord_blue_r20);
			pop_rentBox.setBackgroundResource(R.drawable.bord_blue_r20);
		}

		pop_plz.setOnClickListener(v -> {
			// Sends KEY_BACK with the rent code and product number, with their quotes doubled. The
			// call runs on an IO thread with no observer and is not in listLoads, so its result is
			// ignored and the toast appears whatever happens.
			if (Objects.equals(getDataArr.get(position).get("sCarKeyInOutSet"), "2")) {
				String sqlStore = "psDAMkey_getData4 'KEY_BACK','','" + sqlLiteral(getDataArr.get(position).get("sRentCode"))
				+ "','" + sqlLiteral(getDataArr.get(position).get("sCarProductNum")) + "','','','" + getNowVer() + "'";

				Observable.create(emitter -> {
					emitter.onNext(sr.Procedure_List(sqlStore, getPackageName()));
					emitter.onComplete();
				}).subscribeOn(Schedulers.io()).subscribe();

				Toast.makeText(getApplicationContext(), "메세지를 전송하였습니다.", Toast.LENGTH_SHORT).show();
				popup.dismiss();
			} else {
				popup.dismiss();
            }
		});

		popup.setCancelable(true);
		popup.show();
	}

	@SuppressLint("SimpleDateFormat")
	private String getNowDate(String format) {
		Date currentTime = Calendar.getInstance().getTime();
		// The fixed Korean locale keeps the digits and month numbering independent of the device's
		// language.
		return new SimpleDateFormat(format, Locale.KOREA).format(currentTime);
	}

	/**
	 * Pads one-digit values to two characters, so 3 becomes "03" while 12 stays "12".
	 */
	private String setZeroNum(int num) {
		String mNum = String.valueOf(num);
		if (num < 10) {
			mNum = "0" + num;
		}
		return mNum;
	}

	// 프로시저 인자의 작은따옴표는 이중으로 처리
	private String sqlLiteral(String value) {
		// String.valueOf turns a null argument into the text "null"; every single quote is
		// doubled, so a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}

	// 층 선택
	@SuppressWarnings("ReassignedVariable")
	protected void setFloorList() {
		// flArr always starts with the "전체" entry with code "0", which matches getKeysList's
		// default floor code. inFlr is the two-key template copied for each server row.
		ArrayList<HashMap<String, String>> flArr = new ArrayList<>();
		HashMap<String, String> inFlr = new HashMap<>();
		String sqlStore = "psDAMkey_getData4 'FLOOR_LIST','','','','','','" + getNowVer() + "'";

		Observable.<String>create(emitter -> {
			emitter.onNext(sr.Procedure_List(sqlStore, getPackageName()));
			emitter.onComplete();
		}).subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
			@Override
			public void onSubscribe(Disposable d) {
				listLoads.add(d);
				loading.setCancelable(true);
				loading.show();
				// The offset is reset here, before a floor is chosen, so the reload after
				// selection starts from the first page.
				paging = 0;
				flArr.clear();
				HashMap<String, String> mHashMap = new HashMap<>();
				mHashMap.put("sMapName", "전체");
				mHashMap.put("sMapCode", "0");
				flArr.add(mHashMap);

				inFlr.put("sMapName", "");
				inFlr.put("sMapCode", "");
			}

			@Override
			public void onNext(String value) {
				try {
					JSONObject object = new JSONObject(value);
					String jResult = object.get(sr.getRESULT()).toString();
					String jMessage = object.get(sr.getMESSAGE()).toString();

					// Floors are accepted only when the result is "true" and the message equals
					// the success value; otherwise only the "전체" entry remains.
					if (jResult.equals("true") && jMessage.equals(sr.getSUCCESS())) {
						JSONArray jArray = object.getJSONArray(sr.getBODY());
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							// Only the template's keys are copied from each row. Other fields are
							// ignored, and absent ones stay "".
							HashMap<String, String> map = new HashMap<>(inFlr);
							for (Map.Entry<String, String> entry : map.entrySet()) {
								if (obj.has(entry.getKey())) {
									map.put(entry.getKey(), obj.get(entry.getKey()).toString());
								}
							}
							flArr.add(map);
						}
					}
				} catch (JSONException e) {
					Log.e("zz:exr", e.toString());
				}
			}

			@Override
			public void onError(Throwable e) {
				Log.e("zz:err", e.toString());
				onComplete(); // a failed call ends as an answer with nothing in it
			}

			@Override
			public void onComplete() {
				// A size of 1 means no floor arrived, whether from an empty answer, a parse
				// failure or an error. The method shows the error dialog and returns early.
				if (flArr.size() == 1) {
					loading.dismiss();
					customDialog(Act5_ListHistory.this, "[ 불러오기 오류 ]", "데이터를 불러올 수 없습니다.");
					return;
				} else {
					String[] getFl = new String[flArr.size()];
					String[] getFlCode = new String[flArr.size()];
					for (int i = 0; i < flArr.size(); i++) {
						getFl[i] = flArr.get(i).get("sMapName");
						getFlCode[i] = flArr.get(i).get("sMapCode");
					}

					new AlertDialog.Builder(Act5_ListHistory.this).setTitle("[ 검색 층을 선택하세요. ]")
					.setItems(getFl, (dialogInterface, i) -> {
						rA5_floor.setText(getFl[i]);
						rA5_floor.setTag(getFlCode[i]);
						// Both values go through the same editor, and the apply call commits name
						// and code together.
						prefKB_e.putString("FLOOR_NAME", getFl[i]);
						prefKB_e.putString("FLOOR_CODE", getFlCode[i]).apply();
						paging = 0;
						getKeysList();
					})
					.setCancelable(true)
					.setPositiveButton("확인", null)
					.show();
				}

				if (loading.isShowing()) {
					loading.dismiss();
				}
			}
		});
	}

	// 주차키 목록
	@SuppressWarnings("ReassignedVariable")
	protected void getKeysList() {
		String cnt9 = "N";
		// The checkbox becomes the last procedure argument as "Y" or "N".
		if (a5_check_9.isChecked()) {
			cnt9 = "Y";
		}
		HashMap<String, String> inKeyMap = new HashMap<>();
		// 검색어의 작은따옴표는 이중으로 처리
		String sqlStore = "psDAMkey_getData4 '" + sqlLiteral(exFlag) + "','','"
			+ Objects.requireNonNull(a5_edit.getText()).toString().trim().replace("'", "''") + "','"
			+ sqlLiteral(prefKB.getString("FLOOR_CODE", "0"))
			+ "','" + sqlLiteral(searchDate) + "','" + paging + "','" + cnt9 + "'";

		Observable.<String>create(emitter -> {
			emitter.onNext(sr.Procedure_List(sqlStore, getPackageName()));
			emitter.onComplete();
		}).subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
			@Override
			public void onSubscribe(Disposable d) {
				listLoads.add(d);
				// Scrolls to the top first; rows are cleared only for offset 0, and the adapter is
				// refreshed before the loading dialog appears.
				if (!getDataArr.isEmpty()) {
					a5_list.setSelection(0);
				}
				if (paging == 0) {
					getDataArr.clear();
				}
				a5_adt.notifyDataSetChanged();
				loading.show();

				// Template for every row: fields missing from the JSON stay "" and iTotalCnt stays
				// "0", so later lookups never see an absent key.
				inKeyMap.put("iTotalCnt", "0");
				inKeyMap.put("sCarKeyInOutSet", "");
				inKeyMap.put("sCarKeyInOutRegDate", "");
				inKeyMap.put("sCarProductCode", "");
				inKeyMap.put("sCarProductNum", "");
				inKeyMap.put("sMapName", "");
				inKeyMap.put("sMapPointName", "");
				inKeyMap.put("sCarName1", "");
				inKeyMap.put("sCarName2", "");
				inKeyMap.put("sCarName3", "");
				inKeyMap.put("sCarName5", "");
				inKeyMap.put("sCarStatus", "");
				inKeyMap.put("sCarImportType", "");

				inKeyMap.put("sRentDate", "");
				inKeyMap.put("sRentCode", "");
				inKeyMap.put("sRentName", "");
				inKeyMap.put("sRentTel", "");
				inKeyMap.put("sRentPic", "");
				inKeyMap.put("sRentStore", "");

				inKeyMap.put("sMasterPic", "");
				inKeyMap.put("sMasterCode", "");
				inKeyMap.put("sMasterName", "");
				inKeyMap.put("sMasterTel", "");
				inKeyMap.put("sMasterStore", "");
			}

			@Override
			public void onNext(String value) {
				try {
					JSONObject object = new JSONObject(value);
					String jResult = object.get(sr.getRESULT()).toString();
					JSONArray jArray = object.getJSONArray(sr.getBODY());

					// Only the result and a non-empty body are checked here. A missing body makes
					// getJSONArray throw, which is caught and logged, so no rows are added.
					if (jResult.equals("true") && jArray.length() >= 1) {
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<>(inKeyMap);
							for (Map.Entry<String, String> entry : map.entrySet()) {
								if (obj.has(entry.getKey())) {
									map.put(entry.getKey(), obj.get(entry.getKey()).toString());
								}
							}
							getDataArr.add(map);
						}
					}
				} catch (JSONException e) {
					Log.e("zz:exr", e.toString());
				}
			}

			@Override
			public void onError(Throwable e) {
				Log.e("zz:err", e.toString());
				onComplete(); // a failed call ends as an answer with nothing in it
			}

			@Override
			public void onComplete() {
				String footer = "";
				int getSize = 0;

				foot_more.setTextColor(getResources().getColor(android.R.color.darker_gray, null));
				foot_more.setEnabled(false);

				if (!getDataArr.isEmpty()) {
					// The total comes from the first row's iTotalCnt and must parse as an integer.
					// With 500 of 1234 loaded, the footer reads "더 보기 (500 / 1,234)" and is
					// enabled; once all rows are loaded it shows the count instead.
					getSize = Integer.parseInt(Objects.requireNonNull(getDataArr.get(0).get("iTotalCnt")));
					if (getDataArr.size() < getSize) {
						footer = "더 보기 (" + theComma(getDataArr.size()) + " / " + theComma(getSize) + ")";

						foot_more.setTextColor(getResources().getColor(R.color.blk_to_org, null));
						foot_more.setEnabled(true);
					} else {
						footer = "총 " + theComma(getDataArr.size()) + " 대의 차량이 검색되었습니다.";

					}
					a5_cnt.setText("(" + theComma(getSize) + ")");
				} else {
					// No rows gives a zero count and a disabled footer.
					a5_cnt.setText("(0)");
					footer = "총 0 대의 차량이 검색되었습니다.";
				}

				a5_adt.notifyDataSetChanged();
				foot_more.setText(footer);
				if (loading.isShowing()) {
					loading.dismiss();
				}
			}
		});
	}

	protected String theComma(int inputNum) {
		// Groups by thousands: 1234567 becomes "1,234,567" and 0 stays "0".
		DecimalFormat decFormat = new DecimalFormat("###,###");
		return decFormat.format(inputNum);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels floor and list loads still running, so their callbacks no longer touch views or
		// the loading dialog after the screen ends; plzKey's request is not included.
		listLoads.dispose();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so the slide-down animation replaces the default transition for closing
		// this screen.
		overridePendingTransition(R.anim.in_down, R.anim.out_down);
    }
}
