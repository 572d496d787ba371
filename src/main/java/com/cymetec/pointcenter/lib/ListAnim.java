/*
 * Chains animation steps: each step runs its own AnimInerface, and nextListAnim passes the same
 * isBack flag on to the following step, if there is one.
 */
package com.cymetec.pointcenter.lib;

public abstract class ListAnim {
    private ListAnim next;
    
    public ListAnim(ListAnim next){
        this.next = next;
    }
    
    public void nextListAnim(boolean isBack){
        if(next != null){
            next.runAnim(isBack);
        }
    }
    
    public void runAnim(boolean isBack){
        getAnimInerface().runAnimMethod(isBack);
    }
    protected abstract AnimInerface getAnimInerface();
}
