/*
 * Shows and edits the signed-in member's profile: avatar, nickname, birthday, gender, height and
 * weight, skills and daily step target. On creation it fills the rows from saved preferences and
 * then asks the server for the user info, whose reply in handleEvent fills member and the rows.
 * Each editor dialog keeps the choice in a field (target, height, weight, gender) and calls
 * updateInfo, which records the column in updateType and posts it. A successful update re-fetches
 * the info and, for height/weight and target, saves the values to preferences. Avatar changes go
 * from camera or gallery through ImageCropActivity to uploadAvatar.
 */
package com.zalderen.truewear.function;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weigan.loopview.LoopView;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.Member;
import com.zalderen.truewear.fragment.PersonalFragment;
import com.zalderen.truewear.helper.DateUtils;
import com.zalderen.truewear.helper.FileUtils;
import com.zalderen.truewear.helper.ImageUtils;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.NetworkUtils;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.StringUtil;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.helper.UserInfoSaver;
import com.zalderen.truewear.view.CustomDatePicker;
import com.zalderen.truewear.view.CustomDialog;
import com.zalderen.truewear.view.WheelView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity request codes are 1001 for gallery pick, 1002 for camera capture and camera permission,
 * and 3 for the crop result. Server replies arrive in handleEvent keyed 0, 1 and 2.
 */
public class PersonalSettingActivity extends BaseActivity {
	@BindView(R.id.img_icon)
	CircleImageView imgIcon;
	@BindView(R.id.tv_nickname)
	TextView tvNickname;
	@BindView(R.id.tv_brithday)
	TextView tvBrithday;
	@BindView(R.id.tv_sex)
	TextView tvSex;
	@BindView(R.id.tv_skills)
	TextView tvSkills;
	@BindView(R.id.tv_msg)
	TextView tvMsg;
	@BindView(R.id.rel_nickname)
	RelativeLayout relNickname;
	@BindView(R.id.rel_brithday)
	RelativeLayout relBrithday;
	@BindView(R.id.rel_sex)
	RelativeLayout relSex;
	@BindView(R.id.rel_emergency_contact)
	RelativeLayout relEmergencyContact;
	@BindView(R.id.rel_skills)
	RelativeLayout relSkills;
	@BindView(R.id.tv_height_weight)
	TextView tv_height_weight;
	@BindView(R.id.tv_target)
	TextView tv_target;

	private TextView titleTV;// 页面标题TextView
	private TextView rightTitleTV;// 标题右侧 TextView
	private Activity activity;

	/**
	 * Request code for the storage permission. Its result goes on to super, so after granting
	 * access the user taps the avatar row again.
	 */
	private final int storagePermissionCode = 101;
	private ApiClient memberRequest = null;
	private Gson gson;

