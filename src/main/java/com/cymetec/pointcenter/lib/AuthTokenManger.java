/*
 * Stores and fetches the point-center auth token in SharedPreferencesManger, and runs the HTTP
 * calls for logging in and for member data. Both exeGetAuthTokenAsyncTask overloads POST the saved
 * Facebook user id and token to the auth API. onHttpFinish saves the returned access_token, and
 * onSuccessPostFinish reads that saved value back to decide success. On success they update the
 * login view, run a follow-up step, set the new-FB-login flag, send a tracking event and, when the
 * first-login flag is set, POST the first-login call. getMemberInfo GETs member data, saves the
 * raw JSON and the static MemberInfo, and then notifies its listener.
 */
package com.cymetec.pointcenter.lib;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.cymetec.pointcenter.AccountFragment;
import com.cymetec.pointcenter.MainActivity;
import com.cymetec.pointcenter.R;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.MemberInfo;
import com.cymetec.pointcenter.dialog.OneButtonDialog;

public class AuthTokenManger {
	
	public boolean existsAuthToken(Context context) {
        // Logs with an empty tag whether a token is stored.
        Log.i("", "AuthTokenManger : " + (new SharedPreferencesManger(context).getPointCenterAuthToken() != null));
		// Only null counts as absent here, so an empty or blank stored token still returns true,
		// unlike the non-blank check after login.
		return new SharedPreferencesManger( context ).getPointCenterAuthToken() != null ? true : false ;
	}
	
	public String getAuthToken(Context context){
		return new SharedPreferencesManger( context ).getPointCenterAuthToken();
	}
	
	public void clearAuthToken(Context context){
		// Storing null clears the token, so existsAuthToken returns false afterwards.
		new SharedPreferencesManger( context ).setPointCenterAuthToken(null);
	}
	
