/*
 * Carries out a product redemption: it makes sure the user is logged in, asks for confirmation,
 * loads member info, then posts an order. showExchange runs Facebook login when no auth token
 * exists and calls itself again afterwards. Confirming leads to exeExchange, which gets MemberInfo
 * from memory, stored JSON or the server before calling exeExProduct. Products of type 1 first
 * collect delivery details in a SubmitDialog and post to the physical-orders API. Any other type
 * posts a one-element BaseOrders array to the virtual-orders API. Responses are parsed in
 * onHttpFinish and shown in dialogs or an order-complete fragment.
 */
package com.cymetec.pointcenter.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.cymetec.pointcenter.OrderCompleteFragment;
import com.cymetec.pointcenter.R;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.BaseOrders;
import com.cymetec.pointcenter.cls.ErrorMessage;
import com.cymetec.pointcenter.cls.ExchangeResponse;
import com.cymetec.pointcenter.cls.MemberInfo;
import com.cymetec.pointcenter.cls.PhysicalExchangeResponse;
import com.cymetec.pointcenter.cls.PhysicalOrders;
import com.cymetec.pointcenter.cls.ProductItem;
import com.cymetec.pointcenter.cls.Submit;
import com.cymetec.pointcenter.dialog.DialogButtonListener;
import com.cymetec.pointcenter.dialog.ExchangeDialog;
import com.cymetec.pointcenter.dialog.OneButtonDialog;
import com.cymetec.pointcenter.dialog.SubmitDialog;
import com.cymetec.pointcenter.dialog.SubmitDialogButtonListener;
import com.cymetec.pointcenter.dialog.TwoButtonDialog;

import java.util.ArrayList;

public class Exchange {
    /**
     * These are product type codes. Only PHYSICAL is tested, so VIRTUAL and any unknown value both
     * take the virtual-order path.
     */
    public static final int PHYSICAL = 1;
    public static final int VIRTUAL = 2;

    /**
     * This context is cast to Activity for the login dialog, so it must be an Activity when no
     * auth token exists.
     */
    private Context context;
    private ProductItem productItem;
    /**
     * Both order listeners call this from specialTimeOutDialogListener without a null check, so
     * setFailListener must be called before that callback can fire.
     */
    private FailLisener failLisener;

    public Exchange(Context context, ProductItem productItem) {
        this.context = context;
        this.productItem = productItem;
    }

    public void setFailListener(FailLisener failLisener) {
        this.failLisener = failLisener;
    }

    public Context getContext() {
        return context;
    }

    public void showExchange(final String dialogText) {
        // Without a stored auth token, the login dialog runs first. Its completion calls
        // showExchange again with the same captured text, so the token is checked again before
        // confirming.
        if (new AuthTokenManger().existsAuthToken(getContext()) == false) {
            FacebookManger facebookManger = new FacebookManger();
            facebookManger.LoginDialog((Activity) getContext(),
                    new FacebookManger.OnCompleteListener() {
                        @Override
                        public void exe() {
                            showExchange(dialogText);
                        }
                    }
            );
        } else {
            // The listener's button, labelled with the default success text, starts the exchange.
            TwoButtonDialog.getDialog(dialogText,
                    false,
                    null,
                    new DialogButtonListener() {
                        @Override
                        public void onClick() {
                            exeExchange();
                        }

                        @Override
                        public String getButtonText() {
                            return context.getString(R.string.dialog_default_success_button_text);
                        }
                    }
            )
                    .show();
        }
    }

    private void exeExchange() {
        // The physical order needs the member number and e-mail, so member info is taken from the
        // cheapest source first: the in-memory static, then the JSON cached in shared preferences,
        // then a server request.
        if (MemberInfo.getMemberInfo() == null) {
            SharedPreferencesManger sharedPreferencesManger = new SharedPreferencesManger(getContext());
            String memberinfoJson = sharedPreferencesManger.getMemberInfoJsonString();
            if (memberinfoJson == null) {
                AuthTokenManger authTokenManger = new AuthTokenManger();
                // The memberInfo argument is not used here; exeExProduct later reads
                // MemberInfo.getMemberInfo(). Nothing continues unless complete is called.
                authTokenManger.getMemberInfo(getContext(), new AuthTokenManger.MemberListenter() {
                    @Override
                    public void complete(MemberInfo memberInfo) {
                        exeExProduct();
                    }
                });
            } else {
                // The parsed JSON is stored in the static, so later exchanges skip both the
                // preference read and the parse.
                MemberInfo.setMemberInfo(new Gson().fromJson(memberinfoJson, MemberInfo.class));
                exeExProduct();
            }
        } else {
            exeExProduct();
        }
    }

