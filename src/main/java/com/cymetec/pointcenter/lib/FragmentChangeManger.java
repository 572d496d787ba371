/*
 * Keeps one shared manager that swaps the fragments shown in the container with id
 * android.R.id.tabcontent and tracks which fragment is on screen and which ones are hidden beneath
 * it. initFragmentChangeManger must run first, because it sets the static activity and
 * FragmentManager that every transaction uses. changeFragment resets to a single root page.
 * hideFragment and hideRootFragment then push the current page onto the hidden list and add a new
 * page over it, and showFragment pops the newest hidden page back. Each of these methods also
 * shows or hides the side menu when the host is a MainActivity.
 */
package com.cymetec.pointcenter.lib;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cymetec.pointcenter.BaseFragment;
import com.cymetec.pointcenter.MainActivity;
import com.cymetec.pointcenter.R;

import java.util.ArrayList;

public class FragmentChangeManger {
    /**
     * These three fields are static and shared by every caller; the manager and activity stay null
     * until initFragmentChangeManger runs.
     */
    private static FragmentManager fragmentManager;
    private static FragmentChangeManger fragmentChangeManger = null;
    private static FragmentActivity fragmentActivity;
    
    /**
     * 存放壓住在底下的頁面
     */
    private ArrayList<Fragment> hideArrayList;

    /**
     * 目前畫面上顯示的頁面
     */
    private Fragment nowScreenShowFragment;

    /**
     * 初始化換頁者
     * 
     * @param context
     */
    public static void initFragmentChangeManger(Context context) {
        // The context must be a FragmentActivity, otherwise the cast throws ClassCastException.
        fragmentActivity = (FragmentActivity) context;
        fragmentManager = fragmentActivity.getSupportFragmentManager();
    }

    /**
     * 獲取換頁者
     */
    public static synchronized FragmentChangeManger getInstance() {
        if (fragmentChangeManger == null) {
            fragmentChangeManger = new FragmentChangeManger();
        }
        return fragmentChangeManger;
    }

    /**
     * 換頁
     * 
     * @param fragment
     */
    public void changeFragment(Fragment fragment, ChangeFragmentFinishListener changeFragmentFinishListener) {
        // popBackStack is asynchronous, so the count read here does not shrink during the loop;
        // each entry is queued to be popped inclusively, which clears all back stack entries left
        // by changeSubFragment.
        int backStackCount = getFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < backStackCount; i++) {
            // ** get backstack id
            // ** removed backstack page
            int backStackId = getFragmentManager().getBackStackEntryAt(i).getId();
            getFragmentManager().popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Every hidden page and the current page are removed in the same transaction, so only the
        // new root stays in the container.
        ArrayList<Fragment> arrayList = getHideArrayList();
        if (arrayList.size() > 0) {
            for (Fragment nowFragment : arrayList) {
                ft.remove(nowFragment);
            }
        }
        
        if(getNowScreenShowFragment() != null){
            ft.remove(getNowScreenShowFragment());
        }

        arrayList.clear();
        // Each fragment is tagged with its simple class name, so findFragmentByTag("SomeFragment")
        // finds it; two instances of one class share that tag.
        ft.replace(android.R.id.tabcontent, fragment, fragment.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
        setNowScreenShowFragment(fragment);
        // commitAllowingStateLoss only schedules the transaction, so the listener runs before the
        // new fragment is actually attached.
        if (changeFragmentFinishListener != null) {
            changeFragmentFinishListener.onFinish();
        }
        if (fragmentActivity instanceof MainActivity) {
            ((MainActivity) fragmentActivity).showSideMenu();
        }
    }

    /**
     * 隱藏但不移除
     * 
     * @param addFragment
     * @param changeFragmentFinishListener
     */
    public void hideFragment(Fragment hideFragment, Fragment addFragment, ChangeFragmentFinishListener changeFragmentFinishListener) {
        // If addFragment is already added, nothing happens and the listener is not called.
        if (!addFragment.isAdded()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.translate_leftout, R.anim.translate_rightin);
            ft.hide(hideFragment);
            ft.add(android.R.id.tabcontent, addFragment, addFragment.getClass().getSimpleName());
            ft.commitAllowingStateLoss();
            // Push the hidden page so showFragment can bring it back later.
            setHideFragment(hideFragment);
            setNowScreenShowFragment(addFragment);
            if (changeFragmentFinishListener != null) {
                changeFragmentFinishListener.onFinish();
            }
            if (fragmentActivity instanceof MainActivity) {
                ((MainActivity) fragmentActivity).hideSideMenu();
            }
        }

    }

