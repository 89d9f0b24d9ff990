/*
 * Lets the user fill in a listing form (name, type, condition, price, description, district and
 * contacts), attach compressed photos, and publish it. Tapping submit validates the fields and
 * sends seekLittleAdd. Its success reply gives the listing id in blog_id, which then drives a
 * chain of FILE_UPLOAD requests, one photo per round trip. The images list is the shared queue:
 * compression tasks append to it and each upload removes its head. Type, condition and district
 * come back from picker activities through onActivityResult, keyed by layout ids.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaImageWay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.PublishPicUpImageAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 发布
 */
public class PublishPicUpActivity extends BaseActivity {

	private TextView left;
	private Button right;
	private TextView title;
	private View rootView;
	
	private GridView gridView;
	private PublishPicUpImageAdapter adapter;
	private HemaImageWay imageWay;
	/**
	 * Paths of compressed copies waiting to be uploaded. It feeds the adapter's grid and is the
	 * upload queue, so it shrinks as photos are sent.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	
	
	private EditText goodsname;
	private LinearLayout laytype;
	private TextView type;
	
	private LinearLayout laylevel;
	private TextView level;
	
	private TextView text_price,text_faceprice;
	private EditText edit_price;
	private EditText edittext_0;
	
	private LinearLayout laydiqu;
	private TextView diqu;
	

	private EditText name;//联系人
	private EditText tel;//联系电话
	private EditText tel2;//其他联系方式
	
	
	/**
	 * Price sent to the server. It is overwritten from edit_price on each submit, and forced to
	 * "0" when price_type is "2".
	 */
	private String myprice="0";
	
	
	private String keyid;
	private String keytype;
	private String blog_id;
	/**
	 * Sequence index sent with each photo upload. It is incremented after every request, so three
	 * photos go out as 0, 1 and 2.
	 */
	private int orderby = 0;

	
	private String typeId;
	private String typename;
	private String levelname;
	private String content;
	private String district;//地区
	private String mygoodsname;
	private String myname;
	private String mytel;
	private String mytel2;
	private String price_type ="1";//1议价 2面议
	
    
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before the superclass setup, and gridView and rootView must
		// already be assigned by findView when the adapter is built below.
		setContentView(R.layout.activity_publishpicup);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		// Overrides only the album path, so the picker opens AlbumActivity with at most 8
		// selections. The result comes back under albumRequestCode.
		imageWay = new HemaImageWay(mContext, 1, 2) {
			
			@Override
			public void album() {
				Intent it = new Intent(mContext, AlbumActivity.class);
				it.putExtra("limitCount", 8);
				startActivityForResult(it, albumRequestCode);
			}
		};
		adapter = new PublishPicUpImageAdapter(mContext, rootView, images, "1");
		gridView.setAdapter(adapter);
	}

	public void showImageWay(){
		imageWay.show();
	}

	@Override
	protected void onDestroy() {
		deleteCompressPics();
		super.onDestroy();
	}

	/**
	 * Deletes the compressed temp files still in images. Files for photos already uploaded were
	 * removed from the list by fileUpload, so they are not touched here.
	 */
	private void deleteCompressPics(){
		for (String image:images){
			File file = new File(image);
			file.delete();
		}
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showProgressDialog("正在上传图片...");
			break;
			
			case SEEK_LITTEL_ADD:
				showProgressDialog("正在提交...");
				break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			cancelProgressDialog();
			break;
			case SEEK_LITTEL_ADD:
				cancelProgressDialog();
				break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			if (images.size() > 0){
				fileUpload();
				return;
			}

			showTextDialog("发布成功");
			title.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1000);

			break;

			case SEEK_LITTEL_ADD:
				@SuppressWarnings("unchecked")
				HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
				// Assumes the reply holds at least one object. Element 0 is taken as the listing
				// id.
				blog_id = sResult.getObjects().get(0);
				if (images.size() > 0){
					fileUpload();
					return;
				}

				showTextDialog("发布成功");
				title.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 1000);
				break;
		default:
			break;
		}
	}

	/**
	 * Takes the head of the queue, sends it with the current blog_id and orderby, then advances
	 * orderby and removes the path. The next call therefore picks the following photo. Calling
	 * this with an empty list would throw.
	 */
	private void fileUpload(){
		String imagePath = images.get(0);
		getNetWorker().fileUpload(user.getToken(), "12", blog_id, "0", orderby + "", "无", imagePath);
		orderby++;
		images.remove(imagePath);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showTextDialog(baseResult.getMsg());
			break;
			
			case SEEK_LITTEL_ADD:
				showTextDialog(baseResult.getMsg());
				break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showTextDialog("上传图片失败");
			break;
			case SEEK_LITTEL_ADD:
				showTextDialog("发布失败");
				break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		rootView = findViewById(R.id.father);
		gridView = (GridView) findViewById(R.id.gridview);

		goodsname = (EditText) findViewById(R.id.goodsname);
		laytype = (LinearLayout) findViewById(R.id.laytype);
		type = (TextView) findViewById(R.id.type);
		
		laylevel = (LinearLayout) findViewById(R.id.laylevel);
		level = (TextView) findViewById(R.id.level);
		
		text_price = (TextView) findViewById(R.id.textview_1);	
		text_faceprice = (TextView) findViewById(R.id.textview_0);
		edit_price = (EditText) findViewById(R.id.price);
		edittext_0 = (EditText) findViewById(R.id.edittext_0);
		
		laydiqu  = (LinearLayout)findViewById(R.id.laydiqu);
		diqu = (TextView)findViewById(R.id.diqu);
		
		name = (EditText) findViewById(R.id.name);
		tel = (EditText) findViewById(R.id.tel);
		tel2 = (EditText) findViewById(R.id.tel2);

	}

	@Override
	protected void getExras() {
		keyid = mIntent.getStringExtra("keyid");
		keytype = mIntent.getStringExtra("keytype");
	}

	@Override
	protected void setListener() {
		title.setText("发布");
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		right.setText("提交");
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    
				//配件详情描述，
				 content = edittext_0.getText().toString();
				 
				 myname =  name.getText().toString();
				 mytel = tel.getText().toString();
				 mytel2 = tel2.getText().toString();
				 mygoodsname = goodsname.getText().toString();
				 myprice = edit_price.getText().toString();
				 
				// Validation shows a toast only for the first field that fails, in the order name,
				// type, condition, price, description, district, contact, phone, other contact,
				// photos.
				if(isNull(mygoodsname)){
					XtomToastUtil.showShortToast(mContext, "请填写商品名");
				}else if(isNull(typename)){
					XtomToastUtil.showShortToast(mContext, "请选择类型");
				}else if(isNull(levelname)){
					XtomToastUtil.showShortToast(mContext, "请选择新旧程度");
				}else{
					
					// With the negotiable option ("2") no price is required and "0" is sent.
					// Otherwise an empty price field stops the submit here.
					if("2".equals(price_type)){
						myprice ="0";
					}else{
					if (isNull(myprice)) {
						XtomToastUtil.showShortToast(mContext, "请填写价格");
						return;
					}
				}
					
					if(isNull(content)){
						XtomToastUtil.showShortToast(mContext, "请填写详细描述");
					}
					else if(isNull(district)){
						XtomToastUtil.showShortToast(mContext, "请选择地区");
					}else if(isNull(myname)){
						XtomToastUtil.showShortToast(mContext, "请填写联系人");
					}else if(isNull(mytel)){
						XtomToastUtil.showShortToast(mContext, "请填写联系电话");
					}else if(isNull(mytel2)){
						XtomToastUtil.showShortToast(mContext, "请填写其他联系方式");
					}else if(images.size()>0){
						//验证通过开始数据上传
						User user = hm_HxlApplication.getInstance().getUser_2();
						// The full address is the current city name with the chosen district name
						// appended directly, without a separator.
						String address =getCityName()+district;
						getNetWorker().seekLittleAdd(user.getToken(), mygoodsname, typeId, levelname, myprice, content, address, district, myname, mytel, mytel2);
					}
					else{
						XtomToastUtil.showShortToast(mContext, "请至少上传一张图片");
					}
				}
				
			}
		});
		
		laylevel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, SelectLevelTypeActivity.class);
				startActivityForResult(it, R.id.laylevel);
			}
		});
		
		// The two price labels act as a radio pair. Each one swaps the selected and unselected
		// backgrounds and sets price_type.
		text_price.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				text_price.setBackgroundResource(R.drawable.img_picup_select);
				text_faceprice.setBackgroundResource(R.drawable.img_picup_noselect);
				price_type = "1";
			}
		});
		
		text_faceprice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				text_price.setBackgroundResource(R.drawable.img_picup_noselect);
				text_faceprice.setBackgroundResource(R.drawable.img_picup_select);
				price_type = "2";
			}
		});
		
		// Limits the description to 200 characters and lets it scroll inside its box.
		edittext_0.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});//限制字符长度
		edittext_0.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		
		laydiqu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, SelectDistrictActivity.class);
				// Asks the district picker for children of the current city id. The "count" and
				// "name" extras configure that picker.
				it.putExtra("parentid", getCityId());
				it.putExtra("count", 2);
				it.putExtra("name", "选择地区");
				startActivityForResult(it, R.id.laydiqu);	
			}
		});
		
		laytype.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, SelectTypeActivity.class);
				it.putExtra("keytype", keytype);
				it.putExtra("keyid", keyid);
				startActivityForResult(it, R.id.laytype);
			}
		});
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers are ignored, so earlier selections and photos stay as they
		// were.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 2:
			camera();
			break;

		case 1:
			album(data);
			break;
			
		// Layout ids double as request codes, so each picker's result updates both the stored
		// value and its label.
		case R.id.laytype:
			typename = data.getStringExtra("name");
			typeId = data.getStringExtra("id");
			type.setText(typename);
			break;
			case R.id.laylevel:
				levelname = data.getStringExtra("name");
				level.setText(levelname);
				break;
				case R.id.laydiqu:
					district = data.getStringExtra("name");
					diqu.setText(district);
					break;
		default:
			break;
		}

		// The superclass is called after the local handling for every successful result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void camera() {
		// The camera's output path comes from imageWay and is compressed before it joins the
		// queue.
		String imagepath = imageWay.getCameraImage();
		new CompressPicTask().execute(imagepath);
	}

	private void album(Intent data){
		if (data == null)
			return;
		ArrayList<String> imgList = data
				.getStringArrayListExtra("images");

		if (imgList != null) {
			// Each selected image gets its own compression task. Paths are appended as tasks
			// finish, so their order in images can differ from the selection order.
			for (String img : imgList) {
				log_i(img);
				new CompressPicTask().execute(img);
			}
		}
	}

	/**
	 * Compresses one image to at most 640 by 640 with quality 100 into the app's temp directory.
	 * It returns 0 on success and 1 on IOException.
	 */
	private class CompressPicTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Written on the background thread and read in onPostExecute. It is per task, so parallel
		 * tasks do not overwrite each other's paths.
		 */
		String compressPath;

		@Override
		protected Integer doInBackground(String... params) {
			int result;
			try {
				String path = params[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				compressPath = XtomImageUtil.compressPictureWithSaveDir(
						path, 640,
						640, 100, savedir, mContext);
				result = 0;
			} catch (IOException e) {
				result = 1;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在压缩图片");
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only a successful result adds to the queue and refreshes the grid. A failure only
			// shows a message, and the original image is left out.
			cancelProgressDialog();
			switch (result) {
			case 0:
				images.add(compressPath);
				adapter.notifyDataSetChanged();
				break;

			case 1:
				showTextDialog("图片压缩失败");
				break;
			}
		}

	}
}
