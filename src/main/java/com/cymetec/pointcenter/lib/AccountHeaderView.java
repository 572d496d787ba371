/*
 * Fills the account header view from the member JSON cached in SharedPreferencesManger. putData
 * parses that JSON with Gson, stores the result through the static MemberInfo.setMemberInfo, and
 * then reads every field back through MemberInfo.getMemberInfo(). It loads the profile image from
 * a URL built by formatting a string resource with the Facebook id, then sets the nick, the points
 * and the Facebook id into their text views. createHeaderView inflates a new view and fills it;
 * updateHeaderView refills a view the caller already has.
 */
package com.cymetec.pointcenter.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.cls.MemberInfo;

public class AccountHeaderView {
	
	private Context context;
	private LayoutInflater mInflater;

	public AccountHeaderView(Context context){
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public View createHeaderView(){
		// A null root with attachToRoot false returns a detached view that the caller must attach
		// itself.
		View view = mInflater.inflate(R.layout.fragment_account_header, null, false);
		putData(view);
		return view;
	}
	public void updateHeaderView( View view ){
		putData(view);
	}
	private void putData(View view){

		// The person drawable shows while loading, and memory and disc caching let repeated
		// refreshes reuse an image already fetched.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.person)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();	
		
		SharedPreferencesManger manger = new SharedPreferencesManger( getContext() );
		Gson gson = new Gson();
		String memberInfoJson = manger.getMemberInfoJsonString();
		// Replaces the shared static MemberInfo with whatever the cached JSON holds, so other
		// readers of MemberInfo.getMemberInfo() also see this copy.
		MemberInfo.setMemberInfo(gson.fromJson( memberInfoJson , MemberInfo.class));
		
		String fabook_person_img_url = String.format( getContext().getString( R.string.account_member_fb_person_img ) , MemberInfo.getMemberInfo().getFbId());
		ImageLoader.getInstance().displayImage(fabook_person_img_url, (ImageView)view.findViewById( R.id.person_imageView ) , options );
		
		TextView nameTextView = (TextView)view.findViewById(R.id.name_textView);
		nameTextView.setText( MemberInfo.getMemberInfo().getNick() );
		
		TextView pointTextView = (TextView)view.findViewById(R.id.point_textView);
		pointTextView.setText(  String.format( getContext().getString( R.string.account_member_point ), MemberInfo.getMemberInfo().getPoint() ) ) ;

		TextView fbTextView = (TextView)view.findViewById(R.id.fb_textView);
		fbTextView.setText( String.format( getContext().getString( R.string.account_member_fb ) , MemberInfo.getMemberInfo().getFbId() ) ) ;
	}

	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public LayoutInflater getmInflater() {
		return mInflater;
	}
	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}
	
	
	
}
