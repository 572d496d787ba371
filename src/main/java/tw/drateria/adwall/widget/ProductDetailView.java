/*
 * Product detail screen, built in code inside an overlay that shows loading, an error message or
 * the content. The constructor reads the product id and, if one is present, requests the details
 * and registers for events. The detail callback then stores the product map and calls bindProduct
 * and showActionHint in that order. The action button leads, through the login check, to either a
 * confirm dialog or an inline exchange form, and both end in submitExchange. dismissDialogs
 * releases the form, the event registration and any dialog.
 */
package tw.drateria.adwall.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import tw.drateria.adwall.activity.OLLoginActivity;
import tw.drateria.adwall.comm.AppConfig;
import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.comm.EventBusHolder;
import tw.drateria.adwall.comm.FadeInImageListener;
import tw.drateria.adwall.comm.ImageLoaderProxy;
import tw.drateria.adwall.comm.ImageOptions;
import tw.drateria.adwall.command.CommandExecutor;
import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.ItemInfoCommand;
import tw.drateria.adwall.command.SubmitParamsCommand;
import tw.drateria.adwall.event.ExchangeEvent;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.util.DensityUtils;
import tw.drateria.adwall.util.StringUtils;
import tw.drateria.adwall.widget.exchange.ExchangeForm;
import tw.drateria.adwall.widget.exchange.GroupExchangeForm;
import tw.drateria.adwall.widget.exchange.TbExchangeForm;

public class ProductDetailView extends BaseView {

	private Toast toast;
	private TextView titleText, subtitleView, priceView, noteView, introView, introHeader;
	private ImageView productImage;
	private LinearLayout rootLayout;
	private MenuBar titleBar;
	private Dialog dialog;
	
	/**
	 * This is package-visible so BuyClickListener can hide it when it reveals the exchange form.
	 */
	ActionButton actionButton;
	LinearLayout exchangeContainer;
	/**
	 * The overlay switches between loading, a message with a retry cover, and the scrollable
	 * content.
	 */
	OverlayView stateView;
	
	/**
	 * Holds the product's fields as strings by key, such as "id", "name", "price", "type", "icon",
	 * "note" and "intro". It is null until the detail request succeeds. submitExchange and
	 * onEventMainThread read it without a null check, so they rely on a successful load.
	 */
	HashMap<String, String> product;
	/**
	 * Prevents overlapping detail requests; requestDetail sets it and DetailCommandCallback clears
	 * it on either outcome.
	 */
	boolean loading = false;
	
	/**
	 * bindProduct sets this only for types "tb8591" and "group123"; for any other type it stays
	 * null.
	 */
	private ExchangeForm exchangeWidget = null;
	
	private View.OnClickListener buyClickListener = new BuyClickListener(this);
	
	private CommandListener detailCallback = new DetailCommandCallback(this);
	private CommandListener exchangeCallback = new ExchangeCommandCallback(this);
	
	/** 商品id */
	private String productId;
	
	private ImageLoadingListener imageListener = new FadeInImageListener();
	
	public ProductDetailView(Activity context, Bundle savedInstanceState) {
		super(context, savedInstanceState);
		initViews();
		// When restoring, the id comes from saved state; otherwise it comes from the launching
		// intent's "id" extra.
		if (savedInstanceState != null) {
			productId = savedInstanceState.getString("id");
		} else {
			productId = getActivity().getIntent().getStringExtra("id");
		}
		// With no id, no request is sent and no event registration is made; the overlay only shows
		// a message.
		if (StringUtils.isEmpty(productId)) {
			stateView.setMesg(TextResources.getText(44));
			stateView.showMessage();
		} else {
			requestDetail();
			EventBusHolder.getEventBus().register(this);
		}
	}
	