    private void exeExProduct() {
        // Physical products collect a delivery address before ordering, while other types are
        // ordered at once.
        if (productItem.getProductType() == PHYSICAL) {
            SubmitDialog.getDialog(
                    new SubmitDialogButtonListener() {
                        @Override
                        public int getRegionId() {
                            // The product's region id is handed to the form.
                            return productItem.getRegionId();
                        }

                        @Override
                        public void onClick(Submit submit) {
                            // Builds a physical order holding one product line, the form's
                            // delivery details, and the member number and e-mail loaded in
                            // exeExchange.
                            PhysicalOrders pOrders = new PhysicalOrders();
                            ArrayList<BaseOrders> vArrayList = new ArrayList<BaseOrders>();
                            BaseOrders baseOrders = new BaseOrders();
                            baseOrders.setBonus(productItem.getBonus());
                            baseOrders.setProductId(productItem.getProductId());
                            baseOrders.setSellAmount(productItem.getSellAmount());
                            vArrayList.add(baseOrders);
                            pOrders.setPrductList(vArrayList);
                            pOrders.setMembername(submit.getName());
                            pOrders.setMemberno(MemberInfo.getMemberInfo().getMemberNo());
                            pOrders.setGender(submit.getGenderString());
                            pOrders.setTel(submit.getTel());
                            pOrders.setMail(MemberInfo.getMemberInfo().getEmail());
                            pOrders.setCity(submit.getCityString());
                            pOrders.setArea(submit.getAreaString());
                            // The zip code field receives the form's area value as text, while
                            // setArea receives the area's display string.
                            pOrders.setZipCode(String.valueOf(submit.getArea()));
                            pOrders.setAddress(submit.getAddress());
                            BasePOSTAsyncTask basePOSTAsyncTask = new BasePOSTAsyncTask(getContext(),
                                    getContext().getString(R.string.api_PhysicalOrders),
                                    new Gson().toJson(pOrders),
                                    new BaseAsyncTaskListener() {
                                        @Override
                                        public boolean isAuth() {
                                            return true;
                                        }

                                        @Override
                                        public void onSuccessPostFinish(AsyncTaskResult asyncTaskResult) {
                                            // When stored Facebook user info exists, a redeem
                                            // tracking event tagged with its user id is sent
                                            // before the result is shown.
                                            SharedPreferencesManger sharedPreferencesManger = new SharedPreferencesManger(context);
                                            SharedPreferencesManger.FacebookUserInfo userInfo = sharedPreferencesManger.getFacebookUserInfo();
                                            if (userInfo != null) {
                                                AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(),
                                                        "redeem",
                                                        "FBID : " + userInfo.getUserId());
                                            }
                                            // This reads the array that onHttpFinish attached, and
                                            // shows the message of its first element.
                                            PhysicalExchangeResponse physicalExchangeResponse[] = (PhysicalExchangeResponse[]) asyncTaskResult.getObject();
                                            OneButtonDialog oneButtonDialog = new OneButtonDialog();
                                            oneButtonDialog.getDialog(getContext(), physicalExchangeResponse[0].getMessage(), false, null)
                                                    .show();
                                        }

                                        @Override
                                        public void onHttpFinish(AsyncTaskResult asyncTaskResult) {
                                            // This runs on the worker thread for a 200 response.
                                            // The body is a JSON array of responses, parsed once
                                            // here so the UI-thread callback only has to cast it.
                                            PhysicalExchangeResponse physicalExchangeResponse[] = new Gson().fromJson(asyncTaskResult.getContent(), PhysicalExchangeResponse[].class);
                                            asyncTaskResult.setObject(physicalExchangeResponse);
                                        }

                                        @Override
                                        public void onFailPostFinish(AsyncTaskResult asyncTaskResult) {
                                            // The failure body is parsed as an ErrorMessage, and
                                            // its message text is shown.
                                            ErrorMessage errorMessage = new Gson().fromJson(asyncTaskResult.getContent(), ErrorMessage.class);
                                            OneButtonDialog oneButtonDialog = new OneButtonDialog();
                                            oneButtonDialog.getDialog(getContext(), errorMessage.getMessage(), false, null).show();
                                        }

                                        @Override
                                        public boolean isAnim() {
                                            return true;
                                        }

                                        @Override
                                        public boolean isOrder() {
                                            return true;
                                        }

                                        @Override
                                        public void specialTimeOutDialogListener() {
                                            // Time-out handling is delegated to the caller's fail
                                            // listener.
                                            failLisener.run();
                                        }
                                    }
                            );
                            basePOSTAsyncTask.execute();
                        }

                        @Override
                        public String getButtonText() {
                            return getContext().getString(R.string.dialog_default_success_button_text);
                        }
                    }
            ).show();
        } else {
            // Virtual orders need no form. The same three product fields are sent as a one-element
            // BaseOrders array.
            BaseOrders baseOrders = new BaseOrders();
            baseOrders.setBonus(productItem.getBonus());
            baseOrders.setProductId(productItem.getProductId());
            baseOrders.setSellAmount(productItem.getSellAmount());
            BasePOSTAsyncTask basePOSTAsyncTask = new BasePOSTAsyncTask(getContext(),
                    getContext().getString(R.string.api_VirtualOrders),
                    new Gson().toJson(new BaseOrders[]{baseOrders}),
                    new BaseAsyncTaskListener() {
                        @Override
                        public boolean isAuth() {
                            return true;
                        }

                        @Override
                        public void onSuccessPostFinish(AsyncTaskResult asyncTaskResult) {
                            SharedPreferencesManger sharedPreferencesManger = new SharedPreferencesManger(context);
                            SharedPreferencesManger.FacebookUserInfo userInfo = sharedPreferencesManger.getFacebookUserInfo();
                            if (userInfo != null) {
                                AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(),
                                        "redeem",
                                        "FBID : " + userInfo.getUserId());
                            }
                            // The object set in onHttpFinish is read back here.
                            ExchangeResponse exchangeResponse = (ExchangeResponse) asyncTaskResult.getObject();
                            // A single virtual item is shown straight away in a dialog with its
                            // office, coupon code, password and arrival date. Any other count
                            // opens OrderCompleteFragment, passing the whole response and a
                            // one-item product list in its arguments.
                            if (exchangeResponse.getVirtualProductList().size() == 1) {
                                ExchangeDialog.getDialog(exchangeResponse.getVirtualProductList().get(0).getOffice(),
                                        exchangeResponse.getVirtualProductList().get(0).getCouponCode(),
                                        exchangeResponse.getVirtualProductList().get(0).getPassword(),
                                        exchangeResponse.getVirtualProductList().get(0).getArriveDate())
                                        .show();
                            } else {
                                Fragment fragment = new OrderCompleteFragment();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("VirtualExchangeResponse", exchangeResponse);
                                ArrayList<ProductItem> tmp = new ArrayList<ProductItem>();
                                tmp.add(productItem);
                                bundle.putParcelableArrayList("ProductItemArrayList", tmp);
                                fragment.setArguments(bundle);
                                FragmentChangeManger.getInstance().hideRootFragment(fragment, null);
                            }
                        }

                        @Override
                        public void onHttpFinish(AsyncTaskResult asyncTaskResult) {
                            // Unlike the physical path, this body is a single ExchangeResponse
                            // object, not an array.
                            ExchangeResponse exchangeResponse = new Gson().fromJson(asyncTaskResult.getContent(), ExchangeResponse.class);
                            asyncTaskResult.setObject(exchangeResponse);
                        }

                        @Override
                        public void onFailPostFinish(AsyncTaskResult asyncTaskResult) {
                            ErrorMessage errorMessage = new Gson().fromJson(asyncTaskResult.getContent(), ErrorMessage.class);
                            OneButtonDialog oneButtonDialog = new OneButtonDialog();
                            oneButtonDialog.getDialog(getContext(), errorMessage.getMessage(), false, null).show();
                        }

                        @Override
                        public boolean isAnim() {
                            return true;
                        }

                        @Override
                        public boolean isOrder() {
                            return true;
                        }

                        @Override
                        public void specialTimeOutDialogListener() {
                            // As on the physical path, time-out handling goes to the caller's fail
                            // listener.
                            failLisener.run();
                        }
                    }
            );
            basePOSTAsyncTask.execute();
        }
    }

    /**
     * This callback is supplied through setFailListener and run when either order request fires
     * its special time-out callback.
     */
    public static interface FailLisener {
        public void run();
    }
}