	private CustomDialog popupDialog;// 更换头像选择 dialog
	private String photoPath;// 头像路径
	/**
	 * File read back after cropping. If it does not exist, the uncropped photoPath is uploaded
	 * instead.
	 */
	private String avatarPath = ServerConfig.imageStoragePath + "photo.png";
	private CustomDatePicker datePicker;
	private Member member;
	/**
	 * Pending gender choice as "1" or "0", seeded from member the first time the sex popup is
	 * built.
	 */
	private String gender = "";
	/**
	 * Column of the most recent updateInfo call. The update reply reads it to decide which values
	 * to save locally, so it reflects only the latest request.
	 */
	private String updateType;// 修改类别
	private PopupWindow sexPopup;
	/**
	 * Height, weight and target are unitless number strings. They are filled from preferences,
	 * changed by the dialogs, and parsed to int to position the wheels.
	 */
	private String height;
	private String weight;
	private String target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_setting);
		activity = this;
		// Binding must come before initViews, which writes into the bound TextViews through
		// refreshLocalInfo.
		ButterKnife.bind(this);
		memberRequest = new ApiClient();
		gson = new Gson();
		initViews();
		requestUserInfo();
		initDatePicker();
	}

	/**
	 * 设置目标步数
	 */
	private void showTargetDialog(View view) {
		final CustomDialog dialog = new CustomDialog(PersonalSettingActivity.this, R.layout.popup_targetcount_dialog);
		dialog.setAnimationStyle(android.R.style.Animation_InputMethod);
		dialog.show(view, Gravity.CENTER);

		final LoopView loopView = (LoopView) dialog.findView(R.id.loopView);
		// 99 entries, from 1000 to 99000 in steps of 1000.
		final List<String> items = new ArrayList<>();
		for(int i=1000; i < 100000; i += 1000) {
			items.add(String.valueOf(i));
		}

		loopView.setListener(new com.weigan.loopview.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// The selection stays in the field until confirm sends it.
				target = items.get(index);
			}
		});
		loopView.setItems(items);
		// Maps the stored target to a wheel index: 5000 gives (5000-1000)/1000 = 4, the fifth
		// item. A stored 0 starts at the first item.
		int targetNum = Integer.valueOf(target);
		if(targetNum != 0) {
			loopView.setInitPosition( (targetNum-1000) / 1000 );
		} else {
			loopView.setInitPosition( 0 );
		}

		Button btn_confirm = (Button) dialog.findView(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// A target still at "0" on confirm means nothing was picked, so the first item,
				// 1000, is sent.
				if( target.equals("0") ) {
					target = items.get(0);
				}
				updateInfo("target", target, "");
			}
		});
	}

	/**
	 * 修改资料
	 * col栏位名   val string值  val2数据值
	 */
	private void updateInfo(String col, String val, String val2) {
		Logger.debug(col + "-------------" + val + "-------------" + val2);
		// Stored before posting so that handleEvent case 2 knows which local values to refresh
		// when the reply arrives.
		updateType = col;
		List<Bean> params = new ArrayList<Bean>();
		params.add(new Bean("col", col));
		params.add(new Bean("val", val));
		params.add(new Bean("val2", val2));
		// Request code 2 routes the reply to handleEvent case 2. Among the calls here, only
		// heightAndWeight fills val2.
		memberRequest.postBeanForm(this, params, "member/updateinfo", true, 2);
	}

	/**
	 * 选择身高体重
	 */
	private void showHeightWeightDialog(View view) {
		final CustomDialog dialog = new CustomDialog(PersonalSettingActivity.this, R.layout.popup_height_weight_dialog);
		dialog.setAnimationStyle(android.R.style.Animation_InputMethod);
		dialog.show(view, Gravity.CENTER);
		WheelView heightWheelView = (WheelView) dialog.findView(R.id.heightWheelView);
		WheelView weightWheelView = (WheelView) dialog.findView(R.id.weightWheelView);
		final List<String> heightList = new ArrayList<String>();
		final List<String> weightList = new ArrayList<String>();

		// Heights run from 80 to 249 cm (170 entries) and weights from 25 to 119 kg (95 entries).
		// Each index is the value minus the first value.
		for(int i=80; i<250; i++) {
			heightList.add(String.valueOf(i)+"cm");
		}
		for(int i=25; i<120; i++) {
			weightList.add(String.valueOf(i)+"kg");
		}

		heightWheelView.setItems(heightList);
		heightWheelView.setOffset(1);

		int tHeight = Integer.valueOf(height);
		if(tHeight != 0) {
			// A stored 170 selects index 90. A stored 0 leaves the wheel at its default position.
			heightWheelView.setSelection(tHeight - 80);
		}

		heightWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				super.onSelected(selectedIndex, item);
				// Strips the unit, so "172cm" becomes "172", the unitless form that is sent and
				// saved.
				height = item.substring(0, item.length() - "cm".length());
				Logger.debug(selectedIndex + "-----height------" + item);
			}
		});

		weightWheelView.setItems(weightList);
		weightWheelView.setOffset(1);

		int tWeight = Integer.valueOf(weight);
		if(tWeight != 0) {
			weightWheelView.setSelection(tWeight - 25);
		}

		weightWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				super.onSelected(selectedIndex, item);
				Logger.debug(selectedIndex + "-----weight------" + item);
				weight = item.substring(0, item.length() - "kg".length());
			}
		});

		Button btn_confirm = (Button) dialog.findView(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭弹窗
				dialog.dismiss();
				// If either value is still "0", both fall back to the first entries, 80 and 25, so
				// the pair is always sent together.
				if(height.equals("0") || weight.equals("0")) {
					height = heightList.get(0).substring(0, heightList.get(0).length() - "cm".length());
					weight = weightList.get(0).substring(0, weightList.get(0).length() - "kg".length());
				}
				updateInfo("heightAndWeight", height, weight);
			}
		});
	}

	/**
	 * 选择性别弹窗
	 */
	private void showSexDialog(View view) {
		final View poplayout;

		// The red flavor and the other flavor use different popup layouts.
		if( ServerConfig.appVersion.equals(ServerConfig.redFlavor) ) {
			poplayout = this.getLayoutInflater().inflate(R.layout.pop_select_sex, null);
		} else {
			poplayout = this.getLayoutInflater().inflate(R.layout.pop_select_sex_blue, null);
		}

		// The popup and its listeners are built only once. gender is seeded from member on that
		// first show only, so the popup waits until the user info reply has loaded member.
		if (member == null) return;
		if (sexPopup == null) {
			sexPopup = new PopupWindow(poplayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			final TextView tv_back = (TextView) poplayout.findViewById(R.id.tv_back);
			final ImageView iv_chooseMan = (ImageView) poplayout.findViewById(R.id.chooseMan);
			final ImageView iv_chooseWoman = (ImageView) poplayout.findViewById(R.id.chooseWoman);
			Button btn_submite = (Button) poplayout.findViewById(R.id.submitBtn);
			final LinearLayout ll_select_man = (LinearLayout) poplayout.findViewById(R.id.chooseManLaytou);
			final LinearLayout ll_select_woman = (LinearLayout) poplayout.findViewById(R.id.chooseWomanLaytou);
			// Gender 1 shows the man mark; any other value shows the woman mark.
			gender = String.valueOf(member.getGender());
			if(member.getGender() == 1) {
				iv_chooseWoman.setVisibility(View.INVISIBLE);
				iv_chooseMan.setVisibility(View.VISIBLE);
			} else {
				iv_chooseWoman.setVisibility(View.VISIBLE);
				iv_chooseMan.setVisibility(View.INVISIBLE);
			}

			ll_select_man.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					iv_chooseMan.setVisibility(View.VISIBLE);
					// The tapped side shows its mark and then hides the other if both are visible,
					// so only one mark remains.
					if( iv_chooseMan.getVisibility() == View.VISIBLE && iv_chooseWoman.getVisibility() == View.VISIBLE) {
						iv_chooseWoman.setVisibility(View.INVISIBLE);
					}
					gender = "1";
				}
			});

			ll_select_woman.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					iv_chooseWoman.setVisibility(View.VISIBLE);
					if( iv_chooseMan.getVisibility() == View.VISIBLE && iv_chooseWoman.getVisibility() == View.VISIBLE) {
						iv_chooseMan.setVisibility(View.INVISIBLE);
					}
					gender = "0";
				}
			});

			btn_submite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup stays open after submit; handleEvent case 2 dismisses it once the
					// update succeeds.
					updateInfo("gender", gender, "");
				}
			});

			tv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sexPopup.dismiss();
				}
			});
		}

		//设置动画效果
		sexPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		sexPopup.setFocusable(true);
		sexPopup.setOutsideTouchable(true);

		// A background drawable is set together with outside-touchable so that touches outside the
		// popup can dismiss it.
		sexPopup.setBackgroundDrawable(new BitmapDrawable());

		sexPopup.setSoftInputMode(2008);

		//设置菜单显示的位置
		sexPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
		CircleImageView iv_headView = (CircleImageView) poplayout.findViewById(R.id.headView);
		String url = (String) PreferenceUtils.getPreference(this, "photo", "");
		ImageUtils.loadImage(iv_headView, url);
	}

	/**
	 * 选择修改头像
	 */
	private void showPhotoDialog(View view) {
		// Runtime permission checks apply above Lollipop MR1, that is, Android 6.0 and later.
		// Older versions go straight to the dialog.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
				// After requesting storage access the method returns without showing the dialog,
				// so the user must tap again once access is granted.
				android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionCode);
				return;
			}
		}

		File imgFolder = new File(ServerConfig.imageStoragePath);
		if(!imgFolder.exists()) {
			// Creates the storage folder that the camera output and the crop step use.
			imgFolder.mkdirs();
		}

		if( ServerConfig.appVersion.equals(ServerConfig.redFlavor) ) {
			popupDialog = new CustomDialog(PersonalSettingActivity.this, R.layout.popup_select_photo);
		} else {
			popupDialog = new CustomDialog(PersonalSettingActivity.this, R.layout.popup_select_photo_blue);
		}
		popupDialog.setAnimationStyle(android.R.style.Animation_Dialog);
		popupDialog.show(view, Gravity.CENTER);

		//拍照
		TextView takePhoto = (TextView) popupDialog.findView(R.id.tv_photograph);
		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
					if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						// 1002 is also the capture request code. onRequestPermissionsResult starts
						// the capture when access is granted.
						android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1002);
	                    return;
					} else{
						// The file is named from the current time: twelve digits in yyMMddhhmmss
						// plus ".JPG". The path is kept in photoPath for the crop step.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddhhmmss", Locale.ENGLISH);
						String timeStamp = dateFormat.format(System.currentTimeMillis());
						String filename = timeStamp + ".JPG";
						photoPath = ServerConfig.imageStoragePath + filename;
						Intent captureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
						Uri captureUri = Uri.fromFile(new File(photoPath));
						captureIntent.putExtra("orientation", 0);
						// EXTRA_OUTPUT makes the camera write the full image to photoPath instead
						// of returning a thumbnail in the result Intent.
						captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
						startActivityForResult(captureIntent, 1002);
					}
				} else {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddhhmmss", Locale.ENGLISH);
					String timeStamp = dateFormat.format(System.currentTimeMillis());
					String filename = timeStamp + ".JPG";
					photoPath = ServerConfig.imageStoragePath + filename;
					Intent captureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
					Uri captureUri = Uri.fromFile(new File(photoPath));
					captureIntent.putExtra("orientation", 0);
					captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
					startActivityForResult(captureIntent, 1002);
				}
			}
		});

		//从相册取图
		TextView comeFromPhoto = (TextView) popupDialog.findView(R.id.tv_albums);
		comeFromPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				// The gallery result returns as 1001 with a content Uri, which onActivityResult
				// resolves to a file path.
				startActivityForResult(intent, 1001);
			}
		});

		ImageView ivCancal = (ImageView) popupDialog.findView(R.id.ivCancal);
		ivCancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
			}
		});
	}

	/**
	 * 请求用户信息
	 */
	private void requestUserInfo() {
		List<Bean> params = new ArrayList<Bean>();
		// Sends an empty form. Request code 1 routes the reply to handleEvent case 1.
		memberRequest.postBeanForm(this, params, "member/userinfo", true, 1);
	}

	/**
	 * 本地读取用户信息
	 */
	private void refreshLocalInfo() {
		String nickName = (String) PreferenceUtils.getPreference(this, "nickName", "");
		String skill = (String) PreferenceUtils.getPreference(this, "skill", "");
		// Overwrites height and weight with the saved values, so empty preferences show "cmkg".
		height = (String) PreferenceUtils.getPreference(this, "height", "");
		weight = (String) PreferenceUtils.getPreference(this, "weight", "");
		tv_height_weight.setText(height + "cm" + weight + "kg");
		tvNickname.setText(nickName);
		tvSkills.setText(skill);
	}

	/***
	 * 选择年月日
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private void initDatePicker() {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date());
		datePicker = new CustomDatePicker(this,new CustomDatePicker.DateSelectListener() {
					@Override
					public void onDateSelected(String time) {
						try {
							// The picker returns "yyyy-MM-dd HH:mm", and only the part before the
							// space is parsed. A parse failure is printed and no update is sent.
							Date selectedDate = DateUtils.parseDate(time.split(" ")[0], "yyyy-MM-dd");
							updateInfo("birthday", dateFormat.format(selectedDate), "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},
				"1900-01-01 00:00", "2100-01-01 00:00");
		datePicker.showSpecificTime(false);// 不显示时和分
		datePicker.setIsLoop(true); // 允许循环滚动
	}

	@Override
	public void handleEvent(Object... object) {
		super.handleEvent(object);

		String data;
		JSONObject jsonObj;
		int status = -1;
		String msg = null;

		// object[0] is the request code given to the ApiClient call (0 avatar upload, 1 user info,
		// 2 field update), and object[1] holds the response body.
		switch((int) object[0]) {
			case 0:
				if (object.length > 0) {
					if (object[1] != null) {
						if (object[1] instanceof String) {
							data = object[1].toString();
							Logger.debug("----------------------success upload=" + data);

							try {
								jsonObj = new JSONObject(data);
								status = jsonObj.optInt("status");
								msg = jsonObj.optString("msg");

								if (status == 0 && msg.equals("success")) {

								}

								File uploadFolder = new File(ServerConfig.imageStoragePath);
								if (uploadFolder.exists()) {
									// After any parseable upload reply, every file in the image
									// storage folder is deleted, including camera shots and crops.
									FileUtils.deleteFiles(uploadFolder);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// The user info is re-fetched even when the reply was empty or unparsable, so the
				// avatar row reloads from the server.
				requestUserInfo();
				break;
			case 1:
				if (object.length > 0) {
					if (object[1] != null) {
						if (object[1] instanceof String) {
							data = object[1].toString();
							Logger.debug(" -------userInfo= " + data);

							try {
								jsonObj = new JSONObject(data);
								status = jsonObj.optInt("status");
								msg = jsonObj.optString("msg");

								if (status == 0) {
									// Persists the reply through UserInfoSaver before mapping its
									// data object onto member.
									UserInfoSaver.saveUserInfo(activity, jsonObj, false);
									String gsonString = jsonObj.getString("data");
									// member is assigned only here, and the sex popup waits for
									// it.
									member = gson.fromJson(gsonString, Member.class);
									tvNickname.setText(member.getNickName());
									tv_height_weight.setText(member.getHeight()+"cm" + member.getWeight() + "kg");
									if (member.getBirthday() != null) {
										tvBrithday.setText(member.getBirthday());
									} else {
										tvBrithday.setText("");
									}
									// Gender 1 shows string T0013; anything else shows T0014.
									tvSex.setText((String.valueOf(member.getGender())).equals("1") ? activity.getString(R.string.T0013) : activity.getString(R.string.T0014));
									if (StringUtil.isNotEmpty(member.getSkill())) {
										tvSkills.setText(member.getSkill());
									} else {
										tvSkills.setText("");
									}
									tv_target.setText(String.valueOf(member.getTarget()));
									// The avatar URL is the image server base followed by the
									// member's photo path.
									ImageLoader.getInstance().displayImage(ServerConfig.imageUrl + member.getPhoto(), imgIcon, SApplication.sampledImageOptions);
									// Flags the profile fragment to reload. onResume here also
									// reads this flag and refreshes from preferences.
									PersonalFragment.needRefresh = true;
								} else {
									ToastUtils.showToast(activity, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			case 2: //修改资料
				if (object.length > 0) {
					if (object[1] != null) {
						if (object[1] instanceof String) {
							data = object[1].toString();
							Logger.info(" >>>>>> data = " + data);

							try {
								jsonObj = new JSONObject(data);
								status = jsonObj.optInt("status");
								msg = jsonObj.optString("msg");
								if (status == 0) {
									// The sex popup is dismissed on any successful update,
									// whichever column changed.
									if (sexPopup != null) {
										sexPopup.dismiss();
									}
									// Re-fetches so the rows show server values. Height, weight
									// and target are also saved below because refreshLocalInfo and
									// initViews read them from preferences.
									requestUserInfo();
									if(updateType.equals("heightAndWeight")) {
										PreferenceUtils.putPreference(activity, "height", height);
										PreferenceUtils.putPreference(activity, "weight", weight);
										tv_height_weight.setText( height + "cm" + weight + "kg");
									}
									if(updateType.equals("target")) {
										PreferenceUtils.putPreference(activity, "target", target);
										tv_target.setText(target);
									}
								} else {
									ToastUtils.showToast(activity, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 头像图片上传服务器
	 */
	public void uploadAvatar(String filePath){
		if(!NetworkUtils.isNetworkAvailable(this)){
			ToastUtils.showToast(this, activity.getString(R.string.T0158));
		}else {
			File targetFile = new File(filePath);
			// A missing file shows T0237 and sends nothing. With no network, T0158 is shown
			// instead.
			if (targetFile.exists()) {
				List<Bean> params = new ArrayList<Bean>();
				params.add(new Bean("col", "avatar"));
				params.add(new Bean("val", ""));
				List<Bean> files = new ArrayList<Bean>();
				files.add(new Bean("file", targetFile));
				// Multipart post with col=avatar, an empty val, and the image as part "file".
				// Request code 0 routes the reply to handleEvent case 0.
				memberRequest.postBeanFiles(this, params, files,"member/updateinfo", false, 0);
			}else{
				ToastUtils.showToast(this, activity.getString(R.string.T0237));
			}
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		titleTV = (TextView) activity.findViewById(R.id.tvTitle);
		titleTV.setText(R.string.T0049);
		rightTitleTV = (TextView) activity.findViewById(R.id.title_right);
		rightTitleTV.setVisibility(View.INVISIBLE);

		// Loaded here as well because target, which refreshLocalInfo does not read, must be set
		// before the step dialog parses it.
		height = (String) PreferenceUtils.getPreference(PersonalSettingActivity.this, "height","");
		weight = (String) PreferenceUtils.getPreference(PersonalSettingActivity.this, "weight","");
		target = (String) PreferenceUtils.getPreference(PersonalSettingActivity.this, "target", "");
		refreshLocalInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// needRefresh is set after each successful info load and is not cleared here, so later
		// resumes keep re-reading preferences.
		if (PersonalFragment.needRefresh) {
			refreshLocalInfo();
		}
	}

	/***
	 * 选择照片后结果 从相册拍照后回来的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri;
		switch (requestCode) {
			// Crop result: handled whenever data is non-null, uploading the cropped file or, if it
			// is missing, the original photoPath.
			case 3: //裁剪完头像回来后的上传工作
				if(data != null){
					try {
						uri = Uri.fromFile(new File(avatarPath)); //获取裁剪完头像路径
						File file = ImageUtils.getFileFromUri(uri);
						if(file.exists()){
							String avatar = file.getAbsolutePath();
							uploadAvatar(avatar);
						}else{
							uploadAvatar(photoPath);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				// Unhandled outcomes of these three codes return before super.onActivityResult.
				// Handled ones break through to the check below and to super.
				return;
			case 1001:
				if (resultCode == Activity.RESULT_OK) {
					if (data != null) {
						uri = data.getData();
						String[] proj = {MediaStore.Images.Media.DATA};
						Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
						// A provider that answers no cursor, no row or no file path gives nothing to crop.
						if (cursor == null) return;
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						if (!cursor.moveToFirst() || cursor.isNull(column_index)) return;
						// The DATA column gives the file path, which is handed to the crop
						// activity. Its result returns as request 3.
						photoPath = cursor.getString(column_index);
						Intent intent = new Intent(this, ImageCropActivity.class);
						intent.putExtra("path",photoPath);
						intent.putExtra("type", "photo");
						startActivityForResult(intent, 3);
						break;
					}
				}
				return;
			case 1002: //拍照回来的结果
				if (resultCode == Activity.RESULT_OK) {
					// photoPath was set when the capture started, and the camera wrote the image
					// there.
					Intent intent = new Intent(PersonalSettingActivity.this, ImageCropActivity.class);
					intent.putExtra("path", photoPath);
					intent.putExtra("type", "photo");
					startActivityForResult(intent, 3);
					break;
				}
				return;
		}

		// A result code of 110 with data only logs the userid extra.
		if( 110 == resultCode && data != null) {
			String userId = data.getStringExtra("userid");
			Logger.info(" >>>>>>>> userid = " + userId);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	@OnClick({R.id.top_left_linear, R.id.relativelayout_head_image, R.id.rel_nickname, R.id.rel_brithday, R.id.rel_sex,
			R.id.rel_height_weight, R.id.rel_skills, R.id.rel_emergency_contact, R.id.rel_target})
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.top_left_linear: //返回上一页
				this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				this.finish();
				break;
			case R.id.relativelayout_head_image: //图像区
				showPhotoDialog(view);
				break;
			case R.id.rel_nickname:
				intent = new Intent(this, EditUserInfoActivity.class);
				// Type 1 opens the editor for the nickname and type 2 for the skills, each seeded
				// with the row's current text.
				intent.putExtra("name", tvNickname.getText());
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			case R.id.rel_brithday: //生日
				String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date());
				// Passes the current time to the picker. Choosing a date calls updateInfo with the
				// column birthday.
				datePicker.setDate(now);
				break;
			case R.id.rel_sex: //性别
				showSexDialog(view);
				break;
			case R.id.rel_height_weight: //身高/体重
				showHeightWeightDialog(view);
				break;
			case R.id.rel_skills: //擅长
				intent = new Intent(this, EditUserInfoActivity.class);
				intent.putExtra("skills", tvSkills.getText());
				intent.putExtra("type", 2);
				startActivity(intent);
				break;
			case R.id.rel_emergency_contact: //紧急联络人
				intent = new Intent(this, EmergencyContactListActivity.class);
				startActivity(intent);
				break;
			case R.id.rel_target: //目标步数
				showTargetDialog(view);
				break;
		}
	}

	/**
	 * 返回接收权限判断结果 回调传递权限状态
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the camera request is handled here. The storage code and all others go to super.
		if (requestCode == 1002) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Starts the same capture as the photo dialog, now that camera access is granted.
				// A denial does nothing.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddhhmmss", Locale.ENGLISH);
				String timeStamp = dateFormat.format(System.currentTimeMillis());
				String filename = timeStamp + ".JPG";
				photoPath = ServerConfig.imageStoragePath + filename;
				Intent captureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
				Uri captureUri = Uri.fromFile(new File(photoPath));
				captureIntent.putExtra("orientation", 0);
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
				startActivityForResult(captureIntent, 1002);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
