/*
 * Collects one field record through a form and returns it to the caller as the activity result.
 * onCreate builds a list whose header holds the category spinner and address field and whose
 * footer holds the photo button, photo grid and text field; choosing a category replaces the
 * checkbox rows shown between them. Each camera capture writes a timestamped file under a fixed
 * external folder, and each accepted capture adds a thumbnail, a path and a MediaImage entry
 * together. Submitting checks the address and text, joins the ticked labels, and packs everything,
 * with the images as JSON, into a RESULT_OK intent. The back button, the back key or a refused
 * permission return RESULT_CANCELED instead.
 */
package com.hzy.map;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hysw.hzy.android.xin.R;
import com.hzy.bean.MediaImage;
import com.hzy.custom.SodukuGridView;
import com.hzy.dynamicpermissions.CheckPermission;
import com.hzy.dynamicpermissions.PermissionActivity;
import com.hzy.utils.BitmapUtils;
import com.hzy.utils.ShowImage;
import com.hzy.utils.ShowToast;
import com.hzy.utils.SizeUtils;
import com.hzy.utils.UUIDGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddRecord extends Activity implements OnClickListener {
	private String TAG = "AddRecord";
	private LinearLayout back;
	private LinearLayout addLinear;
	private ListView listView;
	private View footerView;
	private View headerView;
	/**
	 * Checkbox labels for the current category, kept index-aligned with typeDescriptionList.
	 * getTypeDescription rebuilds both lists together, and GridViewAdapter and the submit step
	 * read them.
	 */
	private List<String> typeDescription = new ArrayList<String>();
	/**
	 * Tick state for the label at the same index; every entry starts false.
	 */
	private List<Boolean> typeDescriptionList = new ArrayList<Boolean>();
	private GridViewAdapter gridViewAdapter;
	private EditText contentEdit;
	private EditText addressEditText;
	private String address;
	/**
	 * Coordinates passed in by the caller, 0 when the extra is absent, and passed back unchanged
	 * on submit.
	 */
	private double lon, lat, ele;
	private String index;
	private Spinner spinner;
	private List<String> typeList;
	private ArrayAdapter<String> typeAdapter;
	private SodukuGridView photoGridView;
	private PhotoAdapter photoAdapter;
	/**
	 * Thumbnails and their full file paths grow by one each per accepted capture, so position i
	 * names the same photo in both lists.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private List<String> bitmapPathList = new ArrayList<String>();
	/**
	 * Request code for the permission screen. The camera uses 1, which keeps the two results apart
	 * in onActivityResult.
	 */
	private static final int REQUEST_CODE = 0;
	/**
	 * Starts and ends with a slash, so the storage root + this folder + fileName forms a full file
	 * path.
	 */
	private String photoPath = "/hzy/patrol/";// 拍照的时候路径

	/**
	 * Category sent on submit. It starts as the first spinner entry and follows each selection.
	 */
	private String typeMessage = "水体";
	private TextView type;
	/**
	 * File the pending capture writes to. It is set before the camera starts and read back when
	 * the result arrives, so only the latest launch is tracked.
	 */
	private String fileName;

	/**
	 * Generated once per screen, stamped on every image entry and sent on submit, so the images
	 * and the record share one id.
	 */
	private String instanceId;
	private List<Map<String, Object>> dataList;
	/**
	 * Serialized as JSON on submit; its size also enforces the six-photo cap.
	 */
	private List<MediaImage> mediaImageList = new ArrayList<>();

	private CheckPermission checkPermission;

	static final String[] PERMISSION = new String[]{
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏Title
		setContentView(R.layout.addrecord);
		// initView must run first, because initData writes into header views and uses adapters
		// that initView creates, and onResume needs checkPermission.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the return from the camera. When permissionSet reports
		// true, the permission screen opens and its answer comes back under REQUEST_CODE.
		if (checkPermission.permissionSet(PERMISSION))
			startPermissionActivity();
		super.onResume();
	}

	private void startPermissionActivity() {
		PermissionActivity.startActivityForResult(this, REQUEST_CODE, PERMISSION);
	}

	private void initData() {
		index = getIntent().getStringExtra("index");
		address = getIntent().getStringExtra("address");
		lat = getIntent().getDoubleExtra("lat", 0);
		lon = getIntent().getDoubleExtra("lon", 0);
		ele = getIntent().getDoubleExtra("ele", 0);
		// The "address" extra must be present, since trim on a null value throws here.
		addressEditText.setText(address.trim());
		// Same labels getTypeDescription builds for the first spinner entry, so the rows match the
		// initial category before any selection event.
		typeDescription.add("水体异味");
		typeDescription.add("颜色异常");
		typeDescriptionList.add(false);
		typeDescriptionList.add(false);
		gridViewAdapter = new GridViewAdapter();
		listView.setAdapter(gridViewAdapter);

		typeList = new ArrayList<String>();
		typeList.add("水体");
		typeList.add("河面");
		typeList.add("河中");
		typeList.add("河岸");
		typeList.add("涉水活动");
		typeList.add("排污口");
		typeList.add("河长牌");
		typeList.add("水工建筑物");

		typeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typeList);
		//设置下拉列表的风格
		typeAdapter
				.setDropDownViewResource(R.layout.spinneritem);
		spinner.setAdapter(typeAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// position indexes typeList, whose order is the spinner order.
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				spinner.setSelection(position, true);
				// The cast holds because the adapter inflates simple_spinner_item, whose root is a
				// TextView.
				TextView textView = (TextView) view;
				textView.setTextColor(getResources().getColor(R.color.black));
				textView.setTextSize(13);
				textView.setGravity(Gravity.RIGHT);
				Log.i(TAG, "======>>" + typeList.get(position).trim());
				typeMessage = typeList.get(position).trim();
				type.setText(typeMessage);
				// Replaces the labels and clears every tick, so ticks made under the previous
				// category are dropped.
				getTypeDescription(typeMessage);
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		addLinear.setOnClickListener(this);
		back.setOnClickListener(this);
		instanceId = UUIDGenerator.getUUID();
	}

	private void initView() {
		back = findViewById(R.id.back);
		addLinear = findViewById(R.id.addLinear);
		listView = findViewById(R.id.gridview);
		// Both views are inflated without a parent and attached to the list view, so the category
		// controls scroll above the checkbox rows and the photo and text controls scroll below
		// them.
		footerView = LayoutInflater.from(this).inflate(R.layout.listviewfooter, null);
		headerView = LayoutInflater.from(this).inflate(R.layout.listviewheader, null);
		spinner = headerView.findViewById(R.id.spinner);
		type = headerView.findViewById(R.id.type);
		addressEditText = headerView.findViewById(R.id.addressTextView);
		// 照相
		LinearLayout photoLayout = footerView
				.findViewById(R.id.photo);
		photoLayout.setOnClickListener(this);
		listView.addFooterView(footerView);
		listView.addHeaderView(headerView);
		// 图片
		photoGridView = footerView
				.findViewById(R.id.photoGridView);
		contentEdit = footerView.findViewById(R.id.contentEdit);
		photoAdapter = new PhotoAdapter();
		photoGridView.setAdapter(photoAdapter);
		checkPermission = new CheckPermission(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				setResult(RESULT_CANCELED, new Intent());
				finish();
				break;
			case R.id.addLinear:
				// The address is tested as typed, while the description text is trimmed before its
				// empty check.
				if (addressEditText.getText().toString().equals("")) {
					ShowToast.showToast(AddRecord.this, "位置为必填项", 500);
				} else if ("".equals(contentEdit.getText().toString().trim())) {
					ShowToast.showToast(AddRecord.this, "文字描述为必填项", 500);
				} else {
					Intent intent = new Intent();
					Log.i(TAG, "=====>>" + typeMessage);
					intent.putExtra("typeMessage", typeMessage);
					String description = "";
					// Appends each ticked label in row order followed by a comma; ticks on rows 0
					// and 2 of labels A, B, C give "A,C,", and no ticks give "".
					for (int i = 0; i < typeDescriptionList.size(); i++) {
						if (typeDescriptionList.get(i)) {
							description += typeDescription.get(i) + ",";
						}
					}
					Log.i(TAG, "===>>" + description);
					// Sent as category, colon, labels; category K with only label A ticked becomes
					// "K:A,".
					intent.putExtra("description", typeMessage + ":" + description);
					intent.putExtra("content", contentEdit.getText().toString().trim());
					intent.putExtra("lon", lon);
					intent.putExtra("lat", lat);
					intent.putExtra("ele", ele);
					intent.putExtra("address", addressEditText.getText().toString());
					intent.putExtra("concernId", 0);
					intent.putExtra("instanceId", instanceId);
					// All image entries travel as a single JSON array string.
					intent.putExtra("mediaImage", new Gson().toJson(mediaImageList));
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case R.id.photo:
				// The cap counts mediaImageList, which grows only on accepted captures, so a
				// cancelled shot is not counted.
				if (mediaImageList.size() == 6) {
					ShowToast.showToast(this, "最多只能添加6张图片", 500);
					return;
				}
				String path = Environment.getExternalStorageDirectory()
						+ photoPath;
				// A millisecond timestamp names the file, and fileName holds it until the result
				// arrives.
				fileName = System.currentTimeMillis() + ".jpg";
				System.out.println("filename拍照" + fileName);
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// From Android N on, a plain file URI may not be handed to another app. A
				// FileProvider content URI with read and write grants is passed instead, and its
				// authority must match a provider the app declares. Earlier versions take
				// Uri.fromFile.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
							"com.hysw.hzy.android.xin.fileprovider" , new File(Environment
									.getExternalStorageDirectory() + photoPath,fileName)));
					cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				} else {
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
							.getExternalStorageDirectory() + photoPath, fileName)));
				}
				// Request code 1 identifies the camera result in onActivityResult.
				startActivityForResult(cameraIntent, 1);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a photo the camera answers with RESULT_OK is added; a cancelled capture adds none.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String path = Environment.getExternalStorageDirectory()
					+ photoPath;
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			// Loads a 200 by 200 thumbnail from the saved file; the full-size path is kept
			// alongside it for viewing.
			Bitmap bm = BitmapUtils.getImageThumbnail(path, fileName, 200, 200);
			bitmapList.add(bm);
			bitmapPathList.add(path + fileName);
			photoAdapter.notifyDataSetChanged();

			MediaImage mediaImage = new MediaImage();
			// The Base64 text goes only to the log. The stored entry gets an empty base64 field
			// and refers to the photo by its file path.
			Log.i(TAG, "data:image/jpeg;base64," + bitmapToBase64(bm));
			mediaImage.setBase64("");
			mediaImage.setFilePath(path + fileName);
			mediaImage.setIndex(instanceId);
			mediaImage.setEnd(0);
			// If reading the size throws, the entry is still added, without a size.
			try {
				mediaImage.setSize(SizeUtils.getFileSizes(new File(path, fileName)) + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaImageList.add(mediaImage);
		}
		// A result of 1 from the permission screen closes this screen as a cancel, as the back
		// button does.
		if (requestCode == REQUEST_CODE && resultCode == 1) {
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
	}


	/**
	 * Returns null for a null bitmap or on an IOException. Otherwise it compresses to JPEG at
	 * quality 100 and returns Base64 text, which with DEFAULT flags is wrapped with line breaks.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing a ByteArrayOutputStream a second time has no effect, so the repeat close
			// after the try block is harmless.
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}


	/**
	 * Binds the checkbox rows from the two parallel lists. Tapping a row's line flips its tick in
	 * place, without notifying the adapter.
	 */
	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return typeDescription.size();
		}

		@Override
		public Object getItem(int position) {
			return typeDescription.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AddRecord.this).inflate(R.layout.gridview_item, null);
			}
			TextView textView = convertView.findViewById(R.id.text);
			LinearLayout line = convertView.findViewById(R.id.line);
			final ImageView imageView = convertView.findViewById(R.id.img);
			// The icon is set from the list on every bind, because a recycled view still shows the
			// previous row's icon.
			if (typeDescriptionList.get(position)) {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.check_pressed));
			} else {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.check_normal));
			}
			// A fresh listener is attached on each bind and captures this position, so a recycled
			// view toggles the row it currently shows.
			line.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (typeDescriptionList.get(position)) {
						typeDescriptionList.set(position, false);
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.check_normal));
					} else {
						typeDescriptionList.set(position, true);
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.check_pressed));
					}
				}
			});
			textView.setText(typeDescription.get(position).trim());
			return convertView;
		}

	}

	/**
	 * Clears both lists, refills them with the named category's labels, each unticked, then
	 * redraws the rows. A name matching no branch leaves both lists empty and the rows blank.
	 */
	private void getTypeDescription(String typename) {
		typeDescription.clear();
		typeDescriptionList.clear();
		if (typename.equals("水体")) {
			typeDescription.add("水体异味");
			typeDescription.add("颜色异常");
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
		} else if (typename.equals("河面")) {
			typeDescription.add("杂物漂浮");
			typeDescription.add("油污漂浮");
			typeDescription.add("病死动物");
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
		} else if (typename.equals("河中")) {
			typeDescription.add("围网养殖");
			typeDescription.add("污泥淤积");
			typeDescription.add("沉船");
			typeDescription.add("倾倒废土弃渣");
			typeDescription.add("工业固废和危废");
			typeDescription.add("病死动物");
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
		} else if (typename.equals("河岸")) {
			typeDescription.add("生活垃圾");
			typeDescription.add("工业垃圾");
			typeDescription.add("建筑垃圾");
			typeDescription.add("农业生产废弃物");
			typeDescription.add("其他杂物堆放");
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
		} else if (typename.equals("涉水活动")) {
			typeDescription.add("非法捕鱼");
			typeDescription.add("非法采砂");
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
		} else if (typename.equals("排污口")) {
			typeDescription.add("污水直排");
			typeDescription.add("晴天雨水口有污水排放");
			typeDescription.add("废水颜色或气味异常");
			typeDescription.add("新增排污口");
			typeDescription.add("标识未设置");
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
		} else if (typename.equals("河长牌")) {
			typeDescription.add("未设置或缺失");
			typeDescription.add("信息更新不及时");
			typeDescription.add("设置不规范");
			typeDescription.add("倾斜破损或变形变色老化");
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
		} else if (typename.equals("水工建筑物")) {
			typeDescription.add("非法占有河道");
			typeDescription.add("涉水违章建(构)筑物");
			typeDescription.add("建筑物运行异常");
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
			typeDescriptionList.add(false);
		}
		gridViewAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key returns RESULT_CANCELED just as the back button does, so the
		// caller receives no record.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("按下了back键   onKeyDown()");
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Shows the captured thumbnails; tapping one opens the full file stored at the same position
	 * in bitmapPathList.
	 */
	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bitmapList.size();
		}

		@Override
		public Object getItem(int position) {
			return bitmapList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AddRecord.this).inflate(
						R.layout.picture_item, null);
			}
			ImageView imageView = convertView
					.findViewById(R.id.image);
			imageView.setImageBitmap(bitmapList.get(position));
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowImage.showImage(AddRecord.this,
							bitmapPathList.get(position));
				}
			});
			return convertView;
		}
	}
}