	/**
	 * from true switches to AccountFragment after a successful login; false leaves the current
	 * screen.
	 */
	public void exeGetAuthTokenAsyncTask( final Context context , final boolean from ) {
		SharedPreferencesManger.FacebookUserInfo facebookUserInfo = new SharedPreferencesManger( context ).getFacebookUserInfo();
		// The POST body is the api_Auth_Set format string filled with the stored Facebook user id
		// and token, in that order.
		BasePOSTAsyncTask mTask = new BasePOSTAsyncTask( context, context.getString( R.string.api_Auth ) , 
        		String.format( context.getString( R.string.api_Auth_Set ) , facebookUserInfo.getUserId() , facebookUserInfo.getToken() ) , 
        		new BaseAsyncTaskListener() {
        	
              @Override
              public void onHttpFinish(AsyncTaskResult result) {
            	  // Gson fills AuthToken by field name, so the response must carry an access_token
            	  // key; if it does not, null is stored.
            	  AuthToken authToken = new Gson().fromJson( result.getContent() , AuthToken.class );
                  new SharedPreferencesManger( context ).setPointCenterAuthToken( authToken.getAccess_token() );
              }
              
              @Override
              public void onSuccessPostFinish(AsyncTaskResult result) {
            	  
            	  // 登入後改變主畫面icon
            	  if ( context instanceof MainActivity ){
            		  ( ( MainActivity )context ).setLoginTextView();
            	  }

                  // Reads the token from preferences rather than from the response, so the check
                  // sees whatever onHttpFinish saved.
                  String authToken = new SharedPreferencesManger( context ).getPointCenterAuthToken();
                  // A null or whitespace-only token counts as a failed login and goes to the error
                  // dialog below.
                  if ( authToken != null && authToken.trim().length() != 0 ) {
                	  // 註冊後轉向會員帳戶
                	  if ( from ){
                		  FragmentChangeManger.getInstance().changeFragment( new AccountFragment() , null);
                	  }
                	  
                	  // 儲存登入狀態
                	  new SharedPreferencesManger( context ).setIsNewFBLogin(true);
                	  
                	  // 統計全網登入狀態
                	  SharedPreferencesManger.FacebookUserInfo facebookUserInfo = new SharedPreferencesManger( context ).getFacebookUserInfo();
        			  // Sends an AppsFlyer event named login whose value is the text "FBID : "
        			  // followed by the Facebook user id.
        			  AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(), "login", "FBID : " + facebookUserInfo.getUserId() );
        			  
        			  // The first-login flag is cleared only in the nested call's success
        			  // callback, so if that POST fails, the next successful login sends it again.
        			  if ( new SharedPreferencesManger( context ).getFirstLogin()) {
        				  // Nested POST with a null body; it returns true for isAuth and false for
        				  // isAnim, the opposite of the outer auth request.
        				  BasePOSTAsyncTask mTask = new BasePOSTAsyncTask( context, context.getString( R.string.api_Account_FirstLogin ) ,
        						  null  , 
	                      		new BaseAsyncTaskListener() {
	                      		
		                            @Override
		                            public void onHttpFinish(AsyncTaskResult result) {
		                          	  
		                            }
		                            
		                            @Override
		                            public void onSuccessPostFinish(AsyncTaskResult result) {
			                          new SharedPreferencesManger( context ).setFirstLogin(false);
			            			  // Runs after the first-login flag is cleared, so a failure
			            			  // inside TiroCheck does not cause the first-login POST to be
			            			  // sent again.
			            			  TiroCheck.checkWithDialog(context);
		                            }
		                            
		                            @Override
		                            public void onFailPostFinish(AsyncTaskResult result) {
		                            }
		                            
		                            @Override
		                            public boolean isAnim() {
		                                return false;
		                            }
		                            
		                            @Override
		                            public boolean isAuth() {
		                                return true;
		                            }
	                          });
	                      		
	                      		mTask.execute();
        			  	}
                	  
        			  // The toast appears as soon as the nested request is started, without
        			  // waiting for the first-login call to finish.
        			  Toast.makeText(context, context.getString( R.string.account_login_ok ) , Toast.LENGTH_SHORT ).show();
                  } else {
                	  // 顯示登入失敗
                	  SharedPreferencesManger.FacebookUserInfo facebookUserInfo = new SharedPreferencesManger( context ).getFacebookUserInfo();
          			  OneButtonDialog oneButtonDialog = new OneButtonDialog();
          			  oneButtonDialog.getDialog(context , String.format(context.getString(R.string.error_login) , facebookUserInfo.getUserId() ) , false , null).show();
                  }
              }
              
              @Override
              public void onFailPostFinish(AsyncTaskResult result) {
                  ErrorAuth error = new Gson().fromJson( result.getContent(), ErrorAuth.class);

			      // A failed request shows the same login-error text, formatted with the Facebook
			      // user id, as the blank-token case.
			      SharedPreferencesManger.FacebookUserInfo facebookUserInfo = new SharedPreferencesManger( context ).getFacebookUserInfo();
                  OneButtonDialog oneButtonDialog = new OneButtonDialog();
                  oneButtonDialog.getDialog(context , String.format(context.getString(R.string.error_login) , facebookUserInfo.getUserId() ) , false , null).show();
              }
              
              // The outer auth request returns true for isAnim and false for isAuth.
              @Override
              public boolean isAnim() {
                  return true;
              }
              
              @Override
              public boolean isAuth() {
                  return false;
              }
		
	      });
        mTask.execute();
		
	}
	
	/**
	 * Same flow as the other overload, except that a non-null listener's exe() replaces the
	 * AccountFragment switch, no success toast is shown, and a failure shows the server's error
	 * text.
	 */
	public void exeGetAuthTokenAsyncTask( final Context context , final FacebookManger.OnCompleteListener listener ) {
		SharedPreferencesManger.FacebookUserInfo facebookUserInfo = new SharedPreferencesManger( context ).getFacebookUserInfo();
		BasePOSTAsyncTask mTask = new BasePOSTAsyncTask( context, context.getString( R.string.api_Auth ) , 
        		String.format( context.getString( R.string.api_Auth_Set ) , facebookUserInfo.getUserId() , facebookUserInfo.getToken() ) , 
        		new BaseAsyncTaskListener() {
        	
              @Override
              public void onHttpFinish(AsyncTaskResult result) {
            	  AuthToken authToken = new Gson().fromJson( result.getContent() , AuthToken.class );
                  new SharedPreferencesManger( context ).setPointCenterAuthToken( authToken.getAccess_token() );
              }
              
              @Override
              public void onSuccessPostFinish(AsyncTaskResult result) {
            	  
            	  // 登入後改變主畫面icon
            	  if ( context instanceof MainActivity ){
            		  ( ( MainActivity )context ).setLoginTextView();
            	  }

                  String authToken = new SharedPreferencesManger( context ).getPointCenterAuthToken();
                  
                  if ( authToken != null && authToken.trim().length() != 0 ) {
                	  // 註冊後執行後續動作
                	  if ( listener != null ){
                		  // exe() runs before the login flag is saved and before the tracking
                		  // event is sent, so code inside it does not yet see isNewFBLogin set by
                		  // this login.
                		  listener.exe();
                	  }
                	  
                	  // 儲存登入狀態
                	  new SharedPreferencesManger( context ).setIsNewFBLogin(true);
                	  
                	  // 統計全網登入狀態
                	  SharedPreferencesManger.FacebookUserInfo facebookUserInfo = new SharedPreferencesManger( context ).getFacebookUserInfo();
        			  AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(), "login", "FBID : " + facebookUserInfo.getUserId() );

			    	  if ( new SharedPreferencesManger( context ).getFirstLogin()) {
			    		  BasePOSTAsyncTask mTask = new BasePOSTAsyncTask( context, context.getString( R.string.api_Account_FirstLogin ) ,
			    				  null  , 
	                      		new BaseAsyncTaskListener() {
	                      		
		                            @Override
		                            public void onHttpFinish(AsyncTaskResult result) {
		                          	  
		                            }
		                            
		                            @Override
		                            public void onSuccessPostFinish(AsyncTaskResult result) {
			                          new SharedPreferencesManger( context ).setFirstLogin(false);
			            			  TiroCheck.checkWithDialog(context);
		                            }
		                            
		                            @Override
		                            public void onFailPostFinish(AsyncTaskResult result) {
		                            }
		                            
		                            @Override
		                            public boolean isAnim() {
		                                return false;
		                            }
		                            
		                            @Override
		                            public boolean isAuth() {
		                                return true;
		                            }
	                          });
	                      		
	                      		mTask.execute();
        			  	}
                  } else {
                	  // 顯示登入失敗
                	  SharedPreferencesManger.FacebookUserInfo facebookUserInfo = new SharedPreferencesManger( context ).getFacebookUserInfo();
          			  OneButtonDialog oneButtonDialog = new OneButtonDialog();
          			  oneButtonDialog.getDialog(context , String.format(context.getString(R.string.error_login) , facebookUserInfo.getUserId() ) , false , null).show();
                  }
              }
              
              @Override
              public void onFailPostFinish(AsyncTaskResult result) {
                  ErrorAuth error = new Gson().fromJson( result.getContent(), ErrorAuth.class);
          		  OneButtonDialog dialog = new OneButtonDialog();
        		  // Shows the server's error field directly; if the failure body has no error key,
        		  // that argument is null.
        		  dialog.getDialog(context, error.getError(), false, null).show();
              }
              
              @Override
              public boolean isAnim() {
                  return true;
              }
              
              @Override
              public boolean isAuth() {
                  return false;
              }
		
	      });
        mTask.execute();
		
	}
	
	/**
	 *  客戶資料
	 */
	public interface MemberListenter {
		public void complete( MemberInfo memberInfo );
	}
	public void getMemberInfo(final Context context , final MemberListenter memberListenter){
		// GET request with a null second argument to the api_GetMemberInfo URL; it returns true
		// for both isAnim and isAuth.
		BaseGETAsyncTask asyncTask = new BaseGETAsyncTask( context , null ,  
				context.getString( R.string.api_GetMemberInfo ),
        		new BaseAsyncTaskListener() {
			
        		@Override
        		public void onSuccessPostFinish(AsyncTaskResult result) {
        			
        			// The cast works because onHttpFinish stored a Gson-parsed MemberInfo in the
        			// result object.
        			MemberInfo memberInfo = ( MemberInfo ) result.getObject();
        			// The static MemberInfo is replaced before the listener runs, so the listener
        			// and any later MemberInfo.getMemberInfo() caller see the same object.
        			MemberInfo.setMemberInfo( memberInfo );
        			if ( memberListenter != null ) {
        				memberListenter.complete( memberInfo );
        			}
        		}
        		@Override
        		public void onHttpFinish(AsyncTaskResult result) {
        			// Parses the response into the result object for the success callback and
        			// saves the raw JSON to preferences.
        			result.setObject( new Gson().fromJson( result.getContent() , MemberInfo.class) );
        			new SharedPreferencesManger( context ).setMemberInfo( result.getContent() );
                }
                
        		@Override
        		public void onFailPostFinish(AsyncTaskResult result) {
                }
                
        		@Override
        		public boolean isAnim() {
        			return true;
        		}
        		
        		@Override
        		public boolean isAuth() {
        			return true;
        		}
		});

		asyncTask.execute();
	}
	
    /**
     * 錯誤回應
     */
	class ErrorAuth {
		/**
		 * Gson fills these by field name from the failure response's error and error_description
		 * keys.
		 */
		private String error;
		private String error_description;

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}

		public String getError_description() {
			return error_description;
		}

		public void setError_description(String error_description) {
			this.error_description = error_description;
		}

	}


    /**
     * AuthToken內部class
     */
	class AuthToken{
		/**
		 * Gson fills this from the access_token key of the auth response.
		 */
		private String access_token;

		public String getAccess_token() {
			return access_token;
		}

		public void setAccess_token(String access_token) {
			this.access_token = access_token;
		}

	} 
}
