/*
 * A centered 25 dp image from the assets that spins without stopping, for use as a loading
 * indicator. The whole view is built and its animation started in the constructor.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tw.drateria.adwall.res.ImageResources;
import tw.drateria.adwall.util.DensityUtils;

public class LoadingView
        extends LinearLayout
{

    public LoadingView( Context context )
    {
        super( context );

        initLoadingAnimation();
    }


    private void initLoadingAnimation()
    {
        // Rotates one full turn around the image's own center, because both pivots are 0.5
        // relative to the view itself.
        RotateAnimation rAnimation = new RotateAnimation( 0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F );
        // Repeats without end at one turn per 900 ms, and the linear interpolator keeps the speed
        // constant instead of easing at each turn.
        rAnimation.setRepeatCount( Animation.INFINITE );
        rAnimation.setFillAfter( true );
        rAnimation.setDuration( 900L );
        rAnimation.setInterpolator( new LinearInterpolator() );

        ImageView v = new ImageView( getContext() );
        ViewGroup.LayoutParams params_img_logo = new ViewGroup.LayoutParams( DensityUtils.dipToPx( getContext(), 25 ), DensityUtils.dipToPx( getContext(), 25 ) );
        v.setLayoutParams( params_img_logo );
        v.setBackgroundDrawable( ImageResources.loadDrawableFromAssets( getContext(), "ol_sdk_loading.png" ) );
        setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        setGravity( Gravity.CENTER );
        addView( v );
        // The animation runs on the image, not on this layout, so only the icon turns.
        v.startAnimation( rAnimation );

    }
}
