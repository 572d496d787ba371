/*
 * Loads the next page of missions when the list reports a scroll near its end and no load is
 * running.
 */
package tw.drateria.adwall.widget;

import tw.drateria.adwall.comm.Action;

class ScrollUpListener implements Action {
    final MissionListFragment fragment;

    ScrollUpListener(MissionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void perform() {
        if (!fragment.loading) {
            fragment.loadData(false);
        }
    }
}