	/**
	 * Any toast still showing is cancelled, so a new message replaces it instead of queueing
	 * behind it.
	 */
	private void showToast(String mesg) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(getActivity(), mesg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	final void showDialog(String mesg, View.OnClickListener listener) {
		// The previous dialog is passed in and the returned one is kept, so dismissDialogs can
		// close whichever dialog is current.
		dialog = DialogUtil.showAlertDialogWithListener(getActivity(), dialog, mesg, listener, true);
	}
	
	/**
	 * The root column holds the title bar and then the overlay, whose content is a scroll view
	 * around the content column. This lets the overlay cover everything below the title bar while
	 * loading or after a failure.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void initViews() {
		rootLayout = new LinearLayout(getActivity());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(layoutParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(rootLayout);
		
		titleBar = new MenuBar(getActivity());
		titleBar.setEnableMenu(false);
		titleBar.setBackListener(new ProductBackListener(this));
		rootLayout.addView(titleBar);
		
		LinearLayout contentLayout = new LinearLayout(getActivity());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentLayout.setPadding(20, 20, 20, 20);
		
		stateView = new OverlayView(getActivity());
		// The overlay uses the same match-parent params as the root, so it fills the space below
		// the title bar.
		rootLayout.addView(stateView, layoutParams);
		stateView.getContentView().setBackgroundColor(Color.WHITE);
		
		LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paras.setMargins(0, 0, 0, 30);
		
		LinearLayout titleLayout = new LinearLayout(getActivity());
		titleLayout.setLayoutParams(paras);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		productImage = new ImageView(getActivity());
		productImage.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(getActivity(), 55),
				DensityUtils.dpToPx(getActivity(), 55)));
		titleLayout.addView(productImage);
		
		titleText = new TextView(getActivity());
		titleText.setTextSize(16);
		titleText.setTextColor(Color.parseColor("#444444"));
		
		subtitleView = new TextView(getActivity());
		subtitleView.setTextSize(12);
		subtitleView.setTextColor(Color.RED);
		
		LinearLayout textLayout = new LinearLayout(getActivity());
		// Weight 1 gives the name column the width between the image and the price.
		textLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.addView(titleText);
		textLayout.addView(subtitleView);
		textLayout.setPadding(10, 0, 0, 0);
		titleLayout.addView(textLayout);
		
		priceView = new TextView(getActivity());
		priceView.setTextSize(14);
		priceView.setTextColor(Color.parseColor("#444444"));
		titleLayout.addView(priceView);
		contentLayout.addView(titleLayout);
		
		LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		actionButton = new ActionButton(getActivity());
		actionButton.setButtonPadding(10, 20, 10, 20);
		actionButton.setLayoutParams(actionParams);
		contentLayout.addView(actionButton);
		
		exchangeContainer = new LinearLayout(getActivity());
		exchangeContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The container stays hidden until BuyClickListener reveals it for the form-based product
		// types.
		exchangeContainer.setVisibility(View.GONE);
		contentLayout.addView(exchangeContainer);
		
		LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		noteParams.setMargins(0, 20, 0, 0);
		noteView = new TextView(getActivity());
		noteView.setLayoutParams(noteParams);
		noteView.setTextSize(14);
		// Each line gets 4 px of extra space plus 1.3 times the normal line height.
		noteView.setLineSpacing(4, (float) 1.3);
		// Linkify.ALL turns web, email, phone and map text into links, and LinkMovementMethod
		// makes those links respond to taps.
		noteView.setAutoLinkMask(Linkify.ALL);
		noteView.setMovementMethod(LinkMovementMethod.getInstance());
		noteView.setTextColor(Color.parseColor("#444444"));
		contentLayout.addView(noteView);
		
		LinearLayout.LayoutParams introHeaderParas = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		introHeaderParas.setMargins(0, 20, 0, 0);
		
		introHeader = new TextView(getActivity());
		introHeader.setPadding(0, 5, 0, 5);
		introHeader.setText(TextResources.getText(128));
		introHeader.setBackgroundColor(Color.parseColor("#93D3EB"));
		introHeader.setGravity(Gravity.CENTER);
		introHeader.setTextColor(Color.WHITE);
		introHeader.setLayoutParams(introHeaderParas);
		contentLayout.addView(introHeader);
		
		introView = new TextView(getActivity());
		// The intro reuses noteParams, so it also gets the 20 px top margin.
		introView.setLayoutParams(noteParams);
		introView.setTextSize(14);
		introView.setLineSpacing(4, (float) 1.3);
		introView.setAutoLinkMask(Linkify.ALL);
		introView.setMovementMethod(LinkMovementMethod.getInstance());
		introView.setTextColor(Color.parseColor("#444444"));
		contentLayout.addView(introView);
		
		ScrollView content = new ScrollView(getActivity());
		content.setLayoutParams(layoutParams);
		content.addView(contentLayout);
		stateView.addContent(content);
	}
	
	/**
	 * Fills the views from product and does nothing while product is null.
	 */
	final void bindProduct() {
		if (product != null) {
			if (!StringUtils.isEmpty(product.get("icon"))) {
				ImageLoaderProxy.imageLoader().displayImage(product.get("icon"), productImage, ImageOptions.build(), imageListener);
			}
			titleBar.setTitle(TextResources.getText(8));
			titleText.setText(product.get("name"));
			priceView.setText(product.get("price") + AppConfig.getInstance().getPointUnit());
			if (product.containsKey("note")) {
				noteView.setVisibility(View.VISIBLE);
				// Note values are parsed as HTML, so for example "<b>x</b>" renders in bold.
				noteView.setText(Html.fromHtml(product.get("note")));
			} else {
				noteView.setVisibility(View.GONE);
			}
			// The intro text is replaced only when the key is present, but the header's visibility
			// depends on the value being non-empty. A present but empty "intro" therefore hides
			// the header.
			if (product.containsKey("intro")) {
				introView.setText(Html.fromHtml(product.get("intro")));
			}
			if(!StringUtils.isEmpty(product.get("intro"))){
				introHeader.setVisibility(View.VISIBLE);
			}else{
				introHeader.setVisibility(View.GONE);
			}
			// Only these two type values produce a form, matching the two types for which
			// BuyClickListener reveals exchangeContainer.
			if (StringUtils.equals("tb8591", product.get("type"))) {
				exchangeWidget = new TbExchangeForm(getActivity());
			} else if (StringUtils.equals("group123", product.get("type"))) {
				exchangeWidget = new GroupExchangeForm(getActivity());
			}
			if (exchangeWidget != null) {
				exchangeContainer.addView((View) exchangeWidget, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}
	
	/**
	 * The button's tap goes to BuyClickListener, and the action is set only once a product has
	 * loaded.
	 */
	final void showActionHint() {
		if (product != null) {
			actionButton.setAction(TextResources.getText(117), 0, buyClickListener);
		}
	}
	
	/**
	 * At most one ItemInfoCommand is in flight at a time. A call made while loading is ignored,
	 * and the retry path depends on the callback clearing the flag.
	 */
	final void requestDetail() {
		if (!loading) {
			loading = true;
			CommandParams params = new CommandParams();
			params.putString("id", productId);
			CommandExecutor.getInstance().execute(ItemInfoCommand.class, params, detailCallback);
		}
	}
	
	/**
	 * Returns true when DeviceToken has credentials. Otherwise it starts the login activity and
	 * returns false, and the caller must stop there.
	 */
	final boolean checkLogin() {
		boolean isLogin = true;
		if (!DeviceToken.getInstance().hasCredentials()) {
			Intent intent = new Intent(getActivity(), OLLoginActivity.class);
			getActivity().startActivity(intent);
			isLogin = false;
		}
		return isLogin;
	}
	
	final void showLoading() {
		stateView.showLoading(true);
	}
	
	final void hideLoading() {
		stateView.hideOverlay();
	}
	
	/**
	 * Releases the exchange form, the event bus registration made in the constructor, and any open
	 * dialog.
	 */
	@Override
	public void dismissDialogs() {
		if (exchangeWidget != null) {
			exchangeWidget.dispose();
		}
		EventBusHolder.getEventBus().unregister(this);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Hides the soft keyboard first. It then sends the form fields, or an empty map when called
	 * from the confirm dialog, and the result goes to exchangeCallback.
	 */
	public void submitExchange(HashMap<String, String> params) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// hideSoftInputFromWindow needs the window token of the focused view, so the focus and its
		// token are checked before calling it.
		if (imm != null && imm.isActive() && getActivity().getCurrentFocus() != null) {
			if (getActivity().getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// put overwrites keys, so "id" and "type" from the loaded product always replace any
		// fields of the same name from the form.
		params.put("id", product.get("id"));
		params.put("type", product.get("type"));
		CommandParams cmdParams = new CommandParams();
		cmdParams.putObject("params", params);
		CommandExecutor.getInstance().execute(SubmitParamsCommand.class, cmdParams, exchangeCallback);
	}
	
	/**
	 * The event bus calls this on the main thread for each ExchangeEvent. A non-empty message is
	 * shown as a toast. Otherwise it shows the same product-name confirmation as the buy button,
	 * with a listener that receives the event.
	 */
	public void onEventMainThread(ExchangeEvent event) {
		if (!StringUtils.isEmpty(event.message)) {
			showToast(event.message);
		} else {
			showDialog(String.format(TextResources.getText(125), product.get("name")), new ExchangeEventConfirmListener(this, event));
		}
	}
}