    /**
     * 隱藏第一頁
     * 
     * @param addFragment
     * @param changeFragmentFinishListener
     */
    public void hideRootFragment(Fragment addFragment, ChangeFragmentFinishListener changeFragmentFinishListener) {
        if (!addFragment.isAdded()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.translate_leftout, R.anim.translate_rightin);
            // The page hidden here is the current one, so a current page must already be set, for
            // example by changeFragment.
            ft.hide(getNowScreenShowFragment());
            ft.add(android.R.id.tabcontent, addFragment, addFragment.getClass().getSimpleName());
            ft.commitAllowingStateLoss();
            setHideFragment(getNowScreenShowFragment());
            setNowScreenShowFragment(addFragment);
            if (changeFragmentFinishListener != null) {
                changeFragmentFinishListener.onFinish();
            }
            if (fragmentActivity instanceof MainActivity) {
                ((MainActivity) fragmentActivity).hideSideMenu();
            }
        }
    }

    /**
     * 顯示隱藏頁面
     * 
     * @param changeFragmentFinishListener
     */
    public void showFragment(ChangeFragmentFinishListener changeFragmentFinishListener) {
        ArrayList<Fragment> arrayList = getHideArrayList();
        // Takes the newest hidden page; with an empty hidden list, get(-1) throws
        // IndexOutOfBoundsException.
        Fragment fragment = arrayList.get(arrayList.size() - 1);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.translate_rightout, R.anim.translate_leftin);
        ft.show(fragment);
        // The current page is removed, not hidden, so returning from it discards it.
        ft.remove(getNowScreenShowFragment());
        ft.commitAllowingStateLoss();
        arrayList.remove(fragment);
        setNowScreenShowFragment(fragment);
        if(fragment instanceof BaseFragment){
        	((BaseFragment)fragment).onShow();
        }
        if (changeFragmentFinishListener != null) {
            changeFragmentFinishListener.onFinish();
        }
        // The side menu comes back only after the last hidden page is restored, when the stack is
        // back at the root page.
        if (arrayList.size() == 0 && fragmentActivity instanceof MainActivity) {
            ((MainActivity) fragmentActivity).showSideMenu();
        }
    }

    /**
     * 換詳細頁(可以放在BackStack中)
     * 
     * @param fragment
     * @param isAddToBackStack
     */
    public void changeSubFragment(Fragment fragment, boolean isAddToBackStack, ChangeFragmentFinishListener changeFragmentFinishListener) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Unlike the other page methods, this one does not update the current page or the hidden
        // list.
        ft.replace(android.R.id.tabcontent, fragment, fragment.getClass().getSimpleName());
        if (isAddToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
        if (changeFragmentFinishListener != null) {
            changeFragmentFinishListener.onFinish();
        }
    }

    public Fragment findFragmentByTag(String fragmentName) {
        return getFragmentManager().findFragmentByTag(fragmentName);
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        FragmentChangeManger.fragmentManager = fragmentManager;
    }

    public void setHideArrayList(ArrayList<Fragment> hideArrayList) {
        this.hideArrayList = hideArrayList;
    }

    public void setHideFragment(Fragment hideFragment) {
        // Appends to the end of the list, which is the top of the stack that showFragment reads.
        getHideArrayList().add(hideFragment);
    }

    public ArrayList<Fragment> getHideArrayList() {
        if (hideArrayList == null) {
            hideArrayList = new ArrayList<Fragment>();
        }
        return hideArrayList;
    }

    public Fragment getNowScreenShowFragment() {
        return nowScreenShowFragment;
    }

    public void setNowScreenShowFragment(Fragment nowScreenShowFragment) {
        this.nowScreenShowFragment = nowScreenShowFragment;
    }

    public interface ChangeFragmentFinishListener {
        public void onFinish();
    }
}
