/*
 * Backs a list that shows one house-keeping record. Row 0 holds the contact details, star score
 * and call button, and row 1 holds a two-tab switch. From row 2 on, the list shows either the
 * description and its images, when the activity's type is 0, or one row per reply, when it is 1.
 * getView asks getItemViewType for the layout type, getview inflates that layout once and keeps
 * its holder under a tag id for that type, and setdata fills the holder from infor or replys. The
 * activity's type field is read by getCount and getItemViewType and written by the tab clicks in
 * row 1.
 */
package com.welvatro.hxl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.hm_FrameWork.view.ShowLargeImageView;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseImageTask;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;
import com.welvatro.hxl.ToLogin;
import com.welvatro.hxl.activity.HouseKeepingDetailActivity;
import com.welvatro.hxl.activity.PingJiaAddActivity;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.HouseKeepingDetailInfor;
import com.welvatro.hxl.module.ImageContentInfor;
import com.welvatro.hxl.module.Reply;
import com.welvatro.hxl.module.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

public class HouseKeepingDetailAdapter extends HemaAdapter{
	
	/**
	 * Cast from the constructor's context, so the adapter needs a HouseKeepingDetailActivity; its
	 * type field selects which tab's rows are produced.
	 */
	private HouseKeepingDetailActivity activity;
	private HouseKeepingDetailInfor infor;
	private ArrayList<Reply> replys;
	/**
	 * Read once in the constructor and handed to BaseImageTask for the description images; it is
	 * not measured again later.
	 */
	private int screenWidth;
	private XtomListView mListView;
	/**
	 * Used as the anchor view when a full-size image is shown.
	 */
	private View rootView;

	public HouseKeepingDetailAdapter(Context mContext,
			HouseKeepingDetailInfor infor, ArrayList<Reply> replys,
			XtomListView mListView, View rootView) {
		super(mContext);
		activity=(HouseKeepingDetailActivity)mContext;
		this.infor=infor;
		this.replys=replys;
		this.mListView=mListView;
		this.rootView=rootView;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
	}
	/**
	 * Setters only swap the reference; the list shows the new data only once the adapter is
	 * notified.
	 */
	public void setInfor(HouseKeepingDetailInfor infor) {
		this.infor = infor;
	}
	public void setReplys(ArrayList<Reply> replys) {
		this.replys = replys;
	}

	@Override
	public int getCount() {
		//type=0 shows the details, type=1 shows the replies
		int count;
		// Type 0 always gives three rows. Type 1 with five replies gives 2+5=7 rows; with none it
		// still gives three rows, so the third row can show the rating summary with the reply
		// block hidden.
		if(activity.type==0){
			count=3;
		}else {
			if(replys==null||replys.size()==0){
				count=3;
			}else{
				count=2+replys.size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Rows 0 and 1 keep their own type, and every later row maps to 2 (details) or 3 (reply)
		// by tab. With type 1, position 6 maps to 3. Four types let the list recycle a row only
		// into a row with the same layout.
		if(position>=2){
			if(activity.type==0){
				position=2;
			}else{
				position=3;
			}
		}
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// A recycled view always has this row's type, so setdata finds the holder class it expects
		// under that type's tag id.
		if(convertView==null){
			convertView = getview(type);
		}
		setdata(convertView,type,position);
		return convertView;
	}
	private void setdata(View view,int type,int position) {
		// Each tag id here must match the one getview used for the same type; a mismatch returns
		// null or the wrong holder.
		switch (type) {
		case 0:
			ViewHolder0 holder0=(ViewHolder0) view.getTag(R.id.button);
			setdata0(holder0);
			return;
		case 1:
			ViewHolder1 holder1=(ViewHolder1) view.getTag(R.id.button_0);
			setdata1(holder1);
			return;
		case 2:
			ViewHolder2 holder2=(ViewHolder2) view.getTag(R.id.button_1);
			setdata2(holder2);
			return;
		case 3:
			ViewHolder3 holder3=(ViewHolder3) view.getTag(R.id.button_2);
			setdata3(holder3,position);
			return;
		default:
			break;
		}
	}
	private void setdata0(ViewHolder0 holder) {
		/**1 name,2 phone,3 address,4 score*/
		holder.text_name.setText(infor.getName());
		holder.text_phone.setText(infor.getTelphone());
		BaseUtil.transScore(holder.star_0,
				 holder.star_1, holder.star_2, holder.star_3,
				holder.star_4, infor.getReplycount(),
				infor.getScore());
		holder.text_address.setText(infor.getAddress());
		// A new listener is attached on every bind, and each listener lazily builds its own
		// dialog; on a later click the same dialog is reused with only its text replaced.
		holder.image_phone.setOnClickListener(new View.OnClickListener() {
			/**1 dialog*/
			private HemaButtonDialog buttonDialog;
			@Override
			public void onClick(View v) {
				String phone=infor.getTelphone();
				if(isNull(phone)){
					XtomToastUtil.showShortToast(mContext, "抱歉，目前没有联系电话");
				}else{
					showButtonDialog("确认呼叫电话\n"+phone+"?");
				}
			}
			/**2 show buttondialog*/
			private void showButtonDialog(String msg) {
				if(buttonDialog==null){
					buttonDialog=new HemaButtonDialog(mContext);
					buttonDialog.setText(msg);
					buttonDialog.setLeftButtonText("取消");
					buttonDialog.setRightButtonText("呼叫");
					buttonDialog.setRightButtonTextColor(mContext.getResources()
							.getColor(R.color.title));
					// The call button reads the phone number again at click time instead of using
					// the message text.
					buttonDialog.setButtonListener(new ButtonListener());
				}else{
					buttonDialog.setText(msg);
				}
				buttonDialog.show();
			}
		});
		
	}
	private void setdata1(ViewHolder1 holder) {
		// Each tab stores the holder on itself so its click can restyle both tabs of the same row.
		holder.left.setTag(R.id.kind_0, holder);
		holder.left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets the flag that getCount and getItemViewType read; the adapter sends no
				// change notice here itself.
				activity.type=0;
				activity.setBackGround(0);
				ViewHolder1 holder=(ViewHolder1) v.getTag(R.id.kind_0);
				holder.left.setBackgroundResource(R.drawable.bg_image_left_s);
				holder.left.setTextColor(mContext.getResources().getColor(R.color.white));
				holder.right.setBackgroundResource(R.drawable.bg_image_right_n);
				holder.right.setTextColor(mContext.getResources().getColor(R.color.title));
			}
		});
		holder.right.setTag(R.id.kind_1, holder);
		holder.right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.type=1;
				activity.setBackGround(1);
				ViewHolder1 holder=(ViewHolder1) v.getTag(R.id.kind_1);
				holder.left.setBackgroundResource(R.drawable.bg_image_left_n);
				holder.left.setTextColor(mContext.getResources().getColor(R.color.title));
				holder.right.setBackgroundResource(R.drawable.bg_image_right_s);
				holder.right.setTextColor(mContext.getResources().getColor(R.color.white));
			}
		});
	}
	private void setdata2(ViewHolder2 holder) {
		/**client content*/
		String content = infor.getContent();
		if(isNull(content)){
			holder.content.setVisibility(View.GONE);
		}else{
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(content);
		}
		/** image */
		ArrayList<ImageContentInfor> images = infor.getImgItems();
		if(images==null||images.size()==0){
			holder.layout.setVisibility(View.GONE);
		}else{
			holder.layout.setVisibility(View.VISIBLE);
			// The layout may come from a recycled row that already holds images, so it is emptied
			// before images are added again.
			holder.layout.removeAllViews();
			for(int i=0;i<images.size();i++){
				View view=LayoutInflater.
						from(mContext).
						inflate(R.layout.listitem_imageview, null);
				ImageView imageView = (ImageView)view.
						findViewById(R.id.imageview);
				URL url;
				try {
					// A URL that cannot be parsed falls back to the default large image, and the
					// view is still added and clickable.
					url = new URL(images.get(i).getImgurl());
					((BaseActivity)mContext).imageWorker.
					loadImage(new BaseImageTask(imageView, url,mContext,
							screenWidth));
				} catch (MalformedURLException e) {
					imageView.setImageResource(R.drawable.default_image_big);
				}
				// The large-image URL is kept on the view and read back when the view is clicked.
				imageView.setTag(R.id.button, images.get(i).getImgurlbig());
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String path=(String) v.getTag(R.id.button);
						ShowLargeImageView mView = new ShowLargeImageView(
								(Activity) mContext,
								rootView);
						mView.show();
						mView.setImageURL(path);
					}
				});
				holder.layout.addView(view);
			}
		}
	}
	private void setdata3(ViewHolder3 holder,int position) {
		/**2 pingjia*/
		if(replys==null||replys.size()==0){
			//暂无评价
			holder.layout_pingjia.setVisibility(View.GONE);
		}else{
			holder.layout_pingjia.setVisibility(View.VISIBLE);
			// Rows start at 2, so row 2 shows replys[0], row 3 replys[1], and so on.
			Reply comment=replys.get(position-2);
			setReplyData(holder, comment,position);
		}
		/**3 other*/
		if(position==2){
			holder.layout.setVisibility(View.VISIBLE);
		}else{
			holder.layout.setVisibility(View.GONE);
		}
		holder.text_totalcount.setText("评价:"+
				(isNull(infor.getReplycount())?"0":infor.getReplycount()));
		String countreplynum;
		String countqualifyreplynum;
		if(isNull(infor.getReplycount())){
			countreplynum="0";
		}else{
			countreplynum=infor.getReplycount();
		}
		if(isNull(infor.getGoodcount())){
			countqualifyreplynum="0";
		}else{
			countqualifyreplynum=infor.getGoodcount();
		}
		// Zero in either count shows 0% and avoids dividing by zero. Both counts must parse as
		// integers, or parseInt throws.
		if("0".equals(countreplynum)||"0".equals(countqualifyreplynum)){
			holder.text_goodrate.setText("好评率 0%");
		}else{
			double value=(
					(Integer.parseInt(countqualifyreplynum)*100.0)/
					Integer.parseInt(countreplynum)
					);
			// The pattern keeps one decimal: 3 good of 4 gives 75.0 and "75.0", while 1 of 3 gives
			// 33.33 and "33.3".
			DecimalFormat df1 = new DecimalFormat("###.0");
			String d = df1.format(value);
			holder.text_goodrate.setText("好评率 "+d+"%");
		}
		/**4 pingjia*/
		holder.image_pingjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**1 login*/
				User user=hm_HxlApplication.getInstance().getUser_2();
				if(user==null){
					//去登陆
					ToLogin.showLogin(activity);
				}else{
					//评价
					Intent it=new Intent(mContext,PingJiaAddActivity.class);
					
					it.putExtra("keytype", "1");
					it.putExtra("keyid", infor.getId());
					mContext.startActivity(it);
				}
			}
		});
	}
	/**
	 * Fills one reply; the avatar loads straight through the image worker, while the four attached
	 * images are queued on the list view.
	 */
	private void setReplyData(ViewHolder3 holder,Reply comment,int position) {
		if(!isNull(comment.getAvatar())){
			try {
				// The radius is set again on each bind because the avatar view is recycled with
				// the row.
				holder.avatar.setCornerRadius(90);
				URL url = new URL(comment.getAvatar());
				((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(
						holder.avatar, url, mContext));
			} catch (MalformedURLException e1) {
				holder.avatar.setImageResource(R.drawable.default_avatar);
			}
		}else{
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}
		holder.nickname.setText(comment.getNickname());
		holder.regdate.setText(comment.getRegdate());
		BaseUtil.transScore_1(holder.star_0,
				 holder.star_1, holder.star_2, holder.star_3,
				holder.star_4, comment.getScore());
		holder.content.setText(comment.getContent());
		//1
		String imgurl0=comment.getImgurl0();
		String imgurl0big=comment.getImgurl0big();
		// Slots 1 to 4, together with the row position, key each queued image task on the list
		// view.
		loadReplyImage(position,1,holder.image_0, imgurl0, imgurl0big);
		//2
		String imgurl1=comment.getImgurl1();
		String imgurl1big=comment.getImgurl1big();
		loadReplyImage(position,2,holder.image_1, imgurl1, imgurl1big);
		//3
		String imgurl2=comment.getImgurl2();
		String imgurl2big=comment.getImgurl2big();
		loadReplyImage(position,3,holder.image_2, imgurl2, imgurl2big);
		//4
		String imgurl3=comment.getImgurl3();
		String imgurl3big=comment.getImgurl3big();
		loadReplyImage(position,4,holder.image_3, imgurl3, imgurl3big);
	}
	/**
	 * A missing thumbnail URL hides the view. A malformed one keeps the view visible with its
	 * bitmap cleared, and it still opens the large URL when clicked.
	 */
	private void loadReplyImage(int position,int index,ImageView imageview,String url,String urlbig){
		if(isNull(url)){
			imageview.setVisibility(View.GONE);
		}else{
			imageview.setVisibility(View.VISIBLE);
			try {
				URL url2 = new URL(url);
				XtomImageTask task=new XtomImageTask(imageview, url2, mContext);
				// The task is handed to the list view under this row and slot rather than loaded
				// at once.
				mListView.addTask(position,index,task);
			} catch (MalformedURLException e) {
				imageview.setImageBitmap(null);
			}
			imageview.setTag(R.id.TAG, urlbig);
			imageview.setOnClickListener(new ImageListener());
		}
	}
	
	/**
	 * Each type inflates its own layout without a parent and stores its holder under a tag id
	 * unique to that type; unknown types return null.
	 */
	private View getview(int type) {
		View view=null;
		switch (type) {
		case 0:
			view=LayoutInflater.from(mContext).
			inflate(R.layout.listitem_house0, null);
			ViewHolder0 holder0=new ViewHolder0();
			findview0(holder0,view);
			view.setTag(R.id.button,holder0);
			break;
		case 1:
			view=LayoutInflater.from(mContext).
			inflate(R.layout.listitem_house1, null);
			ViewHolder1 holder1=new ViewHolder1();
			findview1(holder1, view);
			view.setTag(R.id.button_0, holder1);
			break;
		case 2:
			view=LayoutInflater.from(mContext).
			inflate(R.layout.listitem_house2, null);
			ViewHolder2 holder2=new ViewHolder2();
			findview2(holder2, view);
			view.setTag(R.id.button_1, holder2);
			break;
		case 3:
			view=LayoutInflater.from(mContext).
			inflate(R.layout.listitem_pingjia, null);
			ViewHolder3 holder3=new ViewHolder3();
			findview3(holder3, view);
			view.setTag(R.id.button_2, holder3);
			break;
		default:
			break;
		}
		return view;
	}
	/**
	 * The same id names, such as textview_0, are reused across layouts, and they resolve only
	 * within the view that was passed in.
	 */
	private void findview0(ViewHolder0 holder,View view) {
		holder.text_name=(TextView) view.findViewById(R.id.textview_0);
		holder.star_0=(ImageView) view.findViewById(R.id.imageview_0);
		holder.star_1=(ImageView) view.findViewById(R.id.imageview_1);
		holder.star_2=(ImageView) view.findViewById(R.id.imageview_2);
		holder.star_3=(ImageView) view.findViewById(R.id.imageview_3);
		holder.star_4=(ImageView) view.findViewById(R.id.imageview_4);
		holder.text_phone=(TextView) view.findViewById(R.id.textview_2);
		holder.image_phone=(ImageView) view.findViewById(R.id.imageview);
		holder.text_address=(TextView) view.findViewById(R.id.textview_3);
	}
	private void findview1(ViewHolder1 holder,View view) {
		holder.left=(TextView) view.findViewById(R.id.textview_0);
		holder.right=(TextView) view.findViewById(R.id.textview_1);
	}
	private void findview2(ViewHolder2 holder,View view) {
		holder.content=(TextView) view.findViewById(R.id.textview);
		holder.layout=(LinearLayout) view.findViewById(R.id.linearlayout);
	}
	private void findview3(ViewHolder3 holder,View view) {
		// Views for the summary block, which only row 2 shows.
		holder.layout=(RelativeLayout) view.findViewById(R.id.layout);
		
		holder.text_totalcount=(TextView) view.findViewById(R.id.textview_3);
		holder.text_goodrate=(TextView) view.findViewById(R.id.textview_4);
		holder.image_pingjia=(ImageView) view.findViewById(R.id.imageview_5);
		
		// Views for the reply block, hidden when there are no replies.
		holder.layout_pingjia=(RelativeLayout) view.findViewById(R.id.layout_0);
		holder.avatar=(RoundedImageView) view.findViewById(R.id.imageview);
		holder.nickname=(TextView) view.findViewById(R.id.textview_0);
		holder.regdate=(TextView) view.findViewById(R.id.textview_1);
		holder.star_0=(ImageView) view.findViewById(R.id.imageview_0);
		holder.star_1=(ImageView) view.findViewById(R.id.imageview_1);
		holder.star_2=(ImageView) view.findViewById(R.id.imageview_2);
		holder.star_3=(ImageView) view.findViewById(R.id.imageview_3);
		holder.star_4=(ImageView) view.findViewById(R.id.imageview_4);
		holder.content=(TextView) view.findViewById(R.id.textview_2);
		holder.image_0=(ImageView) view.findViewById(R.id.img0);
		holder.image_1=(ImageView) view.findViewById(R.id.img1);
		holder.image_2=(ImageView) view.findViewById(R.id.img2);
		holder.image_3=(ImageView) view.findViewById(R.id.img3);
	}
	private static class ViewHolder0 {
		/**1 name*/
		TextView text_name;
		ImageView star_0;
		ImageView star_1;
		ImageView star_2;
		ImageView star_3;
		ImageView star_4;
		/**1 phone*/
		TextView text_phone;
		ImageView image_phone;
		/**1 address*/
		TextView text_address;
	}
	private static class ViewHolder1 {
		TextView left;
		TextView right;
	}
	private static class ViewHolder2 {
		/**1 content*/
		TextView content;
		LinearLayout layout;
	}
	private static class ViewHolder3 {
		/**3 other*/
		RelativeLayout layout;
		TextView text_totalcount;
		TextView text_goodrate;
		ImageView image_pingjia;
		/**3 pingjia*/
		RelativeLayout layout_pingjia;
		RoundedImageView avatar;
		TextView nickname;
		TextView regdate;
		ImageView star_0;
		ImageView star_1;
		ImageView star_2;
		ImageView star_3;
		ImageView star_4;
		TextView content;
		ImageView image_0;
		ImageView image_1;
		ImageView image_2;
		ImageView image_3;
	}
	/**
	 * Shared by the call dialogs. The left button only closes the dialog, and the right one closes
	 * it and dials with ACTION_CALL, which Android grants only with the call-phone permission.
	 */
	private class ButtonListener implements HemaButtonDialog.OnButtonListener{

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			String phone=infor.getTelphone();
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
			mContext.startActivity(intent);
		}
	}
	/**
	 * A new instance is made for each reply image; every click builds a fresh large-image view
	 * from the URL stored under the TAG id.
	 */
	private class ImageListener implements View.OnClickListener {
		private ShowLargeImageView mView;
		@Override
		public void onClick(View v) {
			String path= (String) v.getTag(R.id.TAG);
			mView = new ShowLargeImageView(
					(Activity) mContext,
					rootView);
			mView.show();
			mView.setImageURL(path);
		}
	}
}
